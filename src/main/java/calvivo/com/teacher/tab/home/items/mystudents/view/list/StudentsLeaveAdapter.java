/*
 * List adapter with one row per StudentsLeaveListCell; it fills name, sex and leave count into a
 * recycled or newly inflated row.
 */
package calvivo.com.teacher.tab.home.items.mystudents.view.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.mystudents.model.list.StudentsLeaveListCell;

/**
 * One row per student with approved leave: name, sex and the number of approved leaves.
 */
public class StudentsLeaveAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    /**
     * Raw list: every item must be a StudentsLeaveListCell, because getView casts it.
     */
    public List mData = null;

    public StudentsLeaveAdapter(Context context, List data){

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

            // A row is inflated only when none is recycled. All three fields are reset on each
            // bind, so a reused row shows no stale values.
            convertView = mInflater.inflate(R.layout.listview_studentsleave_row_student, parent, false);
        }

        StudentsLeaveListCell cell = (StudentsLeaveListCell)getItem(position);

        TextView textViewName = (TextView)convertView.findViewById(R.id.textView_name);
        TextView textViewSex = (TextView)convertView.findViewById(R.id.textView_sex);
        TextView textViewCount = (TextView)convertView.findViewById(R.id.textView_count);

        textViewName.setText(cell.studentName);
        // 0 男, otherwise 女, as the teacher's own profile shows it
        textViewSex.setText(cell.studentSex == 0 ? "男" : "女");
        // The count is formatted into the label, so a count of 3 shows as 请假3次.
        textViewCount.setText(String.format("请假%d次", cell.count));

        return convertView;
    }
}
