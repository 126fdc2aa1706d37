/*
 * Carries the target week, date, room, subject and teachers for moving a course. The transferred
 * students are held in a raw list, and enterType marks where the move started.
 */
package calvivo.com.teacher.tab.home.items.schedule.model;

import java.io.Serializable;
import java.util.List;

public class TransferMove implements Serializable {
	public int week;
	public int subjectId;
	public int roomId;
	public int mainTeacher;
	public int isSubstitute;
	public List transferStudents;
	public List assistantTeacherIds;
	public String date = null;
	public String roomName = null;
	public int enterType = 0; // 1-在迁入界面新增，0-其他
}
