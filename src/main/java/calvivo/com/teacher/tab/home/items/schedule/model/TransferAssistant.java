/*
 * Carries the main teacher, the assistant id list, the subject and the entry type used when
 * choosing assistants.
 */
package calvivo.com.teacher.tab.home.items.schedule.model;

import java.io.Serializable;
import java.util.List;

public class TransferAssistant implements Serializable {
	public int enterType;
	public int mainTeacher;
	public List assistantTeacherIds;
	public int subjectId;
}
