/*
 * ListView adapter for group-class students still being checked in. Each row shows the name,
 * remaining lessons, insert or makeup icon, the lesson count to deduct and a remark, plus a status
 * column. Rows are enabled only for students with no scheduled makeup and no leave, matching the
 * status column. Tapping the count (when GlobalCode.teacherAppCanUpdateClockCount is 1) calls
 * CallGroupActivity.showNumberDialog. Tapping the remark opens a dialog whose confirm calls
 * CallGroupActivity.changeRemark, both with the row position. The context must be a
 * CallGroupActivity.
 */
package calvivo.com.teacher.tab.home.items.rollcall.view.callgroup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import code.common.other.GlobalCode;

import java.util.List;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.rollcall.controller.callgroup.CallGroupActivity;
import calvivo.com.teacher.tab.home.items.rollcall.model.callgroup.RollCallGroupCell;

public class GroupCheckingAdapter extends BaseAdapter implements View.OnClickListener {

    private LayoutInflater mInflater = null;

    private Context mContext;

    public List<RollCallGroupCell> mData = null;


    /**
     * The raw List is stored as List<RollCallGroupCell>, so elements must be RollCallGroupCell.
     * The list itself is kept, not a copy, so positions passed back to the activity index that
     * same list.
     */
    public GroupCheckingAdapter(Context context, List data) {

        mContext = context;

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

    /**
     * Enabled only when both conditions hold: a student with studentOffwork 1, or with any makeup
     * schedule id, is not selectable.
     */
    @Override
    public boolean isEnabled(int position){

        RollCallGroupCell cell = mData.get(position);

        if( cell.missReAddClassTimeScheduleId == null && cell.studentOffwork == 0){
            return true;
        }else {
            return false;
        }
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;

        // Reuses a recycled row when available; every state below is therefore set again on each
        // bind.
        if(convertView == null){
            view = mInflater.inflate(R.layout.listview_rollcall_group_checking, parent, false);
        }
        else{
            view = convertView;
        }
        RollCallGroupCell cell = mData.get(position);
        final String name = cell.studentName;
        final String remark = cell.clockInLogRemark;

        RelativeLayout rowLayout = (RelativeLayout)view.findViewById(R.id.relativeLayout);
        ImageView image_insert = (ImageView)view.findViewById(R.id.imageview_insert);
        ImageView image_repair = (ImageView)view.findViewById(R.id.imageview_repair);

        TextView textView_name = (TextView)view.findViewById(R.id.textView_name);
        TextView textView_leftCount = (TextView)view.findViewById(R.id.textView_leftCount);
        final TextView textView_clockUseLessonCount = (TextView)view.findViewById(R.id.textView_clockUseLessonCount);
        final ImageView imageView = (ImageView)view.findViewById(R.id.image);
        final TextView textView_leave = (TextView)view.findViewById(R.id.textView_leave);
        final TextView textView_remark = (TextView)view.findViewById(R.id.textView_remark);

        // Resets both icons before choosing one, because recycled rows may have one visible.
        image_insert.setVisibility(View.INVISIBLE);
        image_repair.setVisibility(View.INVISIBLE);

        // 临时排课标记：1、3 显示插课图标，2 显示补课图标
        if(cell.classTimeScheduleTmp == 1 || cell.classTimeScheduleTmp == 3){
            image_insert.setVisibility(View.VISIBLE);
        }else if(cell.classTimeScheduleTmp == 2){
            image_repair.setVisibility(View.VISIBLE);
        }

        textView_name.setText(cell.studentName);
        // Concatenating with "" passes a String; setText(int) would look the number up as a
        // resource id.
        textView_leftCount.setText(""+cell.leftCount);
        if(cell.leftCount <= 0){
            textView_leftCount.setTextColor(0xffff3a64);
        }else{
            textView_leftCount.setTextColor(0xff575757);
        }

        // Even positions white, odd light grey; for example, position 2 is white and position 5
        // grey.
        if(position%2 == 0){
            rowLayout.setBackgroundColor(0xffffffff);
        }else{
            rowLayout.setBackgroundColor(0xffefefef);
        }

        // The int is again turned into a String before setText.
        textView_clockUseLessonCount.setText(cell.clockUseLessonCount+"");

        // Only the value 1 makes the count tappable, with a green style; any other value shows the
        // disabled background and grey text.
        if(GlobalCode.teacherAppCanUpdateClockCount == 1){
            textView_clockUseLessonCount.setOnClickListener(this);
            // The tag holds the row position that onClick reads back to find the cell.
            textView_clockUseLessonCount.setTag(position);
            textView_clockUseLessonCount.setBackgroundResource(R.drawable.schedule_radius_purplebackground_class);
            textView_clockUseLessonCount.setTextColor(0xff52af00);
        }else{
            textView_clockUseLessonCount.setBackgroundResource(R.drawable.schedule_radius_purplebackground_disable);
            textView_clockUseLessonCount.setTextColor(0xffd0d0d0);
        }

        // A null or empty remark clears the text, so a recycled row does not show another
        // student's remark.
        if(remark !=null && !remark.equals("") ){
            textView_remark.setText(remark+"");
        }else{
            textView_remark.setText(null);
        }

        // A new listener is set on each bind, capturing this row's position, name and remark, so
        // the dialog always opens for the row currently shown.
        textView_remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRemarkDialog(position,name,remark);
            }
        });

        // A makeup schedule id takes priority and shows 已排补课 whatever studentOffwork is. Without
        // one, studentOffwork 0 shows the image, and any other value shows 请假.
        if(cell.missReAddClassTimeScheduleId == null){
            if(cell.studentOffwork == 0){
                imageView.setVisibility(View.VISIBLE);
                textView_leave.setVisibility(View.INVISIBLE);
            }else{
                imageView.setVisibility(View.INVISIBLE);
                textView_leave.setVisibility(View.VISIBLE);
                textView_leave.setText("请假");
            }
        }else{
            imageView.setVisibility(View.INVISIBLE);
            textView_leave.setVisibility(View.VISIBLE);
            textView_leave.setText("已排补课");
        }

        return view;
    }


    /**
     * Registered only on the lesson-count view. The bounds check skips a tag that points past the
     * end of the list, for example if the list shrank after the row was bound. It then passes the
     * cell's current count to the activity.
     */
    @Override
    public void onClick(View v) {

        Integer position = (Integer)v.getTag();

        if(position < mData.size()){

            RollCallGroupCell cell = mData.get(position);

            ((CallGroupActivity)mContext).showNumberDialog(position,cell.clockUseLessonCount);

        }
    }
    /**
     * Shows a dialog titled with the student's name, its editor prefilled with the remark. 确定
     * sends the edited text and row position to changeRemark; 取消 just closes it.
     */
    private void onRemarkDialog(final int position, final String title,String remark){

        final View view = LayoutInflater.from(mContext).inflate(R.layout.rollcall_remark_dialog, null);

        EditText editText = (EditText) view.findViewById(R.id.editText);

        editText.setText(remark);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle(title);
        builder.setView(view);

        builder.setNegativeButton("取消", null);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Looks the editor up again from the captured view, because the earlier local is
                // not final.
                EditText editText = (EditText)view.findViewById(R.id.editText);
                ((CallGroupActivity)mContext).changeRemark(position,editText.getText().toString());
            }
        });

        // Together with the key listener, which consumes back and search by returning true, this
        // makes the buttons the only way to close the dialog.
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }else {
                    return false;
                }
            }
        });

        builder.show();
    }


}
