/*
 * Feeds a ListView one class-summary row per ClassListCell in mData, inflating
 * listview_class_course_row only when no recycled view is offered. getView reads five string
 * entries from the cell's map and writes a title plus two formatted count lines. The adapter keeps
 * the caller's list itself rather than a copy, so the list must not be null and every element must
 * be a ClassListCell. Changes to the list appear after notifyDataSetChanged.
 */
package calvivo.com.teacher.tab.home.items.myclasses.view.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.myclasses.model.list.ClassListCell;

// 类适配器
public class ClassListAdapter extends BaseAdapter {
    private LayoutInflater      mInflater = null;           // 界面管理
    public List                 mData = null;               // 数据列表

    // 初始化界面管理
    public ClassListAdapter(Context context, List data) {
        mInflater = LayoutInflater.from(context);
        // Stored by reference; the caller and the adapter share this list.
        mData = data;
    }

    @Override
    public int getCount() {
        // Throws if mData is null, because there is no null check.
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids follow row order rather than the class.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // Reuses the recycled row when one is given; every text is then overwritten below, so no
        // stale content survives.
        if (convertView == null)
            view = mInflater.inflate(R.layout.listview_class_course_row, parent, false);
        else
            view = convertView;

        // 获取行项目
        ClassListCell   cell = (ClassListCell)mData.get(position);
        // The cell type is not consulted; both kinds use the same layout and keys.
        Map             map = cell.map;

        // 获取图形控件
        TextView        textView_title = (TextView)view.findViewById(R.id.textView_title);
        TextView        textView_count_top = (TextView)view.findViewById(R.id.textView_count_top);
        TextView        textView_count_bottom = (TextView)view.findViewById(R.id.textView_count_bottom);

        // 填数据
        String          className = (String)map.get("className");
        // A missing key yields null, which String.format prints as "null".
        String          lessonMainCount = (String)map.get("lessonMainCount");
        String          lessonAssistantCount = (String)map.get("lessonAssistantCount");
        String          classTimeCount = (String)map.get("classTimeCount");
        String          clockUseLessonCount = (String)map.get("clockUseLessonCount");

        textView_title.setText(className);
        // classTimeCount "12" and clockUseLessonCount "18" give 已上:12节(18课时).
        textView_count_top.setText( String.format("已上:%s节(%s课时)", classTimeCount, clockUseLessonCount) );
        // lessonMainCount "3" and lessonAssistantCount "1" give 主教:3人，助教:1人.
        textView_count_bottom.setText( String.format("主教:%s人，助教:%s人", lessonMainCount, lessonAssistantCount) );

        return view;
    }
}
