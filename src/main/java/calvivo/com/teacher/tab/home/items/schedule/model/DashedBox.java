/*
 * Holds a time slot on one week day, from start text to end text, with an empty Rect ready for its
 * in-view touch area.
 */
package calvivo.com.teacher.tab.home.items.schedule.model;

import android.graphics.Rect;

import java.io.Serializable;

public class DashedBox implements Serializable {
	public String startTime;
	public String endTime;
	public int mWeek;
	public Rect mToucheRect; // 本视图中的坐标区域，不是屏幕的
	
	public DashedBox(String start, String end, int week) {
		startTime = start;
		endTime = end;
		mWeek = week;
		mToucheRect = new Rect();
	}
}
