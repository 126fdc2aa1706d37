/*
 * Holds one selectable id and name with selected and disabled flags, which start false.
 */
package calvivo.com.teacher.tab.home.items.schedule.model;

import java.io.Serializable;

public class SelectCell implements Serializable {
	public int mId;
	public String mName;
	public boolean mSelected;
	public boolean mDisabled;
	
	// 构造函数
	public SelectCell() {
		mSelected = false;
		mDisabled = false;
	}
}
