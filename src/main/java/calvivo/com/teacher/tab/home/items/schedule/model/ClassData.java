/*
 * Wraps one scheduled course for drawing. It pairs the parsed TransferData with view state such as
 * touch area, alpha, move and change status, and colors. The map constructor parses the course and
 * resets that view state.
 */
package calvivo.com.teacher.tab.home.items.schedule.model;

import android.graphics.Rect;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ClassData implements Serializable {
	public TransferData mData;
	public List<Map<String, Object>> mComplexData;
	public int mComplexType;
	public Rect mTouchRect;
	public boolean mIsNew; // 新加课程正在显示中
	public float mAlpha; // 控制透明色
	public int mMoveStatus;
	public boolean mIsDelete;
	public int mChangeStatus;
	public int mBackgroundColor; // 课程背景色
	public String mFontText; // 课程字体颜色
	public String mTimeText;

	public final static int kMOVE_STATUS_NULL = 0;
	public final static int kMOVE_STATUS_SHOW = 1;
	public final static int kMOVE_STATUS_TOUCH = 2;
	public final static int kCHANGE_STATUS_NULL = 0;
	public final static int kCHANGE_STATUS_SHOW = 1;
	public final static int kCHANGE_STATUS_TOUCH = 2;

	public ClassData(Map<String, String> param, boolean isRest) {
		mComplexType = 0;
		mComplexData = null;
		mData = new TransferData(param, isRest);
		mTouchRect = null;
		mIsNew = false;
		mAlpha = 1.0f;
		mMoveStatus = kMOVE_STATUS_NULL;
		mIsDelete = false;
		mChangeStatus = kCHANGE_STATUS_NULL;
	}

	/**
	 * Leaves mData null and the status ints and mAlpha at 0, whereas the map constructor sets
	 * alpha to 1. Callers fill the fields themselves.
	 */
	public ClassData() {
		mTouchRect = null;
	}
}
