/*
 * Feeds SelectCell rows to a list; each row shows the cell's name and one of two icons chosen by
 * its selection state. getView reads mSelected and mName from the cell at the given position, so a
 * change to mSelected shows only after the list rebinds its rows.
 */
package calvivo.com.teacher.tab.home.items.schedule.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.schedule.model.SelectCell;

public class SelectAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    public List<SelectCell> mData = null;

    /**
     * The raw List is stored as List<SelectCell>, so elements of any other type fail at the cast
     * in getView.
     */
    public SelectAdapter(Context context, List data) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectCell data = (SelectCell)getItem(position);

        if (convertView == null) {
            // 加载Item的布局
            convertView = mInflater.inflate(R.layout.listview_schedule_class_select_row, parent, false);
        }

        ImageView imageView_normal = (ImageView) convertView.findViewById(R.id.icon_normal);
        ImageView imageView_collective_selected = (ImageView) convertView.findViewById(R.id.icon_collective_selected);
        TextView textView = (TextView) convertView.findViewById(R.id.textView);

        // Both icons are set on every bind because rows are recycled, and exactly one of the two
        // is visible.
        if (data.mSelected == true) {
            imageView_normal.setVisibility(View.INVISIBLE);
            imageView_collective_selected.setVisibility(View.VISIBLE);

        } else {
            imageView_normal.setVisibility(View.VISIBLE);
            imageView_collective_selected.setVisibility(View.INVISIBLE);
        }

        textView.setText(data.mName);

        return convertView;
    }
}
