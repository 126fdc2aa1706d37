/*
 * Describes one row of a roll-call list. The type constant picks which of the many public fields
 * the row uses. The constructor sets only that type, so every other field starts at 0, false or
 * null until the caller assigns it.
 */
package calvivo.com.teacher.tab.home.items.schedule.model;

import java.util.List;

public class ScheduleRollCallCell {
	final public static int kTYPE_COURSE 	= 0; // 课程+状态
	final public static int kTYPE_TEACHER	= 1; // 主讲老师
	final public static int kTYPE_ROOM		= 2; // 教室
	final public static int kTYPE_CLASS_TIME= 3; // 上课时间
	final public static int kTYPE_ASSISTANT = 4; // 助教
	final public static int kTYPE_SPACE	 	= 5; // 空白
	final public static int kTYPE_STUDENT_TITLE = 6; //标题
	final public static int kTYPE_STUDENT1  = 7; //学生
	final public static int kTYPE_STUDENT2  = 8; //学生(无考勤)
	
	public int type; // 上面的类型
	public String courseName; // 课程
	public String time; // 日程上课时间
	public String roomName; // 教室名称
	public int studentId;	// 学生id
	public int week; 		// 1~7
	public String date = null;
	public int mainTeacherId;
	/**
	 * Raw list: this class does not fix the element type, so readers cast each element themselves.
	 */
	public List assistantTeacherIds; // ArrayList 助教Id list.
	public int leftCount; 	// 剩余课时
	public int roomId; 		// 教室
	public int isSubstitute;
	public int classTimeScheduleTmp; // 日程属性
	public boolean isSelected;
	public int studentOffwork; // 学员考勤情况
	public int clockInType;
	public int clockInLogId;
	public String clockInLogRemark;
	public int clockUseLessonCount;
	public String mainTeacherName;
	public String studentName;
	public String missReAddClassTimeScheduleId; // 补课记录，有即说明以补课
	
	public ScheduleRollCallCell(int type_) {
		type = type_;
	}
}
