/*
 * Renders payslip detail rows in three layouts. Each row's layout is chosen by the mType of the
 * PayslipDetailData at that position, and its title and content text come from mTitle and
 * mContent. Because getViewTypeCount and getItemViewType agree, ListView passes getView only a
 * recycled view of the same type, so a row1 view is never refilled as row3. Every row is disabled,
 * which makes the list display-only.
 */
package calvivo.com.teacher.tab.home.items.myclasses.view.payslip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.myclasses.model.payslip.PayslipDetailData;

// 类适配器
public class PayslipDetailAdapter extends BaseAdapter {
    private LayoutInflater      mInflater = null;           // 界面管理
    public List                 mData = null;               // 数据列表

    // 初始化界面管理
    public PayslipDetailAdapter(Context context, List data) {
        mInflater = LayoutInflater.from(context);
        // Stored by reference; every element must be a PayslipDetailData, because both
        // getItemViewType and getView cast to it.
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
    public int getViewTypeCount() {
        // Three types match the three layouts below; ListView keeps a separate recycle pool for
        // each.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The value must lie in 0 to 2, the range that getViewTypeCount allows.
        return  ((PayslipDetailData)mData.get(position)).mType;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Together with isEnabled returning false, this stops taps and selection on every row and
        // lets ListView draw no dividers between disabled items.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Starts as the recycled view; each branch inflates a fresh one when convertView is null.
        View view = convertView;

        // 获取行项目
        PayslipDetailData  data = (PayslipDetailData)mData.get(position);
        // Uses the same type that ListView used to pick convertView, so a reused view always has
        // the matching layout.
        int     type = getItemViewType(position);

        // Type 0 uses listview_class_payslip_detail_row1; all three layouts must define
        // textView_title and textView_content.
        if (type == 0) {
            if (convertView == null)
                view = mInflater.inflate(R.layout.listview_class_payslip_detail_row1, parent, false);
            else
                view = convertView;

            TextView        textView_title = (TextView)view.findViewById(R.id.textView_title);
            TextView        textView_content = (TextView)view.findViewById(R.id.textView_content);

            textView_title.setText(data.mTitle);
            textView_content.setText(data.mContent);
        }
        else if (type == 1) {
            // Type 1 uses listview_class_payslip_detail_row2 with the same two text ids.
            if (convertView == null)
                view = mInflater.inflate(R.layout.listview_class_payslip_detail_row2, parent, false);
            else
                view = convertView;

            TextView        textView_title = (TextView)view.findViewById(R.id.textView_title);
            TextView        textView_content = (TextView)view.findViewById(R.id.textView_content);

            textView_title.setText(data.mTitle);
            textView_content.setText(data.mContent);
        }
        else if (type == 2) {
            // Type 2 uses listview_class_payslip_detail_row3 with the same two text ids.
            if (convertView == null)
                view = mInflater.inflate(R.layout.listview_class_payslip_detail_row3, parent, false);
            else
                view = convertView;

            TextView        textView_title = (TextView)view.findViewById(R.id.textView_title);
            TextView        textView_content = (TextView)view.findViewById(R.id.textView_content);

            textView_title.setText(data.mTitle);
            textView_content.setText(data.mContent);
        }

        return view;
    }
}
