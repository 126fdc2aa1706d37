/*
 * Holds one assistant-teacher row for a pick list, with selected and disabled flags that start
 * false.
 */
package calvivo.com.teacher.tab.home.items.schedule.model;

public class AddAssistantCell {
	public int teacherId;
	public String teacherName;
	public int courseType;
	public int teacherLevelId;
	
	public boolean mSelected;
	public boolean mDisabled;
	
	// 构造函数
	public AddAssistantCell() {
		mSelected = false;
		mDisabled = false;
	}
}
