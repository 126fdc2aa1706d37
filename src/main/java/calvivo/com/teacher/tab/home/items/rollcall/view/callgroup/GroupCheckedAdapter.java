/*
 * ListView adapter for group-class students whose attendance is already recorded. Each row shows
 * the name, remaining lessons, an insert or makeup icon, the remark and 已考勤 or 旷课, with
 * alternating row colours. Rows are never selectable; the only action is each row's cancel button,
 * whose tag carries the clock-in log id that onClick hands to CallGroupActivity.cancel. The
 * context must therefore be a CallGroupActivity.
 */
package calvivo.com.teacher.tab.home.items.rollcall.view.callgroup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.rollcall.controller.callgroup.CallGroupActivity;
import calvivo.com.teacher.tab.home.items.rollcall.model.callgroup.RollCallGroupCell;

public class GroupCheckedAdapter extends BaseAdapter implements View.OnClickListener{

    private LayoutInflater mInflater = null;

    private Context mContext = null;

    public List<RollCallGroupCell> mData = null;

    /**
     * The raw List is stored as List<RollCallGroupCell>, so every element must be a
     * RollCallGroupCell or getView fails with a ClassCastException. The caller's list is kept, not
     * copied.
     */
    public GroupCheckedAdapter(Context context, List data) {

        mInflater = LayoutInflater.from(context);
        mContext = context;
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

    /**
     * Every row is disabled, so tapping a row does nothing; only the cancel button inside it
     * reacts.
     */
    @Override
    public boolean isEnabled(int position){

        return  false;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;

        // Reuses a recycled row when available, which is why every visual state below is reset on
        // each bind.
        if(convertView == null){
            view = mInflater.inflate(R.layout.listview_rollcall_group_checked, parent, false);
        }
        else{
            view = convertView;
        }
        RollCallGroupCell cell = mData.get(position);
        final String remark = cell.clockInLogRemark;
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
        ImageView image_insert = (ImageView)view.findViewById(R.id.imageview_insert);
        ImageView image_repair = (ImageView)view.findViewById(R.id.imageview_repair);
        TextView textView_name = (TextView)view.findViewById(R.id.textView_name);
        TextView textView_leftCount = (TextView)view.findViewById(R.id.textView_leftCount);
        TextView textView_clockInType = (TextView)view.findViewById(R.id.textView_clockInType);
        Button button_Cancel = (Button)view.findViewById(R.id.button_Cancel);
        final TextView textView_remark = (TextView)view.findViewById(R.id.textView_remark);

        // Hides both icons first, so a recycled row that showed one does not keep it.
        image_insert.setVisibility(View.INVISIBLE);
        image_repair.setVisibility(View.INVISIBLE);

        // 临时排课标记：1、3 显示插课图标，2 显示补课图标
        if(cell.classTimeScheduleTmp == 1 || cell.classTimeScheduleTmp == 3){
            image_insert.setVisibility(View.VISIBLE);
        }else if(cell.classTimeScheduleTmp == 2){
            image_repair.setVisibility(View.VISIBLE);
        }

        textView_name.setText(cell.studentName);
        // Concatenating with "" passes a String; setText(int) would treat the count as a resource
        // id.
        textView_leftCount.setText(""+cell.leftCount);
        // Zero or negative remaining lessons turn red (0xffff3a64); for example, a leftCount of 0
        // is red and 1 is grey.
        if(cell.leftCount <= 0){
            textView_leftCount.setTextColor(0xffff3a64);
        }else{
            textView_leftCount.setTextColor(0xff575757);
        }

        // Null or empty remarks clear the text, so a recycled row does not show the previous
        // student's remark.
        if( remark !=null && !remark.equals("") ){
            textView_remark.setText("备注："+remark);
        }else {
            textView_remark.setText(null);
        }

        // Zebra striping: even positions are white, odd positions light grey; position 3 gives
        // 0xffefefef.
        if(position%2 == 0){
            layout.setBackgroundColor(0xffffffff);
        }else{
            layout.setBackgroundColor(0xffefefef);
        }

        // Only clockInType 0 counts as attended; any other value shows 旷课 in red.
        if (cell.clockInType == 0){
            textView_clockInType.setText("已考勤");
            textView_clockInType.setTextColor(0xff575757);
        }else {
            textView_clockInType.setText("旷课");
            textView_clockInType.setTextColor(0xffff3a64);
        }

        // The log id is boxed into the tag and read back as an Integer in onClick.
        button_Cancel.setTag(cell.clockInLogId);
        button_Cancel.setOnClickListener(this); // 注册取消按钮点击事件

        return view;
    }

    @Override
    public void onClick(View v) {

        // Only button clicks are handled, since the cancel button is the only view registered with
        // this listener.
        if(v instanceof Button){
            Integer  clockInLogId = (Integer)v.getTag();
            ((CallGroupActivity)mContext).cancel(clockInLogId);
        }
    }
}
