/*
 * Turns a list of SubstituteRecordCell objects into ListView rows of three kinds, chosen by each
 * cell's type. The head row carries a date and a person count. Two item layouts share the same
 * fields: time, name, check text, course, an assistant marker and class hours. The course text is
 * also coloured by courseType. Both item types are filled by one branch, so both layouts need the
 * same view ids. The caller's list is held by reference in mData.
 */
package calvivo.com.teacher.tab.home.items.myclasses.view.substituterecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.myclasses.model.substituterecord.SubstituteRecordCell;

public class SubstituteRecordAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	public List<SubstituteRecordCell> mData = null;
	
    public SubstituteRecordAdapter(Context context,List data)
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
		// There is one slot per layout; each cell type must fall in 0 to 2 for ListView's
		// recycler.
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Keying reuse on the cell type ensures a recycled convertView matches the layout this row
		// needs.
		SubstituteRecordCell cell = mData.get(position);
		return cell.type;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubstituteRecordCell cell = (SubstituteRecordCell) getItem(position);
		int type = getItemViewType(position);
		
		// 1. Reuse the recycled view, or inflate the layout for this row type.
		if (convertView == null) {
			switch (type) {
			case SubstituteRecordCell.kTYPE_HEAD:
				convertView = mInflater.inflate(R.layout.listview_substitute_record_head_row, parent, false);
				break;
			case SubstituteRecordCell.kTYPE_ITEM1:
				convertView = mInflater.inflate(R.layout.listview_substitute_record_item_row1, parent, false);
			break;
			case SubstituteRecordCell.kTYPE_ITEM2:
				convertView = mInflater.inflate(R.layout.listview_substitute_record_item_row2, parent, false);
			break;
			default:
				break;
			}
		}
		
		switch (type) {
		case SubstituteRecordCell.kTYPE_HEAD:
			{
				TextView dateView = (TextView)convertView.findViewById(R.id.textView_date);
				TextView countView = (TextView)convertView.findViewById(R.id.textView_count);
				dateView.setText(cell.date);
				// A count of 8 renders as "8人"; %d needs an integral count.
				countView.setText(String.format("%d人", cell.count));
			}
			break;
		case SubstituteRecordCell.kTYPE_ITEM1:
		case SubstituteRecordCell.kTYPE_ITEM2:
			{
				TextView timeView = (TextView)convertView.findViewById(R.id.textView_time);
				TextView nameView = (TextView)convertView.findViewById(R.id.textView_name);
				TextView punchView = (TextView)convertView.findViewById(R.id.textView_punch);
				TextView courseView = (TextView)convertView.findViewById(R.id.textView_course);
				LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.linearLayout_assistant);
				TextView clockcount = (TextView)convertView.findViewById(R.id.textView_clockcount);
				
				timeView.setText(cell.time);
				nameView.setText(cell.name);
				punchView.setText(cell.check);
				courseView.setText(cell.course);
				// Null and any value other than "1" hide the marker. Both states are set so a
				// recycled row does not keep the last one, and INVISIBLE keeps the space.
				if (cell.isAssistant != null && cell.isAssistant.equals("1")) {
					layout.setVisibility(View.VISIBLE);
				}else {
					layout.setVisibility(View.INVISIBLE);
				}
				clockcount.setText("("+cell.clockUseLessonCount+"课时)");
				// Each branch sets an opaque ARGB colour, so a recycled row never keeps the
				// previous row's colour. courseType 0 gets 0xFF52AF00 and any other value gets
				// 0xFF8F7AEA.
				if (cell.courseType == 0) {
					courseView.setTextColor(0xFF52AF00);
				}else {
					courseView.setTextColor(0xFF8F7AEA);
				}
			}
			break;
		default:
		break;
		}
		return convertView;
	}
}
