/*
 * Shows per-subject lesson totals from a list of maps, one row per map, all in a single layout.
 * Each map holds subjectName, subjectLevelName and the lesson counts as Strings, and isSubstitute
 * as a Boolean. isSubstitute chooses between two forms of the count text. The list is kept by
 * reference, so the caller owns it.
 */
package calvivo.com.teacher.tab.home.items.myclasses.view.singlerecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import calvivo.com.teacher.R;

public class SingleAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	public List<Map> mData = null;
	
    public SingleAdapter(Context context,List data)
    {
    	mInflater = LayoutInflater.from(context);
        mData = data;
    }
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 1. Reuse the recycled view, or inflate the row layout.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_single_segmented_item_row, parent, false);
		}
		
		// 2. Update the cell.
		TextView subjectName = (TextView)convertView.findViewById(R.id.textView_Subject);
		TextView subjectLevelName = (TextView)convertView.findViewById(R.id.textView_SubjectLevel);
		TextView countTextView = (TextView)convertView.findViewById(R.id.textView_Count);
		
		// Keys are looked up by exact name; a missing String value is concatenated as "null" in
		// the text.
		Map obj = mData.get(position);
		
		String subjectString = (String)obj.get("subjectName");
		String subjectLevelString = (String)obj.get("subjectLevelName");
		String lessonCount = (String)obj.get("lessonCount");
		// Unboxing means this key must hold a Boolean; if it is missing, a NullPointerException is
		// thrown.
		boolean isSubstitute=(Boolean)obj.get("isSubstitute");
		
		subjectName.setText(subjectString);
		subjectLevelName.setText("("+subjectLevelString+")");
		// Regular rows split the counts by role: main 3 (4 hours) and assistant 1 (1 hour) gives
		// 主教3节(4课时)，助教1节(1课时).
		if (isSubstitute == false) {
			String lessonMainCount = (String)obj.get("lessonMainCount");
			String lessonAssistantCount = (String)obj.get("lessonAssistantCount");
			String clockUseMainCount = (String)obj.get("clockUseLessonMainCount");
			String clockUseAssistantCount = (String)obj.get("clockUseLessonAssistantCount");
			countTextView.setText("主教"+lessonMainCount+"节("+clockUseMainCount+"课时)，助教"+lessonAssistantCount+"节("+clockUseAssistantCount+"课时)");
		}else {
			// Substitute rows show a single total: lessonCount 2 with 3 hours gives 已代上2节(3课时).
			String clockUseCount = (String)obj.get("clockUseLessonCount");
			countTextView.setText("已代上"+lessonCount+"节("+clockUseCount+"课时)");
		}
		return convertView;
	}
}
