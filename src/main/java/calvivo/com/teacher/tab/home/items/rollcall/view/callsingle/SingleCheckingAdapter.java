/*
 * Binds each roll-call record still waiting to be taken to a list row showing the student,
 * subject, level, time span, remaining and signed lesson counts, remark, and a sign-in icon or a
 * leave or make-up label. A row is enabled only when the record has no make-up schedule id and no
 * leave flag, the same rule that shows the sign-in icon. The adapter also acts as the click
 * listener for the lesson-count field: getView stores the row position as the view's tag, and
 * onClick reads it back to call showNumberDialog on CallSingleActivity. Tapping the remark opens
 * an edit dialog whose confirmed text goes to changeRemark along with the row position.
 */
package calvivo.com.teacher.tab.home.items.rollcall.view.callsingle;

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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.rollcall.controller.callsingle.CallSingleActivity;
import calvivo.com.teacher.tab.home.items.rollcall.model.callsingle.RollCallSingleCell;

/*
 * 功能：点名列表刷新
 */

public class SingleCheckingAdapter extends BaseAdapter implements
		View.OnClickListener
{
	private Context mContext;
	private LayoutInflater mInflater = null;
	public List<RollCallSingleCell> mData = null;

	public SingleCheckingAdapter(Context context, List data)
	{
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mData = data;
	}

	public int getCount()
	{
		return mData.size();
	}

	public Object getItem(int position)
	{
		return mData.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Uses the same test as the sign-in icon in getView, so only rows that show the icon can be
	 * clicked; rows showing "请假" or "已排补课" are disabled.
	 */
	@Override
    public boolean isEnabled(int position) {
		final RollCallSingleCell oneData = mData.get(position);
        if(oneData.missReAddClassTimeScheduleId == null && oneData.studentOffwork == 0){
            return true;
        }
        return false;
    }
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.listview_rollcall_single_checking
					, parent, false);
		}
		final RollCallSingleCell classItem = mData.get(position);
		
		final String studentName=classItem.studentName;// 学员名字
		String subjectName=classItem.subjectName; // 科目名字
		String subjectLevelName=classItem.subjectLevelName;; // 科目等级
		// Trims the seconds in the same way as the attended list, for example "09:00:00" becomes
		// "09:00".
		String startTime= HHmmssToHHmm(classItem.classStartTime); // 开始时间
		String endTime=HHmmssToHHmm(classItem.classEndTime); // 结束时间
		final String clockInLogRemark = classItem.clockInLogRemark; // 备注
		
		RelativeLayout relativeLayout=(RelativeLayout)convertView.findViewById(R.id.relativeLayout); 
		ImageView substituteTeacherImage=(ImageView)convertView.findViewById(R.id.imageview_substituteTeacher); // 代课老师
		TextView textView_name=(TextView)convertView.findViewById(R.id.textView_name);
		TextView textView_subject=(TextView)convertView.findViewById(R.id.textView_subject);
		TextView textView_subjectlevel=(TextView)convertView.findViewById(R.id.textView_subjectlevel);
		TextView textView_time=(TextView)convertView.findViewById(R.id.textView_time);
		TextView textView_leftCount=(TextView)convertView.findViewById(R.id.textView_leftCount); // 剩余课时
		TextView textView_clockUseLessonCount=(TextView)convertView.findViewById(R.id.textView_clockUseLessonCount); // 代签课时
		ImageView image=(ImageView)convertView.findViewById(R.id.image); // 签到
		TextView textView_leave=(TextView)convertView.findViewById(R.id.textView_leave); // 请假
		TextView textView_remark=(TextView)convertView.findViewById(R.id.textView_remark); // 备注
		
		// 代课老师
		if (classItem.substituteTeacher == 0)
		{
			substituteTeacherImage.setVisibility(View.INVISIBLE);
		}
		else
		{
			substituteTeacherImage.setVisibility(View.VISIBLE);
		}
		
		textView_name.setText(studentName);
		textView_subject.setText(subjectName);
		textView_subjectlevel.setText("("+subjectLevelName+")");
		textView_time.setText(String.format("%s-%s", startTime,endTime));
		textView_leftCount.setText(""+classItem.studentClassLeftCount); // 剩余课时数
		if(classItem.studentClassLeftCount <= 0){ // 不大于0显示红色字体
			textView_leftCount.setTextColor(0xFFFF3A64);
		}
		else
		{
			textView_leftCount.setTextColor(0xFF575757);
		}
		if(position %2==0){ // 设置背景颜色
			relativeLayout.setBackgroundColor(0xFFFFFFFF);
		}else{
			relativeLayout.setBackgroundColor(0xFFEFEFEF);
		}
		//代签课时
		textView_clockUseLessonCount.setText(""+classItem.clockUseLessonCount); //应代签课时数
		// Only when this global flag is 1 does the count become tappable; the tag carries the
		// position that onClick later casts back to an int.
		if (GlobalCode.teacherAppCanUpdateClockCount == 1)
			{
				textView_clockUseLessonCount.setOnClickListener(this);
				textView_clockUseLessonCount.setTag(position);
				textView_clockUseLessonCount.setBackgroundResource(R.drawable.schedule_radius_purplebackground);
				textView_clockUseLessonCount.setTextColor(0xFF8F7AEA);
			}
			else
			{
				textView_clockUseLessonCount.setBackgroundResource(R.drawable.schedule_radius_purplebackground_disable);
				textView_clockUseLessonCount.setTextColor(0xFFD0D0D0);
			}
		// 备注
		if(clockInLogRemark == null || clockInLogRemark.equals(""))
		{
			textView_remark.setText(null);
		}
		else
		{
			// Unlike the attended list, the remark here has no label prefix, so the text shown is
			// exactly what the edit dialog prefills.
			textView_remark.setText(""+clockInLogRemark); // 备注
		}
		//备注编辑
		textView_remark.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				onRemarkDialog(position, studentName, clockInLogRemark);
			}
		});
		
		// A scheduled make-up class takes precedence over leave: a record with a schedule id and
		// studentOffwork 1 shows "已排补课", not "请假".
		if (classItem.missReAddClassTimeScheduleId == null) // 未补排课
		{
			if (classItem.studentOffwork == 0) // 未请假显示签到图标
			{
				image.setVisibility(View.VISIBLE);
				textView_leave.setVisibility(View.INVISIBLE);
			} else
			{
				image.setVisibility(View.INVISIBLE);
				textView_leave.setVisibility(View.VISIBLE);
				textView_leave.setText("请假");
			}
		} else
		{
			image.setVisibility(View.INVISIBLE);
			textView_leave.setVisibility(View.VISIBLE);
			textView_leave.setText("已排补课");
		}
		return convertView;
	}

	// 代签课时
	@Override
	public void onClick(View v)
	{
		// The size check skips the call when the data has shrunk below the position that was
		// tagged when the row was bound.
		int position=(Integer)v.getTag();
		if (position < mData.size())
		{
			final RollCallSingleCell classItem = mData.get(position);
			CallSingleActivity callSingleActivity = (CallSingleActivity) mContext;
			callSingleActivity.showNumberDialog(position,classItem.clockUseLessonCount);
		}
	}

	/**
	 * Converts "HH:mm:ss" to "HH:mm" by parsing and re-formatting, for example "18:45:00" gives
	 * "18:45".
	 */
	private String HHmmssToHHmm(String time)
	{
		DateFormat format1 = new SimpleDateFormat("HH:mm:ss");
		Date date = null;
		try
		{
			date = format1.parse(time);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		SimpleDateFormat format2 = new SimpleDateFormat("HH:mm");
		String dateStr2 = format2.format(date);
		return dateStr2;
	}
	
	//备注弹出框
		private void onRemarkDialog(final int position, final String title,final String remark){
			// Inflated without a parent because the AlertDialog provides the container once it is
			// passed to setView.
			final View dialogView = LayoutInflater.from(mContext).inflate(R.layout.rollcall_remark_dialog, null);
			
			EditText remarkText = (EditText)dialogView.findViewById(R.id.editText);
			remarkText.setText(remark);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(title);
			builder.setView(dialogView);
			
			// A null listener means cancelling only closes the dialog and leaves the remark
			// unchanged.
			builder.setNegativeButton("取消", null);
			
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The field is read when the user confirms, so the edited text, not the
					// initial remark, is sent to changeRemark along with the row position.
					EditText remarkText = (EditText)dialogView.findViewById(R.id.editText);
					CallSingleActivity callSingleActivity = (CallSingleActivity)mContext;
					callSingleActivity.changeRemark(position, remarkText.getText().toString());
				}
				
			});
			// Because back and search are swallowed below, the dialog can only end through one of
			// its two buttons.
			builder.setCancelable(false);
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// 屏蔽返回键和搜索键
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							|| (keyCode == KeyEvent.KEYCODE_SEARCH))
						return true;
					else {
						return false; // 默认返回 false
					}
				}
			});
			builder.show();
		}
}
