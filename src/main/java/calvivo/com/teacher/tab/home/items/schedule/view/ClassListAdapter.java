/*
 * Binds class-list cells into rows that show a class title, a student count and one of two bar
 * images. Each row reads its text from the cell's string map under the keys className and
 * studentCount, and one-to-one cells show a fixed title instead of the class name.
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
import java.util.Map;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.myclasses.model.list.ClassListCell;

public class ClassListAdapter extends BaseAdapter{
    private LayoutInflater mInflater = null;
    /**
     * This is a raw list, and every element must be a ClassListCell, since getView casts it.
     */
    public List mData = null;
    public ClassListAdapter(Context context, List data){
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
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.listview_addcourse_row, parent, false);
        }

        ClassListCell cell = (ClassListCell)mData.get(position);
        Map<String, String> record = cell.map;

        ImageView imageView1 = (ImageView) rowView.findViewById(R.id.image_bar1);
        ImageView imageView2 = (ImageView) rowView.findViewById(R.id.image_bar2);
        TextView classNameText = (TextView) rowView.findViewById(R.id.textView_title);
        TextView studentCountText = (TextView) rowView.findViewById(R.id.textView_count);

        // One-to-one cells show image_bar2 and the fixed title "一对一", ignoring any className
        // entry. Other cells show image_bar1 and the map's className. Both images are set in each
        // branch because the row may be recycled.
        if (cell.type == ClassListCell.kTYPE_SINGLE){
            imageView1.setVisibility(View.INVISIBLE);
            imageView2.setVisibility(View.VISIBLE);

            classNameText.setText("一对一");
            // The count is printed as-is through %s, so a map with no studentCount entry shows the
            // text null.
            String studentCount = record.get("studentCount");
            studentCountText.setTextColor(0xFF957AEA);
            studentCountText.setText(String.format("%s", studentCount));
        }else {
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.INVISIBLE);

            classNameText.setText(record.get("className"));
            String studentCount = record.get("studentCount");
            studentCountText.setTextColor(0xFF52AF00);
            studentCountText.setText(String.format("%s", studentCount));
        }
        return rowView;
    }
}
