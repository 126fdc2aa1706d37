/*
 * Adapts homework-record maps into ListView rows, with the creation date in its own view and a
 * receiver line that lists names after the count. Each item must be a Map with String values under
 * classId, className, subjectName, subjectLevelName, receiverCount, createTime, content and
 * receiverNames. The adapter holds the caller's list by reference, and every view in a recycled
 * row is rewritten on each bind.
 */
package calvivo.com.teacher.tab.home.items.homework.view.segmented;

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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_homework_record_row, parent, false);
		}
		
		Map map = (Map)mData.get(position);
		
		ImageView imageView_Bar1 = (ImageView)convertView.findViewById(R.id.image_bar1);
		ImageView imageView_Bar2 = (ImageView)convertView.findViewById(R.id.image_bar2);
		TextView textView_Title = (TextView)convertView.findViewById(R.id.textView_title);
		TextView textView_Receiver = (TextView)convertView.findViewById(R.id.textView_receiver);
		TextView textView_Date = (TextView)convertView.findViewById(R.id.textView_date);
		TextView textView_Text = (TextView)convertView.findViewById(R.id.textView_text);
		
		String classId = (String)map.get("classId");
		// A missing classId selects the subject title subjectName(subjectLevelName) and the second
		// bar. Otherwise className and the first bar are used. Both bars are set on every bind
		// because rows are recycled.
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
		String receiverNames = (String)map.get("receiverNames");
		// Three spaces separate the names from the count. A null receiverNames still gets the
		// prefix and shows as the text null.
		receiverNames = "   " + receiverNames;
				
		// createTime is parsed as yyyy-MM-dd HH:mm:ss and shown without its seconds.
		textView_Date.setText(String.format("%s", GlobalCode.formatDate(createTime,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm")));
		textView_Text.setText(content);
		// For example, receiverCount 3 and receiverNames "A, B" give 发送至3位学员 followed by three
		// spaces and "A, B".
		textView_Receiver.setText(String.format("发送至%s位学员%s", receiverCount, receiverNames));		
				
		return convertView;
	}	
}
