/*
 * List adapter with one row per student showing the name; each item is a raw Map read by key.
 */
package calvivo.com.teacher.tab.home.items.mystudents.view.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import calvivo.com.teacher.R;

/**
 * One row per student of the teacher. Each item is a Map of the student's fields as strings.
 */
public class MyStudentsAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    /**
     * Held by reference, so changes to the list show after notifyDataSetChanged.
     */
    public List mData = null;

    public MyStudentsAdapter(Context context, List data){

        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    public int getCount(){

        return mData.size();
    }

    public Object getItem(int pos) {

        return mData.get(pos);
    }

    public long getItemId(int pos) {

        return pos;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        if (null == convertView) {

            // A row is inflated only when none is recycled. Each bind sets the name again.
            convertView = mInflater.inflate(R.layout.listview_mystudents_row_student, parent, false);
        }

        Map data = (Map)getItem(position);

        TextView textViewName = (TextView)convertView.findViewById(R.id.textView_name);
        // The studentName value is cast to String, so a non-string value throws. A missing key
        // gives null, which shows an empty name.
        textViewName.setText((String)data.get("studentName"));

        return convertView;
    }
}
