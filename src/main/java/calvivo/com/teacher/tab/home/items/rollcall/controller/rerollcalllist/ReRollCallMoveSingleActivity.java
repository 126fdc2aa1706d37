/*
 * Moves one scheduled lesson to a new date and start time, then records it as signed in or absent.
 * onCreate fills the views from the ReRollCallSingleCell passed in the intent, and the date and
 * time fields open picker dialogs whose callbacks rewrite the field text. The two buttons call
 * onSubmit, which keeps the lesson's original length, checks that the new slot doesn't cross
 * midnight, asks for confirmation and sends the schedule update. onStringFinishLoading routes each
 * response by request object: a successful move triggers the clock-in log request, and a
 * successful log returns to ReRollCallCheckingSingleActivity with RESULT_OK. mClockInType carries
 * the chosen type from the button press through both server round trips.
 */
package calvivo.com.teacher.tab.home.items.rollcall.controller.rerollcalllist;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
import calvivo.com.teacher.tab.home.items.rollcall.model.rerollcall.ReRollCallSingleCell;
import calvivo.com.teacher.tab.home.items.schedule.controller.add.TimeNumberDialog;

public class ReRollCallMoveSingleActivity extends MyAppCompatActivity implements View.OnClickListener, ReRollCallFilterDialog.onCallBack, TimeNumberDialog.TimeNumberDialogCallBack{

    private TextView mTextViewStudentName, mTextViewSubjectName, mTextViewDate, mTextViewTime, mTextViewRemark, mTextViewClockUseLessonCount;
    private Button mBtnSignIn, mBtnAbsent;
    private TimeNumberDialog mTimeNumberDialog;
    private ReRollCallFilterDialog mDateDialog;
    /**
     * Lesson being moved, read from the "TransferData" extra; parserMove overwrites its
     * classTimeScheduleId with the id the server returns, so the later clock-in log uses that id.
     */
    private ReRollCallSingleCell  mReceive;

    private ProgressDialog mProgressDialog;
    /**
     * Two separate request objects so onStringFinishLoading can tell the move response from the
     * clock-in response by identity.
     */
    private MyHttpRequest mHttpRequestMove, mHttpRequestClockInLog;

    /**
     * Keeps the type chosen in onSubmit (0 sign-in, 1 absent) alive across the asynchronous move
     * request, because parserMove needs it both for the clock-in log and for a resubmit with
     * ignoreConflict.
     */
    private int mClockInType;

    /**
     * Reads classStartTime as "yyyy-MM-dd HH:mm:ss" and splits it into the editable date and
     * "HH:mm" time fields; onSubmit and the dialogs later read these fields back as text, so their
     * formats must stay the same. An empty or null remark is shown as "--", but the unchanged
     * remark in mReceive is what gets sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rerollcall_single_move);

        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);

        mNavigationBarTitle.setText("调课并点名");
        super.setNavigationBarColor(0xFF7053ED);

        mTextViewStudentName = (TextView) findViewById(R.id.textView_student);
        mTextViewSubjectName = (TextView) findViewById(R.id.textView_subjectname);
        mTextViewDate = (TextView) findViewById(R.id.textView_date);
        mTextViewTime = (TextView) findViewById(R.id.textView_time);
        mTextViewClockUseLessonCount = (TextView) findViewById(R.id.textView_clockUseLessonCount);
        mTextViewRemark = (TextView) findViewById(R.id.textView_remark);

        mBtnSignIn = (Button) findViewById(R.id.btnSignIn);
        mBtnAbsent = (Button) findViewById(R.id.btnAbsent);

        mTextViewDate.setOnClickListener(this);
        mTextViewTime.setOnClickListener(this);
        mBtnSignIn.setOnClickListener(this);
        mBtnAbsent.setOnClickListener(this);

        Intent intent = getIntent();
        mReceive = (ReRollCallSingleCell) intent.getSerializableExtra("TransferData");

        mTimeNumberDialog = new TimeNumberDialog();
        mTimeNumberDialog.setCallBack(this);

        mDateDialog = new ReRollCallFilterDialog();
        mDateDialog.setCallBack(this);

        mTextViewStudentName.setText(mReceive.studentName);
        mTextViewSubjectName.setText(String.format("%s(%s)", mReceive.subjectName, mReceive.subjectLevelName));
        mTextViewClockUseLessonCount.setText("" + mReceive.clockUseLessonCount);

        String date = GlobalCode.formatDate(mReceive.classStartTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        String time = GlobalCode.formatDate(mReceive.classStartTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");

        mTextViewDate.setText(date);
        mTextViewTime.setText(time);

        String remark = mReceive.clockInLogRemark;

        if(remark == null || remark.equals("")){
            remark = "--";
        }

        mTextViewRemark.setText(remark);

        mHttpRequestMove = new MyHttpRequest(this);
        mHttpRequestClockInLog = new MyHttpRequest(this);

        // Both requests are set to POST, although the builders below still put every parameter
        // into the URL query string.
        mHttpRequestMove.mRequestMethod = "POST";
        mHttpRequestClockInLog.mRequestMethod = "POST";

        mProgressDialog = GlobalCode.newProgressDialog(this);
    }

    /**
     * Cancels both pending requests and dismisses the progress dialog so that no response callback
     * or visible dialog outlives the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        GlobalCode.print("~ ReRollCallMoveSingleActivity onDestroy");

        mHttpRequestMove.requestCancel();
        mHttpRequestClockInLog.requestCancel();

        if(mProgressDialog!=null)
            mProgressDialog.dismiss();
    }

    /**
     * Back navigation reports RESULT_CANCELED and brings the existing checking activity forward
     * with REORDER_TO_FRONT rather than creating a new instance.
     */
    @Override
    public void goBack() {
        Intent intent = new Intent(this, ReRollCallCheckingSingleActivity.class);
        setResult(RESULT_CANCELED);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    /**
     * The date and time fields each open their dialog only if no fragment with that tag exists
     * yet, so rapid taps can't stack two copies. The sign-in button submits type 0 and the absent
     * button type 1, both with ignoreConflict false so the confirmation dialog is shown first.
     */
    @Override
    public void onClick(View v) {
        if(v.equals(mTextViewDate)){
            if(getSupportFragmentManager().findFragmentByTag("StartDateDialog") == null){
                // The date currently shown is parsed back so the picker opens on it; if parsing
                // fails, setDate stays null and no dialog is shown.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                sdf.setTimeZone(java.util.TimeZone.getDefault());
                Date setDate = null;

                try {
                    setDate = sdf.parse(mTextViewDate.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if(setDate != null){
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(setDate);

                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);

                    FragmentManager fm = getSupportFragmentManager();

                    mDateDialog.setDate("上课时间", year, month, day);

                    // The current moment in milliseconds is passed as the picker's maximum date;
                    // adding 0 days leaves the calendar unchanged.
                    calendar.setTime(new Date());
                    calendar.add(Calendar.DATE, 0);

                    mDateDialog.setMaxDate(calendar.getTime().getTime());
                    mDateDialog.showNow(fm, "StartDateDialog");
                }
            }
        }else if(v.equals(mTextViewTime)){
            if(getSupportFragmentManager().findFragmentByTag("timeDialog") == null){
                FragmentManager fm = getSupportFragmentManager();

                // The field always holds "HH:mm" (set in onCreate or onTimeNumberDialogSave), so
                // index 0 is the hour and index 1 the minute used to preset the dialog.
                String[] tmp = mTextViewTime.getText().toString().split(":");

                mTimeNumberDialog.setHour(Integer.parseInt(tmp[0]));
                mTimeNumberDialog.setMinute(Integer.parseInt(tmp[1]));

                mTimeNumberDialog.show(fm, "timeDialog" );
            }
        }else if(v.equals(mBtnSignIn)){
            onSubmit(0, false);
        }else if(v.equals(mBtnAbsent)){
            onSubmit(1, false);
        }
    }

    /**
     * Joins the picked parts into "year-month-day" and parses it with the lenient default
     * SimpleDateFormat, then formats it back so the field gets zero-padded "yyyy-MM-dd" text; the
     * tag check limits the update to the dialog opened from the date field.
     */
    @Override
    public void onReRollCallFilterDialogOK(ReRollCallFilterDialog dialog, int year, int month, int day) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Date date = null;

        try {
            date = sdf.parse(year + "-" + month + "-" + day);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if(dialog.getTag().equals("StartDateDialog")){
            mTextViewDate.setText(sdf.format(date));
        }

        dialog.dismiss();
    }

    @Override
    public void onReRollCallFilterDialogCancel(ReRollCallFilterDialog dialog) {

    }

    /**
     * Pads single digits so the field keeps the two-digit "HH:mm" form that onClick and onSubmit
     * split and parse; for example hour 9 and minute 5 give "09:05".
     */
    @Override
    public void onTimeNumberDialogSave(TimeNumberDialog dialog, int hour, int minute) {
        if(dialog.getTag().equals("timeDialog")){
            String hh, mm;

            if(hour < 10){
                hh = "0" + hour;
            }else{
                hh = "" + hour;
            }

            if(minute < 10){
                mm = "0" + minute;
            }else{
                mm = "" + minute;
            }

            mTextViewTime.setText(hh+":"+mm);
        }
    }

    @Override
    public void onTimeNumberDialogCancel(TimeNumberDialog dialog) {

    }

    /**
     * The new end time is the edited start time plus the original lesson length in minutes.
     * Example: an original 14:00:00 to 15:30:00 gives 90, so a new start of "20:00" ends at
     * "21:30". A start of "23:00" wraps to "00:30", which isStartEarly rejects with an alert
     * before any request is sent.
     */
    private void onSubmit(int clockInType, boolean ignoreConflict){
        // 0 -> 已签到  1-> 缺勤
        mClockInType = clockInType;

        String classStartTime = mTextViewTime.getText().toString();
        String classEndTime = getEndTime(classStartTime, intervalMinute(mReceive.classStartTime, mReceive.classEndTime));

        if(!isStartEarly(classStartTime, classEndTime)){
            GlobalCode.alert(this, "提示", "时长不足，添加失败！");
            return;
        }

        String strStartDate = mTextViewDate.getText().toString();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(java.util.TimeZone.getDefault());

        Date startDate = null;

        try {
            startDate = sdf.parse(mTextViewDate.getText().toString());
        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        // dateToWeek returns 0 for Sunday; it is remapped to 7 so the weekday sent runs Monday 1
        // through Sunday 7, which also makes the "星期日" default below the Sunday label.
        int week = dateToWeek(startDate);

        if(week == 0)
            week = 7;

        if(!ignoreConflict){
            String strWeek = "星期日";

            switch (week){
                case 1:
                    strWeek = "星期一";
                    break;

                case 2:
                    strWeek = "星期二";
                    break;

                case 3:
                    strWeek = "星期三";
                    break;

                case 4:
                    strWeek = "星期四";
                    break;

                case 5:
                    strWeek = "星期五";
                    break;

                case 6:
                    strWeek = "星期六";
                    break;

                default:
                    break;
            }

            String msg;

            // The message repeats the target date, weekday label and start time; the only
            // difference between the two types is the final phrase.
            if(clockInType == 0){
                msg = String.format("课时将调至%s %s %s，并点名上课", strStartDate, strWeek, classStartTime);
            }else{
                msg = String.format("课时将调至%s %s %s，并点名旷课", strStartDate, strWeek, classStartTime);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage(msg);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            // week is reassigned above and so can't be captured by the anonymous listener; this
            // final copy carries the value into it, while the other captured locals are
            // effectively final.
            final int finalWeek = week;
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    httpRequestMoveSingle(GlobalCode.username, GlobalCode.token, "" + mReceive.mainTeacherId, mReceive.classTimeScheduleId,
                            mReceive.studentId, mReceive.subjectId, mReceive.subjectLevelId, mReceive.studentClassId,
                            mReceive.roomId, classStartTime, classEndTime, strStartDate, finalWeek, 1,
                            mReceive.substituteTeacher, mReceive.assistantTeacherIds, ignoreConflict);
                    mProgressDialog.setMessage("加载中...");
                    mProgressDialog.show();
                }
            });

            // Back and search keys are consumed and the dialog isn't cancelable, so it can only
            // close through its two buttons.
            builder.setCancelable(false);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            builder.show();
        }else{
            httpRequestMoveSingle(GlobalCode.username, GlobalCode.token, "" + mReceive.mainTeacherId, mReceive.classTimeScheduleId,
                    mReceive.studentId, mReceive.subjectId, mReceive.subjectLevelId, mReceive.studentClassId,
                    mReceive.roomId, classStartTime, classEndTime, strStartDate, week, 1,
                    mReceive.substituteTeacher, mReceive.assistantTeacherIds, ignoreConflict);
            mProgressDialog.setMessage("加载中...");
            mProgressDialog.show();
        }
    }

    /**
     * Builds one clock-in entry whose parameter names carry index 0. The remark is URI-encoded
     * because the parameters are joined into the URL; a null remark is sent as an empty string.
     */
    private void onClockInLog(int clockInType){
        String strStudentId = "" + mReceive.studentId;
        String strClassTimeScheduleId = "" + mReceive.classTimeScheduleId;
        String strClockInType = "" + clockInType;
        String strClockUseLessonCount = "" + mReceive.clockUseLessonCount;
        String strRemark = mReceive.clockInLogRemark == null ? "" : Uri.encode(mReceive.clockInLogRemark);

        List<MyHttpParameters> para = new ArrayList<>();

        para.add(new MyHttpParameters("ClockInLogBean_0_studentId", strStudentId));
        para.add(new MyHttpParameters("ClockInLogBean_0_classTimeScheduleId", strClassTimeScheduleId));
        para.add(new MyHttpParameters("ClockInLogBean_0_clockInType", strClockInType));
        para.add(new MyHttpParameters("ClockInLogBean_0_clockUseLessonCount", strClockUseLessonCount));
        para.add(new MyHttpParameters("ClockInLogBean_0_remark", strRemark));

        httpRequestClockInLog(GlobalCode.token, GlobalCode.teacherID, para);

        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    /**
     * Returns whole minutes between two "yyyy-MM-dd HH:mm:ss" strings, truncated by integer
     * division; for example 09:00:00 to 10:30:00 on the same day gives 90. A parse failure leaves
     * the result at 0.
     */
    private int intervalMinute(String startTime, String endTime){
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d1;
        Date d2;

        int minute = 0;

        try {
            d1 = df.parse(startTime);
            d2 = df.parse(endTime);

            long diff = d2.getTime() - d1.getTime();
            minute = (int) (diff/(1000 * 60));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return minute;
    }

    /**
     * Parses "HH:mm" into a Calendar and adds the minutes, so the result wraps at midnight with no
     * date carried: "23:00" plus 90 gives "00:30". It returns "" if the start text can't be
     * parsed.
     */
    private String getEndTime(String startTime, int addMinute){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date d = null;

        try {
            d = sdf.parse(startTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if(d == null)
            return "";

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);

        calendar.add(Calendar.MINUTE, addMinute);

        return sdf.format(calendar.getTime());
    }

    /**
     * Compares hours first and minutes only on a tie, so equal start and end times count as valid.
     * An end string without a colon, such as the "" from getEndTime, makes it return false.
     */
    private boolean isStartEarly(String startTime, String endTime){
        String[] s = startTime.split(":");
        String[] e = endTime.split(":");

        if(s.length < 2 || e.length < 2)
            return false;

        int begin_h, begin_mm;
        int end_h, end_mm;

        begin_h = Integer.parseInt(s[0]);
        begin_mm = Integer.parseInt(s[1]);

        end_h = Integer.parseInt(e[0]);
        end_mm = Integer.parseInt(e[1]);

        if(begin_h > end_h){
            return false;
        }else if(begin_h == end_h){
            if(begin_mm > end_mm)
                return false;
            else
                return true;
        }else{
            return true;
        }
    }

    /**
     * Maps Calendar.DAY_OF_WEEK to 1 for Monday through 6 for Saturday; Sunday falls to the
     * default and returns 0, which onSubmit turns into 7.
     */
    private int dateToWeek(Date datetime) {
        Calendar cal = Calendar.getInstance(); // 获得一个日历
        cal.setTime(datetime);
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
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

            default:
                return 0;
        }
    }

    /**
     * Sends the schedule update with every field taken from the original lesson except the date,
     * weekday and times. startTime gets "%20" plus midnight appended, giving the date, an encoded
     * space and 00:00:00; both class times get ":00" seconds. classRoomId is left out when it is
     * -1, and ignoreConflict is added only when true.
     */
    private void httpRequestMoveSingle(String userName, String token, String teacherId,  int classTimeScheduleId, int studentID,
                                       int subjectID, int subjectLevelId, int studentClassId, int classroomId,
                                       String classStartTime, String classEndTime, String startTime, int weekday, int validWeek,
                                       int substituteTeacher, String assistantTeacherIds, boolean ignoreConflict){
        String strURL = "https://web.teacher-app.example/app/teacher/classtimeschedule/ajax/update?";

        List<MyHttpParameters> para = new ArrayList<>();

        para.add(new MyHttpParameters("token", token));
        para.add(new MyHttpParameters("teacherId", teacherId));

        para.add(new MyHttpParameters("id", "" + classTimeScheduleId));

        para.add(new MyHttpParameters("studentId", "" + studentID));
        para.add(new MyHttpParameters("subjectId", "" + subjectID));
        para.add(new MyHttpParameters("subjectLevelId", "" + subjectLevelId));
        para.add(new MyHttpParameters("studentClassId", "" + studentClassId));
        para.add(new MyHttpParameters("weekDay", "" + weekday));
        para.add(new MyHttpParameters("startTime", startTime + "%2000:00:00"));
        // The weekPeriod parameter is always the literal "1".
        para.add(new MyHttpParameters("weekPeriod", "1"));
        para.add(new MyHttpParameters("classStartTime", classStartTime+":00"));
        para.add(new MyHttpParameters("classEndTime", classEndTime+":00"));
        para.add(new MyHttpParameters("validWeek", "" + validWeek));
        para.add(new MyHttpParameters("classType", "1"));
        para.add(new MyHttpParameters("substituteTeacher", "" + substituteTeacher));
        para.add(new MyHttpParameters("assistantTeacherIds", assistantTeacherIds));
        para.add(new MyHttpParameters("updateType", "2"));

        if (classroomId != -1)
            para.add(new MyHttpParameters("classRoomId", "" + classroomId));

        if(ignoreConflict)
            para.add(new MyHttpParameters("ignoreConflict", "true"));

        strURL = strURL + MyHttpParameters.parameterstoString(para);

        mHttpRequestMove.requestString(strURL);
    }

    /**
     * Prepends the token and teacher id to the caller's entries and sends them as one query
     * string.
     */
    private void httpRequestClockInLog(String token, String teacherId, List<MyHttpParameters> httpPara){
        String strURL = "https://web.teacher-app.example/app/teacher/clockinlog/ajax/add?";

        List<MyHttpParameters> para = new ArrayList<>();

        para.add(new MyHttpParameters("token", token));
        para.add(new MyHttpParameters("teacherId", teacherId));

        for(int i=0; i<httpPara.size(); i++)
            para.add(httpPara.get(i));

        strURL = strURL + MyHttpParameters.parameterstoString(para);

        mHttpRequestClockInLog.requestString(strURL);
    }

    /**
     * The progress dialog is closed before dispatching, so a parser that starts the next request
     * can show it again.
     */
    @Override
    public void onStringFinishLoading(MyHttpRequest req, String data) {
        mProgressDialog.cancel();
        mProgressDialog.hide();

        if(req.equals(mHttpRequestMove)){
            parserMove(data);
        }else if(req.equals(mHttpRequestClockInLog)){
            parserClockInLog(data);
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest req) {
        super.onStringFailWithError(req);
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    /**
     * On error 0, the first element of the first array in "data" replaces the lesson's schedule
     * id, and the clock-in log request follows; if that inner array is empty the original id is
     * kept. Error 11001 shows the server's message and, on confirmation, resubmits the same type
     * with ignoreConflict true. Other error codes and a null result from mJsonParser.error do
     * nothing here.
     */
    public void parserMove(String data){
        try {
            JSONObject jsonObject = mJsonParser.error(data);

            if(jsonObject != null){
                int error = jsonObject.getInt("error");
                if(error == 0){
                    JSONArray dataArray = jsonObject.getJSONArray("data");

                    JSONArray resultArray = dataArray.getJSONArray(0);

                    if(resultArray.length() > 0){
                        int timeScheduleId = resultArray.getInt(0);
                        mReceive.classTimeScheduleId = timeScheduleId;
                    }

                    onClockInLog(mClockInType);
                }else if(error == 11001){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("提示");
                    builder.setMessage(jsonObject.getString("msg"));
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            onSubmit(mClockInType, true);
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any non-null result from mJsonParser.error counts as success: a centered toast is shown, and
     * the checking activity is reordered to the front with RESULT_OK before this activity
     * finishes.
     */
    public void parserClockInLog(String data){
        try {
            JSONObject jsonObject = mJsonParser.error(data);

            if(jsonObject != null){
                Toast toast = Toast.makeText(this, "签到成功", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                Intent intent = new Intent(this, ReRollCallCheckingSingleActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                setResult(RESULT_OK);
                startActivity(intent);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
