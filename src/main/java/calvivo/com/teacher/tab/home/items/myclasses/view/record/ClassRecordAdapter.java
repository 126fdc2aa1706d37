/*
 * Feeds a ListView with class record rows from a list of ClassRecordCell, where each cell's type
 * picks one of three row layouts. A head row shows a date and a head count. The two item rows show
 * time, name, check text, an assistant marker and a class-hour count. mData keeps the caller's
 * list by reference, so changes to it appear only when the list refreshes. getView inflates a
 * layout by type only when no recycled view is given, then fills the fields for that type.
 */
package calvivo.com.teacher.tab.home.items.myclasses.view.record;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.myclasses.model.record.ClassRecordCell;

public class ClassRecordAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	public List<ClassRecordCell> mData = null;
	
    public ClassRecordAdapter(Context context,List data)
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
	public int getViewTypeCount() {
		// This count must match the number of cell types, and getItemViewType must return values
		// from 0 to 2, or ListView recycling breaks.
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		ClassRecordCell cell = mData.get(position);
		return cell.type;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClassRecordCell cell = (ClassRecordCell) getItem(position);
		int type = getItemViewType(position);
		
		// 1. Reuse the recycled view, or inflate the layout for this row type.
		if (convertView == null) {
			switch (type) {
			case ClassRecordCell.kTYPE_HEAD:
				convertView = mInflater.inflate(R.layout.listview_class_record_head_row, parent, false);
				break;
			case ClassRecordCell.kTYPE_ITEM1:
				convertView = mInflater.inflate(R.layout.listview_class_record_item_row1, parent, false);
			break;
			case ClassRecordCell.kTYPE_ITEM2:
				convertView = mInflater.inflate(R.layout.listview_class_record_item_row2, parent, false);
			break;
			default:
				break;
			}
		}
		
		switch (type) {
		case ClassRecordCell.kTYPE_HEAD:
			{
				TextView dateView = (TextView)convertView.findViewById(R.id.textView_date);
				TextView countView = (TextView)convertView.findViewById(R.id.textView_count);
				dateView.setText(cell.date);
				// Renders the count followed by 人, so 12 gives "12人"; %d needs an integral count.
				countView.setText(String.format("%d人", cell.count));
			}
			break;
		case ClassRecordCell.kTYPE_ITEM1:
		case ClassRecordCell.kTYPE_ITEM2:
			{
				TextView timeView = (TextView)convertView.findViewById(R.id.textView_time);
				TextView nameView = (TextView)convertView.findViewById(R.id.textView_name);
				TextView punchView = (TextView)convertView.findViewById(R.id.textView_punch);
				LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.linearLayout_assistant);
				TextView clockcount = (TextView)convertView.findViewById(R.id.textView_clockcount);
				
				timeView.setText(cell.time);
				nameView.setText(cell.name);
				punchView.setText(cell.check);
				// Only the exact string "1" shows the marker, and null counts as not an assistant.
				// Both branches set visibility because a recycled row keeps its last value.
				// INVISIBLE keeps the marker's space, so the row does not shift.
				if (cell.isAssistant != null && cell.isAssistant.equals("1")) {
					layout.setVisibility(View.VISIBLE);
				}else {
					layout.setVisibility(View.INVISIBLE);
				}
				// A count of 2 shows "(2课时)".
				clockcount.setText("("+cell.clockUseLessonCount+"课时)");
			}
			break;
		default:
		break;
		}
		return convertView;
	}
}
