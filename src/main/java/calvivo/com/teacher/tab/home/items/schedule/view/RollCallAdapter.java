/*
 * Builds the roll-call list for one scheduled lesson. It has info rows for class, main teacher,
 * room, time and assistant count, a spacer, a student title row, and student rows showing
 * remaining lessons, the lesson count to deduct and a remark. Each ScheduleRollCallCell's type
 * picks one of nine binding branches. Several rows also read the shared TransferData: its
 * classType chooses the accent colors, and assistantTeacherIds gives the assistant count. Taps on
 * a student's lesson count or remark become calls on ScheduleRollCallActivity through the stored
 * context.
 */
package calvivo.com.teacher.tab.home.items.schedule.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import code.common.other.GlobalCode;

import java.util.List;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.schedule.controller.rollcall.ScheduleRollCallActivity;
import calvivo.com.teacher.tab.home.items.schedule.model.ScheduleRollCallCell;
import calvivo.com.teacher.tab.home.items.schedule.model.TransferData;

public class RollCallAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater mInflater = null;
    public List<ScheduleRollCallCell> mData = null;

    /**
     * This lesson data is read during binding. classType 1 selects one color scheme and any other
     * value selects the second, and assistantTeacherIds supplies the assistant count.
     */
    public TransferData mTransferData;
    /**
     * Used to build dialogs and cast to ScheduleRollCallActivity in the click handlers. It must be
     * that activity, or those casts throw ClassCastException.
     */
    private Context mContext;
    public RollCallAdapter(Context context, TransferData transferData, List data){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mTransferData = transferData;
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public int getViewTypeCount() {
        // There is one view type per case in getView, so each cell's type must lie in 0..8 for
        // ListView's recycling.
        return 9;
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
    public int getItemViewType(int position) {
        return mData.get(position).type;
    }

    @Override
    public boolean isEnabled(int position) {
        // Room, class time, assistant and student title rows are always clickable. Of the other
        // types, only STUDENT2 rows can be clickable, and only when no make-up lesson is booked
        // and the student is not on leave. Course, teacher, spacer and STUDENT1 rows return false.
        // For example, a STUDENT2 cell with studentOffwork 1 falls through to false.
        ScheduleRollCallCell cell = mData.get(position);
        int type = getItemViewType(position);
        if(type != ScheduleRollCallCell.kTYPE_ROOM && type != ScheduleRollCallCell.kTYPE_CLASS_TIME && type != ScheduleRollCallCell.kTYPE_ASSISTANT && type != ScheduleRollCallCell.kTYPE_STUDENT_TITLE) {
            if (type == ScheduleRollCallCell.kTYPE_STUDENT2) {
                if (cell.missReAddClassTimeScheduleId == null && cell.studentOffwork == 0) {
                    return true;

                }
            }
        } else{
            return true;
        }

        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        int type = this.getItemViewType(position);
        ScheduleRollCallCell item = (ScheduleRollCallCell) this.getItem(position);
        switch (type){
            case ScheduleRollCallCell.kTYPE_COURSE:{
                // Each branch inflates only when convertView is null. ListView recycles within one
                // view type, so a reused row already has this branch's layout, even where two
                // types share the same layout file.
                if (convertView == null) {
                    rowView = mInflater.inflate(R.layout.listview_schedule_rollcall_row1, parent, false);
                }

                ImageView icon = (ImageView) rowView.findViewById(R.id.imageView_title);
                TextView title = (TextView) rowView.findViewById(R.id.textView_title);
                TextView content = (TextView) rowView.findViewById(R.id.textView_content);

                icon.setImageResource(R.mipmap.icon65);
                title.setText("班级名称");
                content.setText(item.courseName);
            }
            break;
            case ScheduleRollCallCell.kTYPE_TEACHER:{
                if (convertView == null) {
                    rowView = mInflater.inflate(R.layout.listview_schedule_rollcall_row1, parent, false);
                }

                ImageView icon = (ImageView) rowView.findViewById(R.id.imageView_title);
                TextView title = (TextView) rowView.findViewById(R.id.textView_title);
                TextView content = (TextView) rowView.findViewById(R.id.textView_content);

                icon.setImageResource(R.mipmap.icon10);
                title.setText("主教老师");
                content.setText(item.mainTeacherName);

            }
            break;
            case ScheduleRollCallCell.kTYPE_ROOM:{
                if (convertView == null) {
                    rowView = mInflater.inflate(R.layout.listview_schedule_rollcall_row2, parent, false);
                }

                ImageView icon = (ImageView) rowView.findViewById(R.id.imageView_title);
                TextView title = (TextView) rowView.findViewById(R.id.textView_title);
                TextView content = (TextView) rowView.findViewById(R.id.textView_content);

                icon.setImageResource(R.mipmap.icon14);
                title.setText("上课教室");
                content.setText(item.roomName);
                // classType 1 uses one accent color and anything else uses the other; the class
                // time and assistant rows repeat the same test.
                if (mTransferData.classType == 1){
                    content.setTextColor(0xFF8F7AEA);
                }else {
                    content.setTextColor(0xFF52AF00);
                }
            }
            break;
            case ScheduleRollCallCell.kTYPE_CLASS_TIME:{
                if (convertView == null) {
                    rowView = mInflater.inflate(R.layout.listview_schedule_rollcall_classtime_row, parent, false);
                }

                TextView dateText = (TextView) rowView.findViewById(R.id.textView_date);
                TextView weekText = (TextView) rowView.findViewById(R.id.textView_week);
                TextView timeText = (TextView) rowView.findViewById(R.id.textView_time);

                dateText.setText(item.date);
                // The default is Sunday. Week values 1 to 6 map to Monday through Saturday, and
                // any other value, including 0 or 7, shows Sunday.
                String week = "星期日";
                switch (item.week){
                    case 1:
                        week = "星期一";
                        break;
                    case 2:
                        week = "星期二";
                        break;
                    case 3:
                        week = "星期三";
                        break;
                    case 4:
                        week = "星期四";
                        break;
                    case 5:
                        week = "星期五";
                        break;
                    case 6:
                        week = "星期六";
                        break;
                }
                weekText.setText(week);
                timeText.setText(item.time);
                if (mTransferData.classType == 1){
                    timeText.setTextColor(0xFF8F7AEA);
                    timeText.setBackgroundResource(R.drawable.schedule_radius_purplebackground);
                }else {
                    timeText.setTextColor(0xFF52AF00);
                    timeText.setBackgroundResource(R.drawable.schedule_radius_purplebackground_class);
                }
            }
            break;
            case ScheduleRollCallCell.kTYPE_ASSISTANT:{
                if (convertView == null) {
                    rowView = mInflater.inflate(R.layout.listview_schedule_rollcall_row2, parent, false);
                }

                ImageView icon = (ImageView) rowView.findViewById(R.id.imageView_title);
                TextView title = (TextView) rowView.findViewById(R.id.textView_title);
                TextView content = (TextView) rowView.findViewById(R.id.textView_content);

                icon.setImageResource(R.mipmap.icon69);
                title.setText("助教老师");
                // Shows the number of assistant ids followed by a counter word; for example, three
                // ids give "3位". A null list shows "0位".
                if (mTransferData.assistantTeacherIds != null) {
                    content.setText(mTransferData.assistantTeacherIds.size() + "位");
                }else{
                    content.setText("0位");
                }
                if (mTransferData.classType == 1){
                    content.setTextColor(0xFF8F7AEA);
                }else {
                    content.setTextColor(0xFF52AF00);
                }
            }
            break;
            case ScheduleRollCallCell.kTYPE_SPACE:{
                if (convertView == null) {
                    rowView = mInflater.inflate(R.layout.listview_scheduleinfo_space_row, parent, false);
                }
            }
            break;
            case ScheduleRollCallCell.kTYPE_STUDENT_TITLE:{
                if (convertView == null) {
                    rowView = mInflater.inflate(R.layout.listview_schedule_rollcall_title_row, parent, false);
                }

                ImageView selectImage = (ImageView) rowView.findViewById(R.id.image_select);
                // The image's selected state copies the cell's isSelected flag. It is set both
                // ways because a recycled row may still hold the previous state.
                if (item.isSelected){
                    selectImage.setSelected(true);
                }else{
                    selectImage.setSelected(false);
                }
            }
            break;
            case ScheduleRollCallCell.kTYPE_STUDENT1:{
                if (convertView == null) {
                    rowView = mInflater.inflate(R.layout.listview_rollcall_group_checking, parent, false);
                }

                final String studentName = item.studentName;
                final String lockInLogRemark = item.clockInLogRemark;
                FrameLayout frameLayout = (FrameLayout) rowView.findViewById(R.id.frameLayout_icon);
                TextView nameText = (TextView) rowView.findViewById(R.id.textView_name);
                TextView leftCountText = (TextView) rowView.findViewById(R.id.textView_leftCount);
                TextView userLessonCountText = (TextView) rowView.findViewById(R.id.textView_clockUseLessonCount);
                ImageView image = (ImageView) rowView.findViewById(R.id.image);

                TextView leaveText = (TextView) rowView.findViewById(R.id.textView_leave);

                final RelativeLayout remarkLayout = (RelativeLayout)rowView.findViewById(R.id.relativeLayout_remark);
                final TextView remarkText = (TextView) rowView.findViewById(R.id.textView_remark);

                // Rows that still await attendance hide the icon frame and the image, and are
                // labelled 未考勤 at the end of the branch.
                frameLayout.setVisibility(View.INVISIBLE);
                image.setVisibility(View.INVISIBLE);
                nameText.setText(item.studentName);

                leftCountText.setText("" + item.leftCount);
                // A remaining count of zero or below, such as 0 or -1, is drawn in a separate
                // color; positive counts use the normal color.
                if (item.leftCount <= 0){
                    leftCountText.setTextColor(0xFFFF3A64);
                }else{
                    leftCountText.setTextColor(0xFF575757);
                }

                userLessonCountText.setText("" + item.clockUseLessonCount);
                // Only when the global flag is 1 does the count field get this adapter as its
                // click listener and its position as tag. onClick reads that tag back to find the
                // cell.
                if (GlobalCode.teacherAppCanUpdateClockCount == 1){
                    userLessonCountText.setOnClickListener(this);
                    userLessonCountText.setTag(position);
                    userLessonCountText.setBackgroundResource(R.drawable.schedule_radius_purplebackground);
                    userLessonCountText.setTextColor(0xFF8F7AEA);
                }else {
                    userLessonCountText.setBackgroundResource(R.drawable.schedule_radius_purplebackground_disable);
                    userLessonCountText.setTextColor(0xFFD0D0D0);
                }
                remarkText.setTextColor(0xFF8F7AEA);
                if (item.clockInLogRemark != null && !item.clockInLogRemark.equals("")){
                    remarkText.setText(""+item.clockInLogRemark);
                }else{
                    remarkText.setText(null);
                }
                // The listener captures position, name and remark when the row is bound, so the
                // dialog opens with the remark as it was at that moment.
                remarkText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRemarkDialog(position, studentName, lockInLogRemark);
                    }
                });

                remarkLayout.setBackgroundResource(R.drawable.rollcall_remark_corner_single);
                leaveText.setText("未考勤");
            }
            break;
            case ScheduleRollCallCell.kTYPE_STUDENT2:{
                if (convertView == null) {
                    rowView = mInflater.inflate(R.layout.listview_rollcall_group_checking, parent, false);
                }

                final String studentName = item.studentName;
                final String lockInLogRemark = item.clockInLogRemark;
                RelativeLayout mainLayout = (RelativeLayout) rowView.findViewById(R.id.relativeLayout);
                ImageView insertImage = (ImageView) rowView.findViewById(R.id.imageview_insert);
                ImageView repairImage = (ImageView) rowView.findViewById(R.id.imageview_repair);
                TextView nameText = (TextView) rowView.findViewById(R.id.textView_name);
                TextView leftCountText = (TextView) rowView.findViewById(R.id.textView_leftCount);
                TextView userLessonCountText = (TextView) rowView.findViewById(R.id.textView_clockUseLessonCount);
                ImageView image = (ImageView) rowView.findViewById(R.id.image);

                TextView leaveText = (TextView) rowView.findViewById(R.id.textView_leave);

                final RelativeLayout remarkLayout = (RelativeLayout)rowView.findViewById(R.id.relativeLayout_remark);
                final TextView remarkText = (TextView) rowView.findViewById(R.id.textView_remark);

                // Rows alternate backgrounds by position parity: even positions get one color and
                // odd positions the other, so positions 4 and 5 differ.
                if (position % 2 == 0){
                    mainLayout.setBackgroundColor(0xFFFFFFFF);
                }else {
                    mainLayout.setBackgroundColor(0xFFEFEFEF);
                }

                // Both badges are hidden before the test so a recycled row drops an old badge.
                // classTimeScheduleTmp 1 or 3 shows the insert badge, 2 shows the repair badge,
                // and any other value shows neither.
                insertImage.setVisibility(View.INVISIBLE);
                repairImage.setVisibility(View.INVISIBLE);
                if (item.classTimeScheduleTmp == 1 || item.classTimeScheduleTmp == 3){
                    insertImage.setVisibility(View.VISIBLE);
                }else if (item.classTimeScheduleTmp == 2){
                    repairImage.setVisibility(View.VISIBLE);
                }
                nameText.setText(item.studentName);

                leftCountText.setText("" + item.leftCount);
                if (item.leftCount <= 0){
                    leftCountText.setTextColor(0xFFFF3A64);
                }else{
                    leftCountText.setTextColor(0xFF575757);
                }

                userLessonCountText.setText("" + item.clockUseLessonCount);
                if (GlobalCode.teacherAppCanUpdateClockCount == 1){
                    userLessonCountText.setOnClickListener(this);
                    userLessonCountText.setTag(position);
                    userLessonCountText.setBackgroundResource(R.drawable.schedule_radius_purplebackground_class);
                    userLessonCountText.setTextColor(0xFF52AF00);
                }else {
                    userLessonCountText.setBackgroundResource(R.drawable.schedule_radius_purplebackground_disable);
                    userLessonCountText.setTextColor(0xFFD0D0D0);
                }
                if (lockInLogRemark != null && !lockInLogRemark.equals("")){
                    remarkText.setText(""+lockInLogRemark);
                }else{
                    remarkText.setText(null);
                }
                remarkText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRemarkDialog(position, studentName, lockInLogRemark);
                    }
                });
                // This follows the same rule as isEnabled: only a row with no make-up booked and
                // studentOffwork 0 stays active, with the image shown. A booked make-up or a leave
                // instead disables the remark area, hides the image and shows a label: 请假 for
                // leave, or 已排补课 for a booked make-up.
                if (item.missReAddClassTimeScheduleId == null){
                    if (item.studentOffwork == 0){
                        remarkLayout.setBackgroundResource(R.drawable.rollcall_remark_corner_group);
                        image.setVisibility(View.VISIBLE);
                        leaveText.setVisibility(View.INVISIBLE);
                    }else {
                        remarkLayout.setBackgroundResource(R.drawable.rollcall_remark_corner_disabled);
                        userLessonCountText.setBackgroundResource(R.drawable.schedule_radius_purplebackground_disable);
                        image.setVisibility(View.INVISIBLE);
                        leaveText.setVisibility(View.VISIBLE);
                        leaveText.setText("请假");
                        // The listeners set above are removed here, after being attached. Doing
                        // this before they are set would leave a leave or make-up row still
                        // tappable.
                        userLessonCountText.setOnClickListener(null);
                        remarkText.setOnClickListener(null);
                    }
                }else{
                    remarkLayout.setBackgroundResource(R.drawable.rollcall_remark_corner_disabled);
                    userLessonCountText.setBackgroundResource(R.drawable.schedule_radius_purplebackground_disable);
                    image.setVisibility(View.INVISIBLE);
                    leaveText.setVisibility(View.VISIBLE);
                    leaveText.setText("已排补课");
                    userLessonCountText.setOnClickListener(null);
                    remarkText.setOnClickListener(null);
                }
                if(item.isSelected){
                    // The selected state of the whole row follows the cell's isSelected flag.
                    mainLayout.setSelected(true);
                }else{
                    mainLayout.setSelected(false);
                }
            }
            break;
        }
        return rowView;
    }

    @Override
    public void onClick(View v){
        // The tag is the list position stored in getView. The size check drops taps on a position
        // that no longer exists because the list shrank after binding.
        int position = (Integer)v.getTag();

        if (position < mData.size()){
            //update rollcall number
            ScheduleRollCallCell cell = mData.get(position);
            ((ScheduleRollCallActivity)mContext).showNumberDialog(position, cell.clockUseLessonCount);
        }
    }

    /**
     * Shows a dialog titled with the student's name, with an editor prefilled with the given
     * remark. Only the confirm button passes the position and edited text to changeRemark; cancel
     * just closes the dialog.
     */
    private void onRemarkDialog(final int position, String studentName, String remark){
        final View dialogView= LayoutInflater.from(mContext).inflate(R.layout.rollcall_remark_dialog, null);
        EditText editText = (EditText) dialogView.findViewById(R.id.editText);
        editText.setText(remark);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(studentName);
        builder.setView(dialogView);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The field is read again when confirm is pressed, so the text as edited is sent
                // rather than the remark passed in.
                EditText editText = (EditText) dialogView.findViewById(R.id.editText);
                ((ScheduleRollCallActivity)mContext).changeRemark(position, editText.getText().toString());
            }
        });
        //不想让hide the dialog
        builder.setCancelable(false);
        // Together with setCancelable(false), this key listener means only the two buttons can
        // close the dialog.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back and search keys.
                if (KeyEvent.KEYCODE_BACK == keyCode || KeyEvent.KEYCODE_SEARCH == keyCode){
                    return true;
                }
                return false;
            }
        });
        //显示对话框
        builder.show();
    }
}
