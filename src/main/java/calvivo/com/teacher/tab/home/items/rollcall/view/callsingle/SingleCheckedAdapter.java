/*
 * Binds each roll-call record that has already been taken to a list row showing the student,
 * subject, level, an HH:mm time span, the remaining lesson count, attendance status and remark.
 * Rows cannot be selected as list items, so the only interaction is through two buttons per row.
 * Each button opens a confirmation dialog that back and search cannot dismiss; on confirm it casts
 * the adapter's context to CallSingleActivity and calls cancel or sendLeaveMsg. The end-of-class
 * notice button appears only for attended records whose clockInLogId and studentId pair is not yet
 * listed in mSentLeaveMsgArr.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.rollcall.controller.callsingle.CallSingleActivity;
import calvivo.com.teacher.tab.home.items.rollcall.model.callsingle.RollCallSingleCell;

/*
 * 功能：点名列表刷新
 */

public class SingleCheckedAdapter extends BaseAdapter
{
	private LayoutInflater mInflater = null;
	private Context mContext = null;
	/**
	 * The list is stored as passed in, not copied, so changes the caller makes to it appear after
	 * the list rebinds.
	 */
	public List<RollCallSingleCell> mData = null;
	/**
	 * Each element must be a Map whose "clockInLogId" and "studentId" values are numeric strings;
	 * getView matches them against each record to hide the notice button.
	 */
	public List mSentLeaveMsgArr;


	public SingleCheckedAdapter(Context context, List data, List leaveMsgDataTempArr)
	{
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mData = data;
		this.mSentLeaveMsgArr = leaveMsgDataTempArr;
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
	 * Returning false for every position makes rows unclickable as items, while the buttons inside
	 * them still receive their own clicks.
	 */
	@Override
    public boolean isEnabled(int position) {
		return false;
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Rows are recycled, so convertView may still show another record; every view below is set
		// on both branches of each test so that no stale text, colour or visibility remains.
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.listview_rollcall_single_checked
					, parent, false);
		}
		final RollCallSingleCell classItem = mData.get(position);

		final String studentName=classItem.studentName;// 学员名字
		String subjectName=classItem.subjectName; // 科目名字
		String subjectLevelName=classItem.subjectLevelName;; // 科目等级
		// For example, a start time of "08:30:00" is shown as "08:30".
		String startTime= HHmmssToHHmm(classItem.classStartTime); // 开始时间
		String endTime=HHmmssToHHmm(classItem.classEndTime); // 结束时间
		String clockInLogRemark = classItem.clockInLogRemark; // 备注
		
		
		RelativeLayout relativeLayout=(RelativeLayout)convertView.findViewById(R.id.relativeLayout); 
		ImageView substituteTeacherImage=(ImageView)convertView.findViewById(R.id.imageview_substituteTeacher); // 代课老师
		TextView textView_name=(TextView)convertView.findViewById(R.id.textView_name);
		TextView textView_subject=(TextView)convertView.findViewById(R.id.textView_subject);
		TextView textView_subjectlevel=(TextView)convertView.findViewById(R.id.textView_subjectlevel);
		TextView textView_time=(TextView)convertView.findViewById(R.id.textView_time);
		TextView textView_leftCount=(TextView)convertView.findViewById(R.id.textView_leftCount); // 剩余课时
		TextView textView_clockInType=(TextView)convertView.findViewById(R.id.textView_clockInType); // 已考勤或旷课
		Button button_Cancel=(Button)convertView.findViewById(R.id.button_Cancel); // 取消点名按钮
		Button button_SendLeaveMsg=(Button)convertView.findViewById(R.id.button_SendLeaveMsg); // 下课通知按钮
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
		// 剩余课时
		textView_leftCount.setText(""+classItem.studentClassLeftCount); // 剩余课时数
		if(classItem.studentClassLeftCount <= 0){ // 不大于0显示红色字体
			textView_leftCount.setTextColor(0xFFFF3A64);
		}
		else
		{
			textView_leftCount.setTextColor(0xFF575757);
		}
		// 备注
		if(clockInLogRemark == null || clockInLogRemark.equals(""))
		{
			textView_remark.setText(null);
		}
		else
		{
			textView_remark.setText("备注："+clockInLogRemark); // 备注
		}

		// 设置背景颜色
		if(position %2==0){
			relativeLayout.setBackgroundColor(0xFFFFFFFF);
		}else{
			relativeLayout.setBackgroundColor(0xFFEFEFEF);
		}
			
		if(classItem.clockInType==0 ){ // 0为已考勤 其他为旷课
			textView_clockInType.setText("已考勤");
			textView_clockInType.setTextColor(0xFF575757);
		}else {
			textView_clockInType.setText("旷课");
			textView_clockInType.setTextColor(0xFFFF3A64);
		}
		
		//取消点名按钮
		button_Cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickCancel(classItem);
			}
		});

	
		
		if(classItem.clockInType==0 ){ // 已考勤的才显示
			boolean isSent=false;
			// Linear scan that needs both ids to match: an entry with clockInLogId "12" and
			// studentId "7" hides the button only for the record carrying both of those values.
			for (int i = 0; i < mSentLeaveMsgArr.size(); i++) {
				Map dic=(Map)mSentLeaveMsgArr.get(i);
				String clockInLogIdStr=(String) dic.get("clockInLogId");
				long clockInLogId = Long.parseLong(clockInLogIdStr);
				String studentIdStr=(String) dic.get("studentId");
				long studentId = Long.parseLong(studentIdStr);
				if (classItem.clockInLogId == clockInLogId && classItem.studentId == studentId) {
					isSent=true;
					break;
				}
			}
			if (isSent==false) {
				//下课提醒
				button_SendLeaveMsg.setVisibility(View.VISIBLE);
				button_SendLeaveMsg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						clickSendLeaveMsg(classItem);
					}
				});
			}
			else{
				button_SendLeaveMsg.setVisibility(View.GONE);
			}
		}
		else
		{
			button_SendLeaveMsg.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Parses a "HH:mm:ss" string and re-formats it without seconds, for example "14:05:30" becomes
	 * "14:05".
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

	// 取消点名
	private void clickCancel(final RollCallSingleCell classItem){
		// Only the positive button acts: it passes the record's clockInLogId to
		// CallSingleActivity.cancel, so mContext must be that activity for the cast to succeed.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("确认撤销点名？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CallSingleActivity callSingleActivity = (CallSingleActivity) mContext;
				callSingleActivity.cancel(classItem.clockInLogId);
			}
		});
		// Together with the key listener, which consumes back and search, this leaves the two
		// buttons as the only way to close the dialog.
		builder.setCancelable(false);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						|| (keyCode == KeyEvent.KEYCODE_SEARCH))
					return true;
				else {
					return false;
				}
			}
		});
		builder.show();
	}

	// 下课通知
	private void clickSendLeaveMsg(final RollCallSingleCell classItem){
		// Follows the same dialog pattern as clickCancel, but the confirm button hands the whole
		// record to sendLeaveMsg. The button is hidden at a later bind only if a matching entry
		// then appears in mSentLeaveMsgArr.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("确认发送下课通知？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// 下课通知
				CallSingleActivity callSingleActivity = (CallSingleActivity) mContext;
				callSingleActivity.sendLeaveMsg(classItem);
			}
		});
		builder.setCancelable(false);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener()
		{

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event)
			{
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						|| (keyCode == KeyEvent.KEYCODE_SEARCH))
					return true;
				else
				{
					return false;
				}
			}
		});
		builder.show();
	}
}
