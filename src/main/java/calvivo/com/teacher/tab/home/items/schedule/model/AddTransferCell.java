/*
 * Models one row of a two-level list in which class rows and student rows share one type.
 * Whichever constructor runs sets mCellType, and that value tells which group of fields is filled.
 * The fields of the other group keep Java defaults.
 */
package calvivo.com.teacher.tab.home.items.schedule.model;

public class AddTransferCell {
	public static final int kTYPE_CLASS 	= 0;
	public static final int kTYPE_STUDENT 	= 1;
	
	public int mId; // 班级Id, 老师Id
	public int mCellType; // kTYPE_CLASS-班级，kTYPE_STUDENT-学生
	
	public String mTitle; // for kTYPE_CLASS
	public int mCourseType;
	public boolean mExpand;
	
	public int mClassId; // for kTYPE_STUDENT
	public int mStudentId;
	public String mStudnetName;
	public boolean mSelected;
	public boolean mDisabled;
	
	// 构造函数kTYPE_CLASS
	public AddTransferCell(int id, String title, int course_type, boolean expand) {
		mCellType = kTYPE_CLASS;
		
		mId = id;
		mTitle = title;
		mCourseType = course_type;
		mExpand = expand;
	}
	
	// 构造函数kTYPE_STUDENT
	public AddTransferCell(int teacher_id, int class_id, int student_id, String student_name, boolean selected, boolean same) {
		mCellType = kTYPE_STUDENT;
		
		mId = teacher_id;
		mClassId = class_id;
		mStudentId = student_id;
		mStudnetName = student_name;
		mSelected = selected;
		mDisabled = same;
	} 
}
