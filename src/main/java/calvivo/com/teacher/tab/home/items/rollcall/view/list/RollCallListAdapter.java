/*
 * Feeds a ListView with roll-call rows from a list of RollCallCell objects, picking one of three
 * row layouts for each item by its courseType. getItemViewType reads that field, and getView uses
 * the same value to choose which layout to inflate and which fields to fill, so the two must
 * agree. The ListView only hands a recycled row back to a position of the same type, which is why
 * the findViewById calls on convertView always find the views of that layout.
 */
package calvivo.com.teacher.tab.home.items.rollcall.view.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.rollcall.model.list.RollCallCell;

public class RollCallListAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    /**
     * The caller's list is kept by reference, and the field is public. Callers can change it in
     * place, after which notifyDataSetChanged must be called for the list to redraw.
     */
    public List mData = null;

    public RollCallListAdapter(Context context, List data)
    {
        mInflater = (LayoutInflater.from(context));

        this.mData = data;
    }


    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id shifts when items before it are inserted
        // or removed.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // BaseAdapter expects getItemViewType to return 0 up to this count minus one, so every
        // courseType value, and the three type constants, must fall in 0..2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return ((RollCallCell)mData.get(position)).courseType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RollCallCell rc = (RollCallCell)mData.get(position);
        int type = getItemViewType(position);
        if(type == RollCallCell.kTYPE_SINGLE)
        {
            if(convertView == null)
                convertView = mInflater.inflate(R.layout.listview_rollcall_row1,parent,false);

            TextView tv_checked = (TextView)convertView.findViewById(R.id.textView_checked);
            TextView tv_count = (TextView)convertView.findViewById(R.id.textView_count);

            // Concatenating with an empty string turns the ints into text; passing an int straight
            // to setText would be read as a string resource id.
            tv_checked.setText("" + rc.clockInCount);
            tv_count.setText("" + rc.clockInAll);
        }
        else if(type == RollCallCell.kTYPE_GROUP)
        {
            if(convertView == null)
                convertView = mInflater.inflate(R.layout.listview_rollcall_row2,parent,false);

            TextView tv_title = (TextView)convertView.findViewById(R.id.textView_title);
            TextView tv_time = (TextView)convertView.findViewById(R.id.textView_time);
            TextView tv_checked = (TextView)convertView.findViewById(R.id.textView_checked);
            TextView tv_count = (TextView)convertView.findViewById(R.id.textView_count);

            tv_title.setText(rc.className);
            // Start and end are joined with a dash into a single "start-end" line.
            tv_time.setText(rc.classStartTime+"-"+rc.classEndTime);
            tv_checked.setText(""+rc.clockInCount);
            tv_count.setText(""+rc.clockInAll);

        }
        else if(type == RollCallCell.kTYPE_LISTENT_TEST)
        {
            if(convertView == null)
                convertView = mInflater.inflate(R.layout.listview_rollcall_row3,parent,false);

            TextView tv_title = (TextView)convertView.findViewById(R.id.textView_title);
            TextView tv_time = (TextView)convertView.findViewById(R.id.textView_time);
            TextView tv_checked = (TextView)convertView.findViewById(R.id.textView_checked);
            TextView tv_count = (TextView)convertView.findViewById(R.id.textView_count);

            // Rows of kTYPE_LISTENT_TEST are titled with subjectName, where group rows use
            // className, and the single layout shows only the two counts.
            tv_title.setText(rc.subjectName);
            tv_time.setText(rc.classStartTime+"-"+rc.classEndTime);
            tv_checked.setText(""+rc.clockInCount);
            tv_count.setText(""+rc.clockInAll);
        }
        return convertView;
    }
}
