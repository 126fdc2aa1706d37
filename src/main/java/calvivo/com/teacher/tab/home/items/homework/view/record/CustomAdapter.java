/*
 * Adapts a list of homework-record maps into rows of one layout for a ListView. Each item must be
 * a Map with String values. getView picks the title and the coloured bar from whether classId is
 * present, then fills a time-and-receiver line and the content text. getCount, getItem and
 * getItemId all read the shared mData list directly, so the list the caller passes in is the one
 * displayed.
 */
package calvivo.com.teacher.tab.home.items.homework.view.record;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import code.common.other.GlobalCode;

import java.util.List;
import java.util.Map;

import calvivo.com.teacher.R;

public class CustomAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	/**
	 * Kept by reference, not copied, so changes the caller makes to the list appear once the
	 * ListView is told to refresh.
	 */
	public List mData = null;
	
	public CustomAdapter(Context context,List data) {
    	super();
		mInflater = LayoutInflater.from(context);
		this.mData = data;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates only when the ListView has no row to recycle. A recycled row keeps earlier
		// values, so every view used below is rewritten on each bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_homework_record_row, parent, false);
		}
		
		Map map = (Map)mData.get(position);
		
		ImageView imageView_Bar1 = (ImageView)convertView.findViewById(R.id.image_bar1);
		ImageView imageView_Bar2 = (ImageView)convertView.findViewById(R.id.image_bar2);
		TextView textView_Title = (TextView)convertView.findViewById(R.id.textView_title);
		TextView textView_Receiver = (TextView)convertView.findViewById(R.id.textView_receiver);
		TextView textView_Text = (TextView)convertView.findViewById(R.id.textView_text);
		
		String classId = (String)map.get("classId");
		// No classId marks a subject-based record. The title becomes
		// subjectName(subjectLevelName), so Math and A give Math(A), and the second bar is shown
		// instead of the first.
		if (classId == null) {			
			imageView_Bar1.setVisibility(View.INVISIBLE);
			imageView_Bar2.setVisibility(View.VISIBLE);
			String subjectName = (String)map.get("subjectName");
			String subjectLevelName = (String)map.get("subjectLevelName");
			String titleStr = String.format("%s(%s)", subjectName, subjectLevelName);
			GlobalCode.adjustFontSize(textView_Title, titleStr);
		} else {
			imageView_Bar1.setVisibility(View.VISIBLE);
			imageView_Bar2.setVisibility(View.INVISIBLE);		
			String className = (String)map.get("className");
			GlobalCode.adjustFontSize(textView_Title, className);
		}

		String receiverCount = (String)map.get("receiverCount");
		String createTime = (String)map.get("createTime");
		String content = (String)map.get("content");
		
		// Drops the seconds from createTime by parsing it with the first pattern and printing it
		// with the second.
		String ss = GlobalCode.formatDate(createTime,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm");
		textView_Receiver.setText(String.format("%s  发送至%s学员", ss, receiverCount));
		textView_Text.setText(content);	
				
		return convertView;
	}	
}
