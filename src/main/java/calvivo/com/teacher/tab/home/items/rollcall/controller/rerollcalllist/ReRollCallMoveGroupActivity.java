/*
 * Lets a teacher move one scheduled class to a new date and start time, keeping the class's
 * original length, and sends the change to the server. The class record arrives in the launching
 * intent and fills three text views. Date and time pickers write their choices back into those
 * views, and onSubmit reads them to build a POST request. The reply handler either returns to the
 * checking screen with the new schedule id and times, or asks about a conflict and resubmits with
 * ignoreConflict set.
 */
package calvivo.com.teacher.tab.home.items.rollcall.controller.rerollcalllist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.rollcall.model.rerollcall.ReRollCallGroupCell;
import calvivo.com.teacher.tab.home.items.schedule.controller.add.TimeNumberDialog;

public class ReRollCallMoveGroupActivity extends MyAppCompatActivity implements View.OnClickListener, ReRollCallFilterDialog.onCallBack, TimeNumberDialog.TimeNumberDialogCallBack
{
    /**
     * Class record received from the launching intent; its ids are sent unchanged and its original
     * start and end times give the class length kept by the move.
     */
    private ReRollCallGroupCell mReceive;
    private ReRollCallFilterDialog mDateDialog;
    private TimeNumberDialog mTimeNumberDialog;
    private ProgressDialog mProgressDialog;
    private TextView mTextViewClassName;
    private TextView mTextViewDate;
    private TextView mTextViewTime;
    /**
     * Single request object for the move, so onStringFinishLoading can tell its replies apart and
     * onDestroy can cancel it.
     */
    private MyHttpRequest mHttpRequestMoveClass;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rerollcall_group_move);
        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);
        mNavigationBarTitle.setText("调课");
        super.setNavigationBarColor(0xFF52AF00);
        mNavigationBarRight.setImageResource(R.mipmap.determine_icon_n);
        mNavigationBarRight.setVisibility(View.VISIBLE);

        mTextViewClassName = findViewById(R.id.textView_classname);
        mTextViewDate = findViewById(R.id.textView_date);
        mTextViewTime = findViewById(R.id.textView_time);

        mTextViewDate.setOnClickListener(this);
        mTextViewTime.setOnClickListener(this);

        // Must be read before the text views are filled below; without the "TransferData" extra,
        // mReceive stays null and the setText calls fail.
        mReceive = (ReRollCallGroupCell)getIntent().getSerializableExtra("TransferData");

        mTimeNumberDialog = new TimeNumberDialog();
        mTimeNumberDialog.setCallBack(this);
        mDateDialog = new ReRollCallFilterDialog();
        mDateDialog.setCallBack(this);

        mTextViewClassName.setText(mReceive.className);
        mTextViewDate.setText(mReceive.startTime);
        mTextViewTime.setText(mReceive.classStartTime);

        mHttpRequestMoveClass = new MyHttpRequest(this);
        mHttpRequestMoveClass.mRequestMethod = "POST";

        mProgressDialog = GlobalCode.newProgressDialog(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        GlobalCode.print("~ ReRollCallMoveGroupActivity onDestroy");
        // Cancels any pending move so no reply is handled after the activity is gone.
        mHttpRequestMoveClass.requestCancel();
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    @Override
    public void goBack()
    {
        // Returns to the existing checking screen by bringing it to the front, after marking this
        // screen's result as cancelled.
        Intent intent = new Intent(this, ReRollCallCheckingGroupActivity.class);
        setResult(Activity.RESULT_CANCELED);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    public void navigationBarRight()
    {
        // The first submit never ignores conflicts; only the conflict dialog in parserMove
        // resubmits with true.
        onSubmit(false);
    }

    @Override
    public void onClick(View v)
    {
        if (v.equals(mTextViewDate))
        {
            // The tag check stops a second date dialog from opening on repeated taps while one is
            // showing.
            if (getSupportFragmentManager().findFragmentByTag("StartDateDialog") == null)
            {
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                dateFormatter.setTimeZone(TimeZone.getDefault());

                Date date = null;
                try
                {
                    date = dateFormatter.parse(mTextViewDate.getText().toString());
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }

                // If the shown text is not in yyyy-MM-dd form, parsing leaves date null and no
                // picker opens.
                if (date != null)
                {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    int year, month, day;
                    year = calendar.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based, so January reaches setDate as 0.
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DATE);

                    FragmentManager fm = getSupportFragmentManager();
                    mDateDialog.setDate("上课时间", year, month, day);
                    calendar.setTime(new Date());
                    calendar.add(Calendar.DATE, 0);
                    // The picker's upper bound is the current moment, taken from a fresh Date.
                    mDateDialog.setMaxDate(calendar.getTime().getTime());
                    mDateDialog.showNow(fm, "StartDateDialog");
                }
            }
        }
        else if (v.equals(mTextViewTime))
        {
            if (getSupportFragmentManager().findFragmentByTag("timeDialog") == null)
            {
                FragmentManager fm = getSupportFragmentManager();
                // Assumes the view holds "HH:mm"; the two parts become the dialog's starting hour
                // and minute.
                String[] timeString = mTextViewTime.getText().toString().split(":");

                mTimeNumberDialog.setHour(Integer.parseInt(timeString[0]));
                mTimeNumberDialog.setMinute(Integer.parseInt(timeString[1]));
                mTimeNumberDialog.show(fm, "timeDialog");
            }
        }
    }

    @Override
    public void onReRollCallFilterDialogOK(ReRollCallFilterDialog dialog, int year, int month, int day)
    {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try
        {
            // The parts are joined without padding and parsed back, so the format call below
            // writes the date as yyyy-MM-dd with two-digit month and day.
            date = dateFormatter.parse(year + "-" + month + "-" + day);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        if (dialog.getTag().equals("StartDateDialog"))
            mTextViewDate.setText(dateFormatter.format(date));
        dialog.dismiss();
    }

    @Override
    public void onReRollCallFilterDialogCancel(ReRollCallFilterDialog dialog)
    {

    }

    @Override
    public void onTimeNumberDialogCancel(TimeNumberDialog dialog)
    {

    }

    @Override
    public void onTimeNumberDialogSave(TimeNumberDialog dialog, int hour, int minute)
    {
        // Pads each part to two digits, e.g. hour 9 and minute 5 become "09:05", which keeps the
        // "HH:mm" form that onClick and onSubmit split and parse.
        if (dialog.getTag().equals("timeDialog"))
        {
            String hourStr = "" + hour;
            String minuteStr = "" + minute;

            if (hour < 10)hourStr = "0" + hourStr;
            if (minute < 10) minuteStr = "0" + minuteStr;

            String timeString = hourStr + ":" + minuteStr;
            mTextViewTime.setText(timeString);
        }
    }

    private void onSubmit(boolean ignoreConflict)
    {
        String classStartTime = mTextViewTime.getText().toString();
        // The new end time is the new start plus the original length, e.g. original 08:00–09:30
        // gives 90 minutes, so a new start of 14:00 ends at 15:30.
        String classEndTimeString = getEndTime(classStartTime, intervalMinute(mReceive.classStartTime, mReceive.classEndTime));

        // Rejects moves whose end wraps past midnight, e.g. start 23:30 plus 90 minutes gives
        // "01:00" and start hour 23 > 1 fails the check. An empty end time from getEndTime also
        // fails here.
        if (!isStartEarly(classStartTime, classEndTimeString))
        {
            GlobalCode.alert(this, "提示", "时长不足，添加失败！");
            return;
        }

        String startTime = mTextViewDate.getText().toString();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getDefault());

        Date date = null;
        try
        {
            date = format.parse(mTextViewDate.getText().toString());
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        int weekDay = dateToWeek(date);
        // dateToWeek gives 0 for Sunday; it becomes 7 so the sent weekDay runs 1 for Monday
        // through 7 for Sunday.
        weekDay = weekDay == 0 ? 7: weekDay;
        int validWeek = 1;
        httpRequestMoveGroup(GlobalCode.username, GlobalCode.token
            , "" + mReceive.mainTeacherId, mReceive.classTimeScheduleId, mReceive.classId
            , mReceive.subjectId, mReceive.subjectLevelId, mReceive.roomId
            , classStartTime, classEndTimeString, startTime, weekDay
            , validWeek, mReceive.substituteTeacher, mReceive.assistantTeacherIds, ignoreConflict);

        // The progress dialog is shown after the request is issued and hidden by either HTTP
        // callback.
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    /**
     * Minutes from startTime to endTime, both "HH:mm" on the same day: 08:00 to 09:30 gives 90. It
     * is negative when the end is earlier, and 0 if either string fails to parse.
     */
    private int intervalMinute(String startTime, String endTime)
    {
        int minute = 0;
        DateFormat df = new SimpleDateFormat("HH:mm");
        try
        {
            Date d1 = df.parse(startTime);
            Date d2 = df.parse(endTime);
            long diff = d2.getTime() - d1.getTime();
            minute = (int)(diff / (1000 * 60));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return minute;
    }

    /**
     * Adds the minutes to a parsed "HH:mm" time and formats it back. The date part is dropped, so
     * 23:30 plus 90 gives "01:00". It returns "" when startTime does not parse.
     */
    private String getEndTime(String startTime, int minute)
    {
        String endTime = "";
        DateFormat df = new SimpleDateFormat("HH:mm");
        Date date = null;
        try
        {
            date = df.parse(startTime);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        if (date == null) return endTime;

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(date);
        endCalendar.add(Calendar.MINUTE, minute);

        endTime = df.format(endCalendar.getTime());
        return endTime;
    }

    /**
     * Compares hour first, then minute. Equal times count as early, so a zero-length class passes.
     * Strings without two ":"-separated parts return false.
     */
    private boolean isStartEarly(String startTime, String endTime)
    {
        String[] start = startTime.split(":");
        String[] end = endTime.split(":");

        if (start.length >= 2 && end.length >= 2)
        {
            int startHour = Integer.parseInt(start[0]);
            int startMinute = Integer.parseInt(start[1]);
            int endHour = Integer.parseInt(end[0]);
            int endMinute = Integer.parseInt(end[1]);

            if (startHour > endHour)
                return false;
            else if (startHour == endHour && startMinute > endMinute)
                return false;
        }
        else
            return false;
        return true;
    }

    /**
     * Maps Calendar's DAY_OF_WEEK to 1–6 for Monday–Saturday and 0 for Sunday; the fallback after
     * the switch also returns 0.
     */
    private int dateToWeek(Date date)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        switch (cal.get(Calendar.DAY_OF_WEEK))
        {
        case Calendar.MONDAY:
            return 1;
        case Calendar.TUESDAY:
            return 2;
        case Calendar.WEDNESDAY:
            return 3;
        case Calendar.THURSDAY:
            return 4;
        case Calendar.FRIDAY:
            return 5;
        case Calendar.SATURDAY:
            return 6;
        case Calendar.SUNDAY:
            return 0;
        }
        return 0;
    }

    private void httpRequestMoveGroup(String username, String token, String teacherId, int classTimeScheduleId, int classId
        , int subjectId, int subjectLevelId, int classRoomId, String classStartTime, String classEndTime, String startTime
        , int weekDay, int validWeek, int substituteTeacher, String assistantTeacherIds, boolean ignoreConflict)
    {
        // All values travel in the URL query string even though the request method is POST.
        List<MyHttpParameters> parameters = new ArrayList<>();
        parameters.add(new MyHttpParameters("token", token));
        parameters.add(new MyHttpParameters("teacherId", teacherId));
        parameters.add(new MyHttpParameters("id", "" + classTimeScheduleId));
        parameters.add(new MyHttpParameters("classId", "" + classId));
        parameters.add(new MyHttpParameters("subjectId", "" + subjectId));
        parameters.add(new MyHttpParameters("subjectLevelId", "" + subjectLevelId));
        parameters.add(new MyHttpParameters("weekDay", "" + weekDay));
        // "%20" is the URL-encoded space, so the date is sent followed by a midnight time.
        parameters.add(new MyHttpParameters("startTime", startTime + "%2000:00:00"));
        parameters.add(new MyHttpParameters("weekPeriod", "1"));
        // Times gain seconds, e.g. "14:00" is sent as "14:00:00".
        parameters.add(new MyHttpParameters("classStartTime", classStartTime + ":00"));
        parameters.add(new MyHttpParameters("classEndTime", classEndTime + ":00"));
        parameters.add(new MyHttpParameters("validWeek", "" + validWeek));
        parameters.add(new MyHttpParameters("classType", "0"));
        parameters.add(new MyHttpParameters("substituteTeacher", "" + substituteTeacher));
        parameters.add(new MyHttpParameters("assistantTeacherIds", assistantTeacherIds));
        parameters.add(new MyHttpParameters("updateType", "2"));
        // A room id of -1 leaves classRoomId out of the request.
        if (classRoomId != -1)
            parameters.add(new MyHttpParameters("classRoomId", "" + classRoomId));

        // ignoreConflict is only sent when true; the first submit omits it.
        if (ignoreConflict)
            parameters.add(new MyHttpParameters("ignoreConflict", "true"));

        mHttpRequestMoveClass.requestString("https://web.campus.example/app/teacher/classtimeschedule/ajax/update"
            + "?" + MyHttpParameters.parameterstoString(parameters));
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest request, String receive)
    {
        // The dialog is closed on every reply, but only the move request's reply is parsed.
        mProgressDialog.cancel();
        mProgressDialog.hide();
        if (request.equals(mHttpRequestMoveClass))
            parserMove(receive);
    }

    @Override
    public void onStringFailWithError(MyHttpRequest request)
    {
        // A failed request only closes the progress dialog; no message is shown.
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    public void parserMove(String receive)
    {
        try
        {
            JSONObject jsonObject = mJsonParser.error(receive);
            if (jsonObject != null)
            {
                // Only error codes 0 and 11001 are handled; any other code leaves the screen as it
                // is with no message.
                int error = jsonObject.getInt("error");
                if (error == 0)
                {
                    // The original schedule id is the fallback. When the server returns data as a
                    // nested array, the first value of its first inner array replaces it.
                    int classTimeScheduleId = mReceive.classTimeScheduleId;
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    jsonArray = jsonArray.getJSONArray(0);
                    if (jsonArray.length() > 0)
                    {
                        classTimeScheduleId = jsonArray.getInt(0);
                    }

                    // error 正确弹toast后退
                    Toast toast = Toast.makeText(this, "调课成功", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // The same intent is both set as the result and started with REORDER_TO_FRONT,
                    // so the checking screen gets the new id, date and times either way.
                    Intent intent = new Intent(this, ReRollCallCheckingGroupActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("classTimeScheduleId", classTimeScheduleId);
                    intent.putExtra("startTime", mTextViewDate.getText().toString());
                    String classStartTime = mTextViewTime.getText().toString();
                    // The end time is worked out again the same way as in onSubmit, from the
                    // current start text and the original class length.
                    String classEndTimeString = getEndTime(classStartTime, intervalMinute(mReceive.classStartTime, mReceive.classEndTime));
                    intent.putExtra("classStartTime", classStartTime);
                    intent.putExtra("classEndTime", classEndTimeString);
                    setResult(Activity.RESULT_OK, intent);
                    startActivity(intent);
                    finish();
                }
                else if (error == 11001)
                {
                    // error 冲突询问
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle("提示");
                    // Shows the server's own conflict message; the dialog cannot be dismissed
                    // without choosing a button.
                    dialog.setMessage(jsonObject.getString("msg"));

                    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    });
                    dialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Confirming repeats the same submit from the current view values,
                            // this time telling the server to ignore the conflict.
                            onSubmit(true);
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        }
        catch (JSONException e)
        {
            // A reply missing "error", "data" or "msg" ends here, after the progress dialog has
            // already been closed, so the screen stays put silently.
            e.printStackTrace();
        }
    }
}
