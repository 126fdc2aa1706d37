/*
 * A screen for moving one scheduled lesson to a new date, start time, room, assistant set and
 * recurrence. onCreate reads a TransferData (the lesson) and a TransferMove (the editable move
 * settings) from the intent and fills the labels. If no teacher list was passed in, it fetches
 * one. Room and assistant pickers, and the date, time and count dialogs, write their results back
 * into the labels and into transferMove. The right navigation button calls onSubmit, which reads
 * those labels, keeps the lesson's original length, checks the values and posts an update.
 * parserMove then either returns to the calling schedule screen or asks whether to override a
 * schedule conflict.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.move;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.schedule.controller.add.DateNumberDialog;
import calvivo.com.teacher.tab.home.items.schedule.controller.add.NumberDialog;
import calvivo.com.teacher.tab.home.items.schedule.controller.add.ScheduleSelectActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.add.ScheduleSelectAssistantActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.add.TimeNumberDialog;
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleClassActivity;
import calvivo.com.teacher.tab.home.items.schedule.model.TeacherInfo;
import calvivo.com.teacher.tab.home.items.schedule.model.TransferAssistant;
import calvivo.com.teacher.tab.home.items.schedule.model.TransferData;
import calvivo.com.teacher.tab.home.items.schedule.model.TransferMove;

/**
 * The labels are the single source of the date, time and lesson count at submit time, so every
 * dialog callback must write its value into them in the format onSubmit parses.
 */
public class ScheduleMoveSingleActivity extends MyAppCompatActivity implements View.OnClickListener, NumberDialog.NumberDialogCallBack, TimeNumberDialog.TimeNumberDialogCallBack, DateNumberDialog.onCallBack {

    private TextView tv_sname, tv_cname, tv_room, tv_date, tv_date_week, tv_time, tv_week, tv_zhou, tv_temp, tv_explanation, tv_mainTeacher, tv_assistant;
    private ImageView img_period;

    private TransferData transferData = null;
    private TransferMove transferMove = null;

    private NumberDialog numberDialog;
    private TimeNumberDialog timeNumberDialog;
    private DateNumberDialog dateNumberDialog;

    /**
     * Request codes used by onActivityResult to tell a room-picker result from an assistant-picker
     * result.
     */
    private final int kREQUEST_CODE_ROOM = 3;
    private final int kREQUEST_CODE_ASSISTANT = 5;

    /**
     * The two requests share one callback and one progress dialog; onStringFinishLoading tells
     * them apart by object identity.
     */
    private MyHttpRequest mHttpRequestMoveClass, mHttpRequestListAllTeacher;
    private ProgressDialog mProgressDialog;

    /**
     * Holds TeacherInfo objects only, because getTeacherName casts every element. It is either
     * handed in through the intent or filled by parserListAllTeacher, and it is forwarded to the
     * assistant picker.
     */
    private List mListAllTeacherArr;//所有老师

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_move);

        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarRight.setImageResource(R.mipmap.finish_icon_n);
        mNavigationBarRight.setVisibility(View.VISIBLE);
        mNavigationBarTitle.setText("调课");
        setNavigationBarColor(Color.parseColor("#8f7aea"));

        //get extra
        transferData = (TransferData) getIntent().getSerializableExtra("TransferData");
        transferMove = (TransferMove) getIntent().getSerializableExtra("TransferMove");
        // The teacher list is optional; when it is absent, it is loaded from the server further
        // down.
        Object object = getIntent().getExtras().get("TeacherInfoArr");
        if (object != null) {
            mListAllTeacherArr = (List) object;
        }

        tv_sname = (TextView) findViewById(R.id.tv_sname);
        tv_cname = (TextView) findViewById(R.id.tv_cname);
        tv_room = (TextView) findViewById(R.id.tv_room);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_date_week = (TextView) findViewById(R.id.tv_date_week);
        tv_time = (TextView) findViewById(R.id.tv_time);
        img_period = (ImageView) findViewById(R.id.img_period);
        tv_week = (TextView) findViewById(R.id.tv_week);
        tv_zhou = (TextView) findViewById(R.id.tv_zhou);
        tv_temp = (TextView) findViewById(R.id.tv_temp);
        tv_explanation = (TextView) findViewById(R.id.tv_explanation);
        tv_mainTeacher = (TextView) findViewById(R.id.tv_mainTeacher);
        tv_assistant = (TextView) findViewById(R.id.tv_assistant);

        tv_sname.setText(transferData.studentName);
        tv_cname.setText(transferData.subjectName + "(" + transferData.subjectLevelName + ")");
        tv_room.setText(transferMove.roomName);

        // transferMove.week uses 0 for Sunday and 1 to 6 for Monday to Saturday, the same scheme
        // dateToWeek produces; any value outside 0 to 6 keeps the Sunday default.
        String weekName = "星期日";
        switch (transferMove.week) {
            case 1:
                weekName = "星期一";
                break;
            case 2:
                weekName = "星期二";
                break;
            case 3:
                weekName = "星期三";
                break;
            case 4:
                weekName = "星期四";
                break;
            case 5:
                weekName = "星期五";
                break;
            case 6:
                weekName = "星期六";
                break;
            case 0:
                weekName = "星期日";
                break;
        }
        // The stored date carries both day and time as "yyyy-MM-dd HH:mm:ss"; it is split here
        // into a date label and an "HH:mm" time label, the formats onSubmit and the dialogs later
        // parse.
        tv_date.setText(GlobalCode.formatDate(transferMove.date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        tv_date_week.setText(weekName);
        tv_time.setText(GlobalCode.formatDate(transferMove.date, "yyyy-MM-dd HH:mm:ss", "HH:mm"));

        // A substitute booking hides the recurrence toggle and shows the temporary marker instead;
        // onSubmit reads the same flag to send substituteTeacher.
        if (transferMove.isSubstitute == 1) {
            img_period.setVisibility(View.INVISIBLE);
            tv_temp.setVisibility(View.VISIBLE);
        } else {
            img_period.setVisibility(View.VISIBLE);
            tv_temp.setVisibility(View.INVISIBLE);
        }

        tv_room.setOnClickListener(this);
        tv_date.setOnClickListener(this);
        tv_time.setOnClickListener(this);
        img_period.setOnClickListener(this);
        tv_week.setOnClickListener(this);
        tv_assistant.setOnClickListener(this);

        numberDialog = new NumberDialog();
        numberDialog.setCallBack(this);

        timeNumberDialog = new TimeNumberDialog();
        timeNumberDialog.setCallBack(this);

        dateNumberDialog = new DateNumberDialog();
        dateNumberDialog.setCallBack(this);

        // The move request is set to POST. The teacher-list request keeps whatever default
        // MyHttpRequest uses.
        mHttpRequestMoveClass = new MyHttpRequest(this);
        mHttpRequestListAllTeacher = new MyHttpRequest(this);
        mHttpRequestMoveClass.mRequestMethod = "POST";
        mProgressDialog = GlobalCode.newProgressDialog(ScheduleMoveSingleActivity.this);

        tv_assistant.setText(transferMove.assistantTeacherIds.size() + "位");
        // Without a passed-in list, an empty list is created first so parserListAllTeacher has
        // something to clear and fill. The main teacher label stays empty until that response
        // arrives.
        if (mListAllTeacherArr == null) {
            mListAllTeacherArr = new ArrayList();
            httpRequestListAllTeacher(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
            mProgressDialog.setMessage("加载中...");
            mProgressDialog.show();
        } else {
            tv_mainTeacher.setText(getTeacherName(transferMove.mainTeacher, mListAllTeacherArr));
        }
    }

    /**
     * Both requests are cancelled so no response reaches a finished activity, and the dialog is
     * dismissed so its window is not leaked.
     */
    protected void onDestroy() {
        super.onDestroy();

        mHttpRequestMoveClass.requestCancel();
        mHttpRequestListAllTeacher.requestCancel();

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * enterType 0 means the move was started from ScheduleActivity, any other value from
     * ScheduleClassActivity. REORDER_TO_FRONT brings an existing instance of that screen forward
     * rather than stacking a new one.
     */
    public void goBack() {
        Intent intent;
        if (transferMove.enterType == 0) {
            intent = new Intent(this, ScheduleActivity.class);
        } else {
            intent = new Intent(this, ScheduleClassActivity.class);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        setResult(Activity.RESULT_CANCELED);
        startActivity(intent);
        finish();
    }

    public void navigationBarRight() {
        onSubmit(false);
    }

    /**
     * ignoreConflict is false on the first attempt and true only when the user confirms the
     * conflict prompt from parserMove.
     */
    private void onSubmit(boolean ignoreConflict) {
        String startTime = tv_time.getText().toString();
        String endTime = "";

        // The new end time keeps the lesson's original length. For example, a class from
        // "08:00:00" to "09:30:00" gives 90 minutes, so a new start of "10:15" yields "11:45".
        endTime = getEndTime(startTime, intervalMinute(transferData.classStartTime, transferData.classEndTime));

        // This fails when the end wraps past midnight, for example a 23:00 start plus 90 minutes
        // gives "00:30". It also fails when getEndTime returned an empty string.
        boolean isEarly = isStartEarly(startTime, endTime);
        if (!isEarly) {
            GlobalCode.alert(this, "提示", "时长不足，添加失败！");
            return;
        }

        String startDate = tv_date.getText().toString();

        // The server expects 1 to 7 with Sunday as 7, so the local Sunday value 0 is converted;
        // Monday to Saturday pass through unchanged.
        int weekDay = transferMove.week;
        if (weekDay == 0) {
            weekDay = 7;
        }

        // -1 means long-term (toggle selected), which repeats weekly without a count. A temporary
        // booking sends the lesson count typed in tv_week, which must be at least 1.
        int validWeek = -1;
        if (!img_period.isSelected()) {
            validWeek = Integer.parseInt(tv_week.getText().toString());
            if (validWeek <= 0) {
                GlobalCode.alert(this, "提示", "请输入节数！");
                return;
            }
        }

        int substituteTeacher = 0;//代课老师

        if (transferMove.isSubstitute == 1) {
            substituteTeacher = 1;
        }

        // Assistant IDs travel as one comma-separated string, for example [4, 9] becomes "4,9"; an
        // empty list gives an empty string.
        String assistantTeacherIds = TextUtils.join(",", transferMove.assistantTeacherIds);

        httpRequest(GlobalCode.username, GlobalCode.token, transferMove.mainTeacher + "", transferData.id,
                transferData.studentId, transferData.subjectId, transferData.subjectLevelId, transferData.studentClassId, transferMove.roomId,
                startTime, endTime, startDate, weekDay, validWeek,
                substituteTeacher, assistantTeacherIds, ignoreConflict);

        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    /**
     * Every value is sent as a query parameter. Times gain ":00" seconds, so "10:15" is sent as
     * "10:15:00".
     */
    private void httpRequest(String username, String token, String teacherId, int id, int studentId,
                             int subjectId, int subjectLevelId, int studentClassId, int roomId, String startTime, String endTime,
                             String startDate, int weekDay, int validWeek,
                             int substituteTeacher, String assistantTeacherIds, boolean ignoreConflict) {

        List parameters = new ArrayList();
        parameters.add(new MyHttpParameters("token", token));
        parameters.add(new MyHttpParameters("teacherId", teacherId));
        parameters.add(new MyHttpParameters("id", id + ""));
        parameters.add(new MyHttpParameters("studentId", studentId + ""));
        parameters.add(new MyHttpParameters("subjectId", subjectId + ""));
        parameters.add(new MyHttpParameters("subjectLevelId", subjectLevelId + ""));
        parameters.add(new MyHttpParameters("studentClassId", studentClassId + ""));
        parameters.add(new MyHttpParameters("weekDay", weekDay + ""));
        // The start date is sent at midnight, joined to the time by the literal text "%20"; the
        // lesson's clock times travel separately in classStartTime and classEndTime.
        parameters.add(new MyHttpParameters("startTime", startDate + "%20" + "00:00:00"));
        // weekPeriod and classType are always sent as "1" from this screen.
        parameters.add(new MyHttpParameters("weekPeriod", "1"));

        parameters.add(new MyHttpParameters("classStartTime", startTime + ":00"));
        parameters.add(new MyHttpParameters("classEndTime", endTime + ":00"));
        parameters.add(new MyHttpParameters("validWeek", validWeek + ""));
        parameters.add(new MyHttpParameters("classType", "1"));
        parameters.add(new MyHttpParameters("substituteTeacher", substituteTeacher + ""));
        parameters.add(new MyHttpParameters("assistantTeacherIds", assistantTeacherIds));

        // A roomId of -1 leaves classRoomId out of the request entirely.
        if (roomId != -1) {
            parameters.add(new MyHttpParameters("classRoomId", roomId + ""));
        }
        // The override flag is only added on the confirmed retry, so the first attempt lets the
        // server report a conflict.
        if (ignoreConflict) {
            parameters.add(new MyHttpParameters("ignoreConflict", "true"));//忽略冲突
        }

        String urlString = "https://web.classapp.example/app/teacher/classtimeschedule/ajax/update?" + MyHttpParameters.parameterstoString(parameters);
        mHttpRequestMoveClass.requestString(urlString);
    }

    private void httpRequestListAllTeacher(String username, String token, String teacherId) {
        List parameters = new ArrayList();
        parameters.add(new MyHttpParameters("token", token));
        parameters.add(new MyHttpParameters("teacherId", teacherId));

        String urlString = "https://web.classapp.example/app/teacher/ajax/listall?" + MyHttpParameters.parameterstoString(parameters);
        mHttpRequestListAllTeacher.requestString(urlString);
    }

    /**
     * Each date, time and count dialog is opened only when no fragment with its tag is already
     * shown, which stops double taps from stacking copies.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_room: {//教室
                Intent intent = new Intent(this, ScheduleSelectActivity.class);
                intent.putExtra("RequestType", ScheduleSelectActivity.kTYPE_SINGLE_MOVE_ROOM);
                // The picker receives the whole TransferMove. On success, onActivityResult
                // replaces transferMove with the returned object, not just the room.
                intent.putExtra("TransferMove", transferMove);

                startActivityForResult(intent, kREQUEST_CODE_ROOM);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            }
            case R.id.tv_date: {//日期
                Fragment dialog = getSupportFragmentManager().findFragmentByTag("DateDialog");
                if (dialog == null) {
                    // The dialog is seeded from the date label. Calendar.MONTH is zero-based, so
                    // January is passed as 0. If the label does not parse, no dialog opens.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = null;
                    try {
                        date = sdf.parse(tv_date.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (date != null) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        int year = calendar.get(Calendar.YEAR);
                        int monthOfYear = calendar.get(Calendar.MONTH);
                        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                        FragmentManager fragmentManager = getSupportFragmentManager();
                        dateNumberDialog.setDate("选择日期", year, monthOfYear, dayOfMonth);
                        dateNumberDialog.show(fragmentManager, "DateDialog");
                    }
                }
                break;
            }
            case R.id.tv_time: {
                Fragment dialog = getSupportFragmentManager().findFragmentByTag("timeDialog");
                if (dialog == null) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    String time = tv_time.getText().toString();
                    // The label must hold "HH:mm", so splitting yields hour and minute parts, for
                    // example "09:05" gives 9 and 5.
                    String[] timeParts = time.split(":");
                    timeNumberDialog.setHour(Integer.parseInt(timeParts[0]));
                    timeNumberDialog.setMinute(Integer.parseInt(timeParts[1]));

                    timeNumberDialog.show(fragmentManager, "timeDialog");
                }
                break;
            }
            case R.id.img_period: {//周期
                // Selected means long-term, which hides the lesson-count fields; unselected means
                // temporary and shows them. onSubmit reads only this selected state.
                if (!img_period.isSelected()) {//长期
                    img_period.setSelected(true);
                    tv_week.setVisibility(View.INVISIBLE);
                    tv_zhou.setVisibility(View.INVISIBLE);
                    tv_explanation.setText("长期：本课程固定每周在此时间段排课。");
                } else {
                    img_period.setSelected(false);
                    tv_week.setVisibility(View.VISIBLE);
                    tv_zhou.setVisibility(View.VISIBLE);
                    tv_explanation.setText("临时：本课程临时在此时间段排课1节或多节。");
                }
                break;
            }
            case R.id.tv_week: {
                Fragment dialog = getSupportFragmentManager().findFragmentByTag("numberDialog");
                if (dialog == null) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // Each opening starts the count at 1, not at the current label value.
                    numberDialog.setNumber(1);//重设数值
                    numberDialog.show(fragmentManager, "numberDialog");
                }
                break;
            }
            case R.id.tv_assistant: {
                Intent intent = new Intent(this, ScheduleSelectAssistantActivity.class);

                // The IDs are copied into a new list, so edits in the picker do not touch
                // transferMove until a RESULT_OK result is applied. enterType 3 is the value this
                // screen passes to the picker.
                TransferAssistant transferAssistant = new TransferAssistant();
                transferAssistant.enterType = 3;
                transferAssistant.mainTeacher = transferMove.mainTeacher;
                transferAssistant.subjectId = transferMove.subjectId;
                transferAssistant.assistantTeacherIds = new ArrayList();
                for (Object object : transferMove.assistantTeacherIds) {
                    transferAssistant.assistantTeacherIds.add(object);
                }

                intent.putExtra("TransferAssistant", transferAssistant);

                Bundle bundle = new Bundle();
                bundle.putSerializable("TeacherInfoArr", (Serializable) mListAllTeacherArr);
                intent.putExtras(bundle);

                startActivityForResult(intent, kREQUEST_CODE_ASSISTANT);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest myHttpRequest, String response) {
        // One progress dialog serves both requests, so it is closed before dispatching either
        // response.
        mProgressDialog.cancel();
        mProgressDialog.hide();

        if (myHttpRequest.equals(mHttpRequestMoveClass)) {
            parserMove(response);
        } else if (myHttpRequest.equals(mHttpRequestListAllTeacher)) {
            parserListAllTeacher(response);
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest myHttpRequest) {
        super.onStringFailWithError(myHttpRequest);

        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    /**
     * Error 0 returns RESULT_OK to the calling screen chosen by enterType, as goBack does with
     * RESULT_CANCELED. Error 11001 shows the server's message and lets the user retry with the
     * conflict override. Other codes have no branch here.
     */
    public void parserMove(String response) {
        try {
            JSONObject jsonObject = mJsonParser.error(response);
            if (jsonObject != null) {
                int error = jsonObject.getInt("error");

                if (error == 0) {
                    Intent intent;
                    if (transferMove.enterType == 0) {
                        intent = new Intent(this, ScheduleActivity.class);
                    } else {
                        intent = new Intent(this, ScheduleClassActivity.class);
                    }

                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    setResult(Activity.RESULT_OK);
                    startActivity(intent);
                    finish();
                } else if (error == 11001) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("提示");
                    builder.setMessage(jsonObject.getString("msg"));
                    // Cancelling the prompt does nothing, so the user stays on this screen with
                    // their edits intact.
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            onSubmit(true);
                        }
                    });
                    // The prompt is not cancelable, so it closes only through one of its two
                    // buttons.
                    builder.setCancelable(false);
                    builder.show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The response is read as an outer "data" array whose first element holds an inner "data"
     * array of teacher entries. Each entry needs "teacherInfo", and "teacherSubjectLevel" becomes
     * null when it is missing or null. The list is cleared before refilling, so a repeated
     * response does not duplicate teachers.
     */
    private void parserListAllTeacher(String response) {
        try {
            JSONObject jsonObject = mJsonParser.error(response);
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length() > 0) {
                    JSONObject aJSONObject = jsonArray.getJSONObject(0);

                    mListAllTeacherArr.clear();
                    JSONArray teacherArray = aJSONObject.getJSONArray("data");

                    int count = teacherArray.length();

                    for (int idx = 0; idx < count; idx++) {
                        JSONObject dataJsonObject = teacherArray.getJSONObject(idx);
                        JSONObject teacherInfoJSONObject = dataJsonObject.getJSONObject("teacherInfo");
                        JSONArray teacherSubjectLevelArr = null;
                        if (!dataJsonObject.isNull("teacherSubjectLevel")) {
                            teacherSubjectLevelArr = dataJsonObject.getJSONArray("teacherSubjectLevel");
                        }

                        TeacherInfo teacherInfo = new TeacherInfo(teacherInfoJSONObject, teacherSubjectLevelArr);
                        mListAllTeacherArr.add(teacherInfo);

                    }
                }

                // This runs even when the outer array is empty; the label then shows the empty
                // string from getTeacherName.
                tv_mainTeacher.setText(getTeacherName(transferMove.mainTeacher, mListAllTeacherArr));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search by id that returns "" when no teacher matches, including for an empty list.
     */
    private String getTeacherName(int id, List teachers) {
        for (Object object : teachers) {
            TeacherInfo teacherInfo = (TeacherInfo) object;
            if (id == teacherInfo.id) {
                return teacherInfo.name;
            }
        }
        return "";
    }

    /**
     * Returns end minus start in whole minutes. It returns 0 if either string does not parse as
     * "HH:mm:ss", and it is negative if the end is earlier.
     */
    private int intervalMinute(String startTimeStr, String endTimeStr) {
        DateFormat df = new SimpleDateFormat("HH:mm:ss");
        Date startDate = null;
        Date endDate = null;
        int minute = 0;
        try {
            startDate = df.parse(startTimeStr);
            endDate = df.parse(endTimeStr);
            minute = (int) ((endDate.getTime() - startDate.getTime()) / (60 * 1000));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return minute;
    }

    /**
     * Adds the interval to an "HH:mm" time and formats the result back to "HH:mm", so results past
     * midnight wrap, for example "23:00" plus 90 gives "00:30". It returns "" when the start does
     * not parse.
     */
    private String getEndTime(String startTimeStr, int interval) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date date = null;
        try {
            date = sdf.parse(startTimeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date == null) {
            return "";
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, interval);
        return sdf.format(calendar.getTime());
    }

    /**
     * True when start is at or before end, compared by hour and then minute. Equal times count as
     * true, so a zero-minute lesson passes. A string without a colon, such as "", gives false.
     */
    private boolean isStartEarly(String startTimeStr, String endTimeStr) {
        boolean isEarly = false;

        String[] startTimeArr = startTimeStr.split(":");
        String[] endTimeArr = endTimeStr.split(":");

        if (startTimeArr.length < 2) {
            return isEarly;
        }

        if (endTimeArr.length < 2) {
            return isEarly;
        }

        int startHour = Integer.parseInt(startTimeArr[0]);
        int startMinute = Integer.parseInt(startTimeArr[1]);
        int endHour = Integer.parseInt(endTimeArr[0]);
        int endMinute = Integer.parseInt(endTimeArr[1]);

        if (startHour > endHour) {
            isEarly = false;
        } else if (startHour == endHour) {
            if (startMinute > endMinute) {
                isEarly = false;
            } else {
                isEarly = true;
            }
        } else {
            isEarly = true;
        }

        return isEarly;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as backing out of a picker, leave the current values
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case kREQUEST_CODE_ROOM:
                    transferMove = (TransferMove) data.getSerializableExtra("TransferMove");
                    tv_room.setText(transferMove.roomName);
                    break;
                case kREQUEST_CODE_ASSISTANT:
                    List resultArr = (List) data.getSerializableExtra("resultArr");
                    // The assistant list is updated in place rather than replaced, and the label
                    // shows the new count.
                    transferMove.assistantTeacherIds.clear();
                    for (Object object : resultArr) {
                        transferMove.assistantTeacherIds.add(object);
                    }

                    tv_assistant.setText(transferMove.assistantTeacherIds.size() + "位");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The tag check makes sure only the dialog shown as "numberDialog" updates the lesson count.
     */
    public void onNumberDialogSave(NumberDialog mDialog, int number) {
        if (mDialog.getTag().equals("numberDialog")) {
            tv_week.setText(number + "");
        }
    }

    @Override
    public void onNumberDialogCancel(NumberDialog mDialog) {

    }

    @Override
    public void onTimeNumberDialogSave(TimeNumberDialog mDialog, int hour, int minute) {
        if (mDialog.getTag().equals("timeDialog")) {
            // Zero-padding keeps the "HH:mm" shape that onSubmit, getEndTime and the time dialog's
            // split all depend on, for example hour 9 and minute 5 become "09:05".
            String hourStr = hour < 10 ? "0" + hour : hour + "";
            String minuteStr = minute < 10 ? "0" + minute : minute + "";

            tv_time.setText(hourStr + ":" + minuteStr);
        }
    }

    @Override
    public void onTimeNumberDialogCancel(TimeNumberDialog mDialog) {

    }

    @Override
    public void onDateNumberDialogOK(DateNumberDialog dateNumberDialog, int year, int monthOfYear, int dayOfMonth) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            // The fields are joined without padding; the parse accepts that, and the format on the
            // next line rewrites the result as padded "yyyy-MM-dd".
            date = sdf.parse(year + "-" + monthOfYear + "-" + dayOfMonth);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        tv_date.setText(sdf.format(date));
        // The weekday is recomputed from the chosen date, so onSubmit sends a weekDay that matches
        // the new start date.
        transferMove.week = dateToWeek(date);

        String weekName = "星期日";
        switch (transferMove.week) {
            case 1:
                weekName = "星期一";
                break;
            case 2:
                weekName = "星期二";
                break;
            case 3:
                weekName = "星期三";
                break;
            case 4:
                weekName = "星期四";
                break;
            case 5:
                weekName = "星期五";
                break;
            case 6:
                weekName = "星期六";
                break;
            case 0:
                weekName = "星期日";
                break;
        }

        tv_date_week.setText(weekName);

        // The dialog is dismissed here rather than by itself after this callback.
        this.dateNumberDialog.dismiss();
    }

    @Override
    public void onDateNumberDialogCancel(DateNumberDialog dateNumberDialog) {

    }

    /**
     * Calendar numbers Sunday as 1 through Saturday as 7. This maps them to 0 for Sunday and 1 to
     * 6 for Monday to Saturday, the scheme transferMove.week uses.
     */
    private int dateToWeek(Date date) {
        int week = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                week = 1;
                break;
            case Calendar.TUESDAY:
                week = 2;
                break;
            case Calendar.WEDNESDAY:
                week = 3;
                break;
            case Calendar.THURSDAY:
                week = 4;
                break;
            case Calendar.FRIDAY:
                week = 5;
                break;
            case Calendar.SATURDAY:
                week = 6;
                break;
            case Calendar.SUNDAY:
                week = 0;
                break;
        }
        return week;
    }

}
