/*
 * List adapter that turns a list of CourseCell items into course rows and reuses recycled row
 * views. Each row shows one of two side bars according to the cell type, a title built from the
 * cell's map, and a student count. The list is held by reference and read on every call, so
 * changes to it appear once the adapter is told to refresh.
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
import calvivo.com.teacher.tab.home.items.homework.model.add.CourseCell;

public class CourseAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;

    public List mData = null;

    public CourseAdapter(Context context, List data) {
        mInflater = LayoutInflater.from(context);//加载服务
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
            // 将xml实例化为一个View
            convertView = mInflater.inflate(R.layout.listview_homework_course_row, parent, false);

        }
        // Every element of mData must be a CourseCell; any other object fails this cast.
        CourseCell course = (CourseCell) mData.get(index);
        Map<String, String> courseData = course.map;

        // 控件
        ImageView imageBar1 = (ImageView) convertView.findViewById(R.id.image_bar1);
        ImageView imageBar2 = (ImageView) convertView.findViewById(R.id.image_bar2);
        TextView textView1 = (TextView) convertView.findViewById(R.id.textView_title);
        TextView textView2 = (TextView) convertView.findViewById(R.id.textView_count);

        // 设置内容
        if(course.type == CourseCell.kTYPE_SINGLE) {
            imageBar1.setVisibility(View.INVISIBLE);
            imageBar2.setVisibility(View.VISIBLE);
            // For example, a subjectName of Math and a subjectLevelName of Grade 7 give
            // "Math(Grade 7)"; a missing key is formatted as the text null.
            textView1.setText(String.format("%s(%s)", courseData.get("subjectName"), courseData.get("subjectLevelName")));
        } else {
            // Group cells swap which bar is visible and title the row with className alone.
            imageBar1.setVisibility(View.VISIBLE);
            imageBar2.setVisibility(View.INVISIBLE);
            textView1.setText(courseData.get("className"));
        }
        // studentCount is inserted as text, so "30" becomes "30位学员"; a missing count prints null
        // in its place.
        textView2.setText(String.format("%s位学员", courseData.get("studentCount")));

        // 视图
        return convertView;
    }
}
