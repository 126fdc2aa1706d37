/*
 * Carries the inputs for adding a course entry: ids for week, student, subject, level, room, class
 * and teachers, plus display names and date text. The two raw lists hold the transferred students
 * and the assistant ids, and enterType records where the add started.
 */
package calvivo.com.teacher.tab.home.items.schedule.model;

import java.io.Serializable;
import java.util.List;

public class TransferAdd implements Serializable {
	public int week;
	public int studentId;
	public int subjectId;
	public int subjectLevelId;
	public int roomId;
	public int classId;
	public int mainTeacher;
	public int isSubstitute;
	public int studentClassId;
	public int subjectMinutes;
	public List transferStudents;
	public List assistantTeacherIds;
	public String date = null; 		// x年x月x日 星期x
	public String studentName = null;
	public String subjectName = null;
	public String subjectLevelName = null;
	public String roomName = null;
	public String className = null;
	public String classTimeScheduleId = null;
	public int enterType = 0; // 1-在迁入界面新增，0-其他
}
