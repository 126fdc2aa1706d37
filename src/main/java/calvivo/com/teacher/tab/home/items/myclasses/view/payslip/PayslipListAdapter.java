/*
 * Shows one summary row per PayslipRecordData: its title, its appStatusTime, the totals of its
 * salary, performance and other items, and their grand total. getView sums the three lists on
 * every call instead of caching, so edits to a record show on the next redraw. Other items add or
 * subtract according to their type, and every figure is printed with two decimals.
 */
package calvivo.com.teacher.tab.home.items.myclasses.view.payslip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import code.common.other.GlobalCode;

import java.util.List;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.myclasses.model.payslip.PayslipRecordData;

// 类适配器
public class PayslipListAdapter extends BaseAdapter {
    private LayoutInflater      mInflater = null;           // 界面管理
    public List                 mData = null;               // 数据列表

    // 初始化界面管理
    public PayslipListAdapter(Context context, List data) {
        mInflater = LayoutInflater.from(context);
        // Stored by reference; each element must be a PayslipRecordData, because getView casts to
        // it.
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
        View view;

        // Reuses the recycled row when one is given; every text is then overwritten, so nothing
        // stale remains.
        if (convertView == null)
            view = mInflater.inflate(R.layout.listview_class_payslip_item_row, parent, false);
        else
            view = convertView;

        // 获取行项目
        PayslipRecordData data = (PayslipRecordData) mData.get(position);

        // Each running total starts at 0.0, so an empty list shows 0.00.
        Double      salary = new Double(0.0);
        // The loops need salaryList to hold only PayslipSalaryItem elements, and so on for the
        // other lists.
        for (PayslipRecordData.PayslipSalaryItem item : data.salaryList) {
            // Unboxes each money value and adds it; items of 1000.0 and 250.0 give 1250.0.
            salary = salary + item.money;
        }

        Double      performance = new Double(0.0);
        for (PayslipRecordData.PayslipPerformanceItem item : data.performanceList) {
            // Only the item-level performance value is summed, not the sub-item amounts.
            performance = performance + item.performance;
        }

        Double      other = new Double(0.0);
        for (PayslipRecordData.PayslipOtherItem item : data.otherList) {
            // Type 0 adds; any other type subtracts, so +100 (type 0) and 30 (type 1) give 70.0.
            if (item.type == 0) {
                other = other + item.money;
            }
            else {
                other = other - item.money;
            }
        }

        // 获取图形控件
        TextView        textView_title = (TextView)view.findViewById(R.id.textView_title);
        TextView        textView_date = (TextView)view.findViewById(R.id.textView_date);
        TextView        textView_salary = (TextView)view.findViewById(R.id.textView_salary);
        TextView        textView_performance = (TextView)view.findViewById(R.id.textView_performance);
        TextView        textView_other = (TextView)view.findViewById(R.id.textView_other);
        TextView        textView_sum = (TextView)view.findViewById(R.id.textView_sum);

        textView_title.setText(data.name);
        // Re-renders appStatusTime from a seconds pattern to a minutes pattern, so 2020-01-02
        // 08:30:45 would show as 2020-01-02 08:30.
        textView_date.setText(GlobalCode.formatDate(data.appStatusTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
        textView_salary.setText(String.format("工资项：%.2f", salary));
        textView_performance.setText(String.format("绩效项：%.2f", performance));
        textView_other.setText(String.format("其他项：%.2f", other));
        // The total is the plain sum of the three figures; salary 1250, performance 1000 and other
        // 70 give 合计：2320.00.
        textView_sum.setText(String.format("合计：%.2f", (salary+performance+other)));

        return view;
    }
}
