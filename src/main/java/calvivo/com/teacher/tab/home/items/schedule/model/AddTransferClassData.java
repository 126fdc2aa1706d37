/*
 * Holds one class group with its expand and main flags and a raw list of student entries.
 */
package calvivo.com.teacher.tab.home.items.schedule.model;

import java.util.List;

public class AddTransferClassData {
	public int mId;
	public String mName;
	public int mType;
	public boolean mIsExpand = false;
	public boolean mIsMain = false;
	public int mSubjectId;
	
	public List mStudentList; // 元素为AddTransferStudentData
}
