/*
 * List adapter showing students from a list of string maps; each row is a name plus a substitute
 * marker. The single flag set at construction picks one of two row layouts for every row, so
 * recycled views always match the layout in use.
 */
package calvivo.com.teacher.tab.home.items.homework.view.add;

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

public class StudentAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;

    public List mData = null;
    /**
     * Fixed at construction; it chooses between the two row layouts only when a new row is
     * inflated.
     */
    private boolean mIsSingle = true;

    public StudentAdapter(Context context, boolean isSingle, List data) {
        mInflater = LayoutInflater.from(context);//加载服务
        mIsSingle = isSingle;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int index) {
        return mData.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        // 设置视图
        if(convertView == null) {
            // Because mIsSingle never changes after construction, a recycled convertView already
            // has the right layout and is reused as is.
            if(mIsSingle == true) {
                // 将xml实例化为一个View
                convertView = mInflater.inflate(R.layout.listview_homework_student_row1, parent, false);
            } else {
                // 将xml实例化为一个View
                convertView = mInflater.inflate(R.layout.listview_homework_student_row2, parent, false);
            }

        }

        // 控件
        ImageView imageviewSubstitute = (ImageView) convertView.findViewById(R.id.image_substitute);
        TextView textView1 = (TextView) convertView.findViewById(R.id.textView);

        // 设置内容
        Map<String, String> studentData = (Map<String, String>) mData.get(index);
        // isSubstitute must be an integer string: "1" shows the marker and any other number hides
        // it. A null or non-numeric value throws NumberFormatException.
        int isSub = Integer.parseInt(studentData.get("isSubstitute"));
        if(isSub == 1) {
            imageviewSubstitute.setVisibility(View.VISIBLE);
        } else {
            imageviewSubstitute.setVisibility(View.INVISIBLE);
        }
        textView1.setText(studentData.get("studentName"));

        // 视图
        return convertView;
    }
}
