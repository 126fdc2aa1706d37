/*
 * List adapter showing the name entry of each map in a raw list, one text row per item.
 */
package calvivo.com.teacher.tab.home.items.schedule.view;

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
 * List adapter showing the "name" of each {id, name} map.
 */
public class SearchAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    /**
     * Every item must be a Map, since getView casts it, and its name value must be a String or
     * null.
     */
    public List mData = null;

    public SearchAdapter(Context context, List data) {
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
        // The id is the position, not the map's id entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map map = (Map) getItem(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_schedule_search_row, parent, false);
        }

        TextView textView_name = (TextView) convertView.findViewById(R.id.textView_name);
        // A missing name gives null, which leaves the row blank.
        textView_name.setText((String) map.get("name"));

        return convertView;
    }
}
