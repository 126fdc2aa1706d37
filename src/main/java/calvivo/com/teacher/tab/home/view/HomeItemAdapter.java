/*
 * Supplies home grid rows from a list of HomeItemCell objects, reusing recycled row views. Each
 * row gets an icon and title chosen by the cell's name, plus an optional badge count. The list is
 * held by reference in the public mData field, so count and rows are read from it each time the
 * grid asks.
 */
package calvivo.com.teacher.tab.home.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.model.HomeItemCell;

public class HomeItemAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    /**
     * Raw list; every element must be a HomeItemCell, since getView casts without checking.
     */
    public List mData = null;

    public HomeItemAdapter(Context context, List data) {
        this.mData = data;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.mData.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so the views below are set again on each call rather
        // than trusted from the previous item.
        View row = convertView;
        if (row == null){
            row = mInflater.inflate(R.layout.gridview_home_item, parent, false);
        }
        HomeItemCell cell = (HomeItemCell) this.getItem(position);
        ImageView iconView = (ImageView) row.findViewById(R.id.icon);
        TextView titleView = (TextView) row.findViewById(R.id.textView);
        RelativeLayout badgeLayout = (RelativeLayout) row.findViewById(R.id.layout_badge);
        TextView badgeView = (TextView) row.findViewById(R.id.textView_badge);
        // Maps the cell's name to an icon and a fixed title. A null name throws
        // NullPointerException, and a name matching no case sets neither. Several names share
        // main_icon6.
        switch (cell.name) {
            case "Schedule":
                iconView.setImageResource(R.mipmap.main_icon1);
                titleView.setText("课 程 表");
                break;
            case "MyClasses":
                iconView.setImageResource(R.mipmap.main_icon2);
                titleView.setText("我的课时");
                break;
            case "Homework":
                iconView.setImageResource(R.mipmap.main_icon3);
                titleView.setText("课后互动");
                break;
            case "MyStudents":
                iconView.setImageResource(R.mipmap.main_icon4);
                titleView.setText("我的学员");
                break;
            case "AskForLeave":
                iconView.setImageResource(R.mipmap.main_icon6);
                titleView.setText("请假申请");
                break;
            case "About":
                iconView.setImageResource(R.mipmap.main_icon8);
                titleView.setText("机构资料");
                break;
            case "Checking":
                iconView.setImageResource(R.mipmap.main_icon6);
                titleView.setText("教师考勤");
                break;
            case "RollCall":
                iconView.setImageResource(R.mipmap.main_icon6);
                titleView.setText("上课点名");
                break;
        }
        // A positive count shows the badge with the number, so 3 shows "3". Zero or a negative
        // count hides the badge layout and resets its text to "0", so a recycled row does not keep
        // an old count.
        if (cell.badge > 0){
            badgeLayout.setVisibility(View.VISIBLE);
            badgeView.setText(String.valueOf(cell.badge));
        }
        else{
            badgeLayout.setVisibility(View.GONE);
            badgeView.setText(String.valueOf(0));
        }
        return row;
    }
}
