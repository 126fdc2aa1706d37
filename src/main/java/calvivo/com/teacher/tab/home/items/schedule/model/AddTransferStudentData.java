/*
 * Holds one student entry inside a class group: its teacher, its level, and three boolean flags
 * that start false.
 */
package calvivo.com.teacher.tab.home.items.schedule.model;

public class AddTransferStudentData {
	public int mClassId; // 班级id
	public int mStudentId;
	public String mStudentName;
	public int mTeacherId; // 老师id
	public String mTeacherName;
	public int mSubjectLevelId;
	public boolean mIsSame = false;
	public boolean mSelected = false;
	public boolean mDisabled = false;
}
