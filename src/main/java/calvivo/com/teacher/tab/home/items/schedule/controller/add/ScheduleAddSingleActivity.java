/*
 * Lets a teacher add a class slot for one student and submit it to the server as a POST request.
 * The screen is filled from a TransferAdd carried in the launching Intent. Course, room and
 * assistant choices come back from selection screens through onActivityResult, while date, start
 * time and session count come from dialog fragments whose callbacks write into the TextViews.
 * onSubmit reads the final values back from those views and from transferAdd, so the two together
 * hold the form state. Both HTTP replies arrive in onStringFinishLoading, which routes them by
 * request object, and a conflict reply offers to resubmit with the conflict ignored.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.add;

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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.io.Serializable;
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
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleClassActivity;
import calvivo.com.teacher.tab.home.items.schedule.model.TeacherInfo;
import calvivo.com.teacher.tab.home.items.schedule.model.TransferAdd;
import calvivo.com.teacher.tab.home.items.schedule.model.TransferAssistant;

public class ScheduleAddSingleActivity extends MyAppCompatActivity implements View.OnClickListener, NumberDialog.NumberDialogCallBack, TimeNumberDialog.TimeNumberDialogCallBack, DateNumberDialog.onCallBack {

    /**
     * Request codes for the three picker screens; they must stay distinct so onActivityResult can
     * tell which picker returned.
     */
    private final int kREQUEST_CODE_CLASS = 1;
    private final int kREQUEST_CODE_ROOM = 2;
    private final int kREQUEST_CODE_ASSISTANT = 3;

    private NumberDialog numberDialog;
    private TimeNumberDialog timeNumberDialog;
    private DateNumberDialog dateNumberDialog;

    private TransferAdd transferAdd;
    /**
     * Raw list whose elements are cast to TeacherInfo in getTeacherName, so only TeacherInfo
     * objects may be put in it.
     */
    private List mListAllTeacherArr;

    private TextView tv_sname, tv_cname, tv_room, tv_date, tv_date_week, tv_time, tv_week, tv_zhou, tv_temp, tv_explanation, tv_mainTeacher, tv_assistant;
    private ImageView img_period;

    /**
     * Two separate request objects let the shared callbacks tell the replies apart by comparing
     * against each field.
     */
    private MyHttpRequest mHttpRequestAddClass, mHttpRequestListAllTeacher;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_addset);

        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarRight.setImageResource(R.mipmap.finish_icon_n);
        mNavigationBarRight.setVisibility(View.VISIBLE);
        mNavigationBarTitle.setText("加课");
        setNavigationBarColor(Color.parseColor("#8f7aea"));

        // transferAdd is required: the rest of onCreate dereferences it without a null check.
        transferAdd = (TransferAdd) getIntent().getSerializableExtra("TransferAdd");

        Bundle bl = getIntent().getExtras();
        // The teacher list is optional; when the caller does not pass it, it is fetched from the
        // server at the end of onCreate.
        Object obj = bl.get("TeacherInfoArr");
        if (obj != null)
            mListAllTeacherArr = (List) obj;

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

        tv_sname.setText(transferAdd.studentName);

        if (transferAdd.subjectName != null) {
            tv_cname.setText(transferAdd.subjectName + "(" + transferAdd.subjectLevelName + ")");
        }
        if (transferAdd.roomName != null) {
            tv_room.setText(transferAdd.roomName);
        }

        // enterType 1 is the entry from the timetable, per the comments in goBack, so the course
        // is fixed: the label is styled as plain text and its arrow hidden, and onClick ignores
        // course taps unless enterType is 0.
        if (transferAdd.enterType == 1) {
            tv_cname.setTextColor(0xff333333);
            ImageView img2 = (ImageView) findViewById(R.id.img2);
            img2.setVisibility(View.INVISIBLE);
        }

        // Values 1 to 6 map to Monday through Saturday, and anything else, including the 0 that
        // dateToWeek gives for Sunday, shows as Sunday.
        String week = "";
        switch (transferAdd.week) {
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
            default:
                week = "星期日";
                break;
        }
        // transferAdd.date must be in "yyyy-MM-dd HH:mm:ss"; the date part fills tv_date and,
        // below, the time part fills tv_time, so a time of 14:30:00 shows as 14:30.
        String date = GlobalCode.formatDate(transferAdd.date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        tv_date.setText(date);
        tv_date_week.setText(week);

        date = GlobalCode.formatDate(transferAdd.date, "yyyy-MM-dd HH:mm:ss", "HH:mm");
        tv_time.setText(date);

        // A substitute slot hides the period toggle and shows the temporary label; the toggle
        // stays unselected, which onSubmit reads as temporary mode with a session count.
        if (transferAdd.isSubstitute == 1) {
            img_period.setVisibility(View.INVISIBLE);
            tv_temp.setVisibility(View.VISIBLE);
        }else{
            img_period.setVisibility(View.VISIBLE);
            tv_temp.setVisibility(View.INVISIBLE);
        }

        tv_cname.setOnClickListener(this);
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

        // Only the add request is switched to POST; the teacher-list request keeps MyHttpRequest's
        // default method.
        mHttpRequestAddClass = new MyHttpRequest(this);
        mHttpRequestListAllTeacher = new MyHttpRequest(this);
        mHttpRequestAddClass.mRequestMethod = "POST";
        mProgressDialog = GlobalCode.newProgressDialog(this);

        // The assistant label shows the count of IDs, so two IDs give "2位".
        tv_assistant.setText(transferAdd.assistantTeacherIds.size() + "位");

        // An empty list is created before the fetch so getTeacherName and the assistant picker get
        // a non-null list even before the reply; the main teacher name is then filled in by
        // parserListAllTeacher.
        if (mListAllTeacherArr == null) {
            mListAllTeacherArr = new ArrayList();
            httpRequestListAllTeacher(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
            mProgressDialog.setMessage("加载中...");
            mProgressDialog.show();
        } else {
            tv_mainTeacher.setText(getTeacherName(transferAdd.mainTeacher, mListAllTeacherArr));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both requests are cancelled when the screen is destroyed so neither keeps running for a
        // finished activity.
        mHttpRequestAddClass.requestCancel();
        mHttpRequestListAllTeacher.requestCancel();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void goBack() {
        // Returns to the screen this flow came from, chosen by enterType;
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings a running instance of that screen forward instead
        // of stacking a new one, and RESULT_CANCELED signals that nothing was added.
        super.goBack();
        Intent intent;
        // 选择学生进入
        if (transferAdd.enterType == 0) {
            intent = new Intent(this, ScheduleSelectStuActivity.class);
        } else { // 学生通过课表进入
            intent = new Intent(this, ScheduleClassActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        setResult(Activity.RESULT_CANCELED);
        startActivity(intent);
        finish();
    }

    @Override
    public void navigationBarRight() {
        // The navigation button always submits with conflicts checked; the ignore-conflict path is
        // reached only from the conflict dialog in parserAdd.
        onSubmit(false);
    }

    /**
     * Validates in order (course, room, duration, session count) and stops at the first failure
     * with an alert, so no request is sent for an incomplete form.
     */
    private void onSubmit(boolean ignoreConflict) {
        // 课程
        if (transferAdd.subjectName == null) {
            GlobalCode.alert(this, "提示", "请选择课程");
            return;
        }
        // 教室
        if (transferAdd.roomName == null) {
            GlobalCode.alert(this, "提示", "请选择教室");
            return;
        }
        // 上课时间
        String classStartTime = tv_time.getText().toString();
        // End time is start plus the course length, so 14:30 with 45 minutes gives 15:15.
        String classEndTime = getEndTime(classStartTime, transferAdd.subjectMinutes);
        // A slot that runs past midnight fails here: 23:30 plus 60 minutes gives 00:30, and since
        // 23 is later than 0, isStartEarly returns false. An empty end time from a failed parse
        // also fails, because splitting it yields fewer than two parts.
        if (!isStartEarly(classStartTime, classEndTime)) {
            GlobalCode.alert(this, "提示", "时长不足，添加失败！");
            return;
        }
        String startDate = tv_date.getText().toString();
        // dateToWeek stores Sunday as 0, so it is sent as 7, giving the server days 1 to 7.
        int weekDay = transferAdd.week == 0 ? 7 : transferAdd.week;
        // -1 is sent for a long-term slot (toggle selected); for a temporary slot the count is
        // read from tv_week and must be positive.
        int validWeek = -1;
        if (!img_period.isSelected()) {
            validWeek = Integer.parseInt(tv_week.getText().toString());
            if (validWeek <= 0) {
                GlobalCode.alert(this, "提示", "请输入节数！");
                return;
            }
        }
        int substituteTeacher = transferAdd.isSubstitute == 1 ? 1 : 0;
        // Assistant IDs are comma-joined, so [3, 8] becomes "3,8" and an empty list becomes an
        // empty string.
        String assistantTeacherIds = TextUtils.join(",", transferAdd.assistantTeacherIds);

        httpRequestAdd(GlobalCode.username, GlobalCode.token, transferAdd.mainTeacher + "", transferAdd.studentId,
                transferAdd.subjectId, transferAdd.subjectLevelId, transferAdd.studentClassId, transferAdd.roomId,
                classStartTime, classEndTime, startDate, weekDay, validWeek, substituteTeacher, assistantTeacherIds, ignoreConflict);
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    /**
     * Builds the add request as query parameters on the POST URL; the first parameter, username,
     * is not sent.
     */
    private void httpRequestAdd(String username, String token, String teacherId, int studentId, int subjectId, int subjectLevelId, int studentClassId, int classRoomId,
                                String classStartTime, String classEndTime, String startDate, int weekDay, int validWeek, int substituteTeacher, String assistantTeacherIds, boolean ignoreConflict) {
        List arr = new ArrayList();
        arr.add(new MyHttpParameters("token", token));
        arr.add(new MyHttpParameters("teacherId", teacherId));
        arr.add(new MyHttpParameters("studentId", studentId + ""));
        arr.add(new MyHttpParameters("subjectId", subjectId + ""));
        arr.add(new MyHttpParameters("subjectLevelId", subjectLevelId + ""));
        arr.add(new MyHttpParameters("studentClassId", studentClassId + ""));
        arr.add(new MyHttpParameters("weekDay", weekDay + ""));
        // The date is sent with a percent-encoded space and midnight, so it decodes to "yyyy-MM-dd
        // 00:00:00".
        arr.add(new MyHttpParameters("startTime", startDate + "%2000:00:00"));
        arr.add(new MyHttpParameters("weekPeriod", "1"));
        // Seconds are appended because the views hold only hours and minutes, so "14:30" is sent
        // as "14:30:00".
        arr.add(new MyHttpParameters("classStartTime", classStartTime + ":00"));
        arr.add(new MyHttpParameters("classEndTime", classEndTime + ":00"));
        arr.add(new MyHttpParameters("validWeek", validWeek + ""));
        arr.add(new MyHttpParameters("classType", "1"));
        arr.add(new MyHttpParameters("substituteTeacher", substituteTeacher + ""));
        arr.add(new MyHttpParameters("assistantTeacherIds", assistantTeacherIds));
        // A room ID of -1 means no room, and the parameter is then left out entirely.
        if (classRoomId != -1) {
            arr.add(new MyHttpParameters("classRoomId", classRoomId + ""));
        }
        // The flag is sent only when true; a first submission carries no ignoreConflict parameter.
        if (ignoreConflict)
            arr.add(new MyHttpParameters("ignoreConflict", "true"));
        String temp = MyHttpParameters.parameterstoString(arr);
        mHttpRequestAddClass.requestString("https://web.example/app/teacher/classtimeschedule/ajax/add?" + temp);
    }

    private void httpRequestListAllTeacher(String username, String token, String teacherId) {
        List arr = new ArrayList();
        arr.add(new MyHttpParameters("token", token));
        arr.add(new MyHttpParameters("teacherId", teacherId));
        String temp = MyHttpParameters.parameterstoString(arr);
        mHttpRequestListAllTeacher.requestString("https://web.example/app/teacher/ajax/listall?" + temp);
    }

    @Override
    public void onClick(View v) {
        // Routes taps from the views registered in onCreate; the date, time and count cases each
        // open a dialog fragment whose callback below writes the result back.
        switch (v.getId()) {
            case R.id.tv_cname:
                // The course picker opens only when the flow started from student selection
                // (enterType 0).
                if (transferAdd.enterType == 0) {
                    Intent intent = new Intent(this, ScheduleSelectActivity.class);
                    intent.putExtra("RequestType", ScheduleSelectActivity.kTYPE_SINGLE_ADD_SUBJECT);
                    intent.putExtra("TransferAdd", transferAdd);
                    startActivityForResult(intent, kREQUEST_CODE_CLASS);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
                break;
            case R.id.tv_room:
                // A room can only be picked after a course, and the room picker receives the
                // current transferAdd including that course.
                if (transferAdd.subjectName == null) {
                    GlobalCode.alert(this, "提示", "请选择课程");
                    return;
                }
                Intent intent = new Intent(this, ScheduleSelectActivity.class);
                intent.putExtra("RequestType", ScheduleSelectActivity.kTYPE_SINGLE_ADD_ROOM);
                intent.putExtra("TransferAdd", transferAdd);
                startActivityForResult(intent, kREQUEST_CODE_ROOM);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.tv_date:
                // Looking the fragment up by tag first keeps a quick double tap from showing the
                // date dialog twice.
                DialogFragment dateNumberDialogOld = (DialogFragment) getSupportFragmentManager().findFragmentByTag("DateDialog");
                if (dateNumberDialogOld == null) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = null;
                    try {
                        // The dialog is seeded from the date already shown; if that text fails to
                        // parse, no dialog opens.
                        date = formatter.parse(tv_date.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (date != null) {
                        Calendar now = Calendar.getInstance();
                        now.setTime(date);
                        int year, month, day;
                        year = now.get(Calendar.YEAR);
                        // Calendar.MONTH is zero-based, so January is passed to the dialog as 0.
                        month = now.get(Calendar.MONTH);
                        day = now.get(Calendar.DATE);
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        dateNumberDialog.setDate("选择日期", year, month, day);
                        dateNumberDialog.show(fragmentManager, "DateDialog");
                    }
                }
                break;
            case R.id.tv_time:
                DialogFragment timeNumberDialogOld = (DialogFragment) getSupportFragmentManager().findFragmentByTag("timeDialog");
                if (timeNumberDialogOld == null) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // tv_time must hold "HH:mm" text, as written by onCreate and
                    // onTimeNumberDialogSave, or the split and parse here fail.
                    String[] times = tv_time.getText().toString().split(":");
                    timeNumberDialog.setHour(Integer.parseInt(times[0]));
                    timeNumberDialog.setMinute(Integer.parseInt(times[1]));
                    timeNumberDialog.show(fragmentManager, "timeDialog");
                }
                break;
            case R.id.img_period:
                // Selected means long-term (fixed weekly, no session count, validWeek -1);
                // unselected means temporary, so the count field and its unit are shown.
                if (img_period.isSelected()) {
                    img_period.setSelected(false);
                    tv_week.setVisibility(View.VISIBLE);
                    tv_zhou.setVisibility(View.VISIBLE);
                    tv_explanation.setText("临时：本课程临时在此时间段排课1节或多节。");
                } else {
                    img_period.setSelected(true);
                    tv_week.setVisibility(View.INVISIBLE);
                    tv_zhou.setVisibility(View.INVISIBLE);
                    tv_explanation.setText("长期：本课程固定每周在此时间段排课。");
                }
                break;
            case R.id.tv_week:
                DialogFragment numberDialogOld = (DialogFragment) getSupportFragmentManager().findFragmentByTag("numberDialog");
                if (numberDialogOld == null) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // The count dialog always starts at 1, not at the value currently shown in
                    // tv_week.
                    numberDialog.setNumber(1);
                    numberDialog.show(fragmentManager, "numberDialog");
                }
                break;
            case R.id.tv_assistant:
                // Reuses the intent variable declared in the tv_room case, which Java keeps in
                // scope for later cases of the same switch.
                intent = new Intent(this, ScheduleSelectAssistantActivity.class);
                TransferAssistant transferAssistant = new TransferAssistant();
                transferAssistant.enterType = 2;
                transferAssistant.mainTeacher = transferAdd.mainTeacher;
                transferAssistant.subjectId = transferAdd.subjectId;
                // The IDs are copied into a new list for the picker, and transferAdd's own list
                // changes only when the picker returns RESULT_OK.
                transferAssistant.assistantTeacherIds = new ArrayList();
                for (Object id : transferAdd.assistantTeacherIds)
                    transferAssistant.assistantTeacherIds.add(id);
                intent.putExtra("TransferAssistant", transferAssistant);
                Bundle bl = new Bundle();
                // The teacher list passed on may still be empty if the fetch started in onCreate
                // has not returned yet.
                bl.putSerializable("TeacherInfoArr", (Serializable) mListAllTeacherArr);
                intent.putExtras(bl);
                startActivityForResult(intent, kREQUEST_CODE_ASSISTANT);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
        }
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest myUrlConnection, String responceString) {
        // Any reply closes the progress dialog first, then is routed to its parser by comparing
        // the request object.
        mProgressDialog.cancel();
        mProgressDialog.hide();
        if (myUrlConnection.equals(mHttpRequestAddClass)) {
            parserAdd(responceString);
        } else if (myUrlConnection.equals(mHttpRequestListAllTeacher)) {
            parserListAllTeacher(responceString);
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest myUrlConnection) {
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    private void parserAdd(String data) {
        try {
            JSONObject jsonObject = mJsonParser.error(data);
            // A null result from mJsonParser.error skips all handling, so nothing further happens
            // for that reply.
            if (jsonObject != null) {
                int error = jsonObject.getInt("error");
                // Error 0 means the slot was added: the flow returns to its starting screen with
                // RESULT_OK. Error 11001 reports a schedule conflict and shows the server's
                // message. Any other code is ignored here.
                if (error == 0) {
                    Intent intent;
                    // 选择学生进入
                    if (transferAdd.enterType == 0) {
                        intent = new Intent(this, ScheduleSelectStuActivity.class);
                    } else { // 学生通过课表进入
                        intent = new Intent(this, ScheduleClassActivity.class);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    setResult(Activity.RESULT_OK);
                    startActivity(intent);
                    finish();
                } else if (error == 11001) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ScheduleAddSingleActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage(jsonObject.getString("msg"));
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface Dialog, int which) {
                        }
                    });
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface Dialog, int which) {
                            // Resubmitting re-reads the current form values, so edits made before
                            // confirming are included, and the conflict check is skipped.
                            onSubmit(true);
                        }
                    });
                    // The dialog cannot be dismissed by back or an outside tap, so the user must
                    // choose cancel or confirm.
                    builder.setCancelable(false);
                    builder.show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parserListAllTeacher(String data) {
        try {
            JSONObject jsonObject = mJsonParser.error(data);
            if (jsonObject != null) {
                // Teachers sit two levels deep: data[0].data is the teacher array, and each item
                // has a teacherInfo object and an optional teacherSubjectLevel array, which is
                // passed as null when missing or JSON null.
                JSONArray dataArr = jsonObject.getJSONArray("data");
                if (dataArr.length() > 0) {
                    JSONObject temp = dataArr.getJSONObject(0);
                    // The list is cleared only when the outer array has an entry, so an empty
                    // reply keeps whatever list was already there.
                    mListAllTeacherArr.clear();
                    dataArr = temp.getJSONArray("data");
                    for (int idx = 0; idx < dataArr.length(); idx++) {
                        temp = dataArr.getJSONObject(idx);
                        JSONObject teacherInfo = temp.getJSONObject("teacherInfo");
                        JSONArray subjectLevels = null;
                        if (!temp.isNull("teacherSubjectLevel")) {
                            subjectLevels = temp.getJSONArray("teacherSubjectLevel");
                        }
                        TeacherInfo teacherInfo1 = new TeacherInfo(teacherInfo, subjectLevels);
                        mListAllTeacherArr.add(teacherInfo1);
                    }
                }
                // The main teacher label is refreshed even when the outer array is empty, which
                // then shows an empty name.
                tv_mainTeacher.setText(getTeacherName(transferAdd.mainTeacher, mListAllTeacherArr));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search by ID; returns an empty string when no teacher matches or the list is empty.
     */
    private String getTeacherName(int id, List arr) {
        for (Object object : arr) {
            TeacherInfo teacherInfo = (TeacherInfo) object;
            if (id == teacherInfo.id) {
                return teacherInfo.name;
            }
        }
        return "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is acted on, so backing out of a picker leaves the form unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case kREQUEST_CODE_CLASS:
                    // The returned copy replaces transferAdd. A new course invalidates the room,
                    // so roomName is cleared and the label reset, which makes onSubmit demand a
                    // new room pick.
                    transferAdd = (TransferAdd) data.getSerializableExtra("TransferAdd");
                    tv_cname.setText(transferAdd.subjectName + "(" + transferAdd.subjectLevelName + ")");
                    transferAdd.roomName = null;
                    tv_room.setText("选择教室");
                    // A substitute course forces temporary mode: the toggle is deselected and
                    // hidden and the count field shown, so onSubmit sends a session count.
                    if (transferAdd.isSubstitute == 1) {
                        img_period.setVisibility(View.INVISIBLE);
                        tv_temp.setVisibility(View.VISIBLE);

                        img_period.setSelected(false);
                        tv_week.setVisibility(View.VISIBLE);
                        tv_zhou.setVisibility(View.VISIBLE);
                        tv_explanation.setText("临时：本课程临时在此时间段排课1节或多节。");
                    }else{
                        img_period.setVisibility(View.VISIBLE);
                        tv_temp.setVisibility(View.INVISIBLE);
                    }
                    tv_mainTeacher.setText(getTeacherName(transferAdd.mainTeacher, mListAllTeacherArr));
                    tv_assistant.setText(transferAdd.assistantTeacherIds.size() + "位");
                    break;
                case kREQUEST_CODE_ROOM:
                    transferAdd = (TransferAdd) data.getSerializableExtra("TransferAdd");
                    tv_room.setText(transferAdd.roomName);
                    break;
                case kREQUEST_CODE_ASSISTANT:
                    // The picker's "resultArr" replaces the assistant IDs in place, keeping the
                    // same list object inside transferAdd.
                    List resultArr = (List) data.getSerializableExtra("resultArr");
                    transferAdd.assistantTeacherIds.clear();
                    for (Object id : resultArr)
                        transferAdd.assistantTeacherIds.add(id);
                    tv_assistant.setText(transferAdd.assistantTeacherIds.size() + "位");
                    break;
            }
        }
    }

    /**
     * Parses "HH:mm", adds the minutes with Calendar and formats back to "HH:mm", so the result
     * wraps past midnight instead of growing past 24 hours. Returns "" if the start time cannot be
     * parsed.
     */
    private String getEndTime(String startTime, int minute) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        Date date = null;
        try {
            date = dateFormat.parse(startTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null) return "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, minute);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Compares hours first, then minutes, as numbers; equal times count as valid, so a zero-minute
     * course passes.
     */
    private boolean isStartEarly(String startTime, String endTime) {
        String[] times = startTime.split(":");
        String[] times2 = endTime.split(":");
        if (times.length < 2 || times2.length < 2) return false;
        int startH = Integer.parseInt(times[0]);
        int startM = Integer.parseInt(times[1]);
        int endH = Integer.parseInt(times2[0]);
        int endM = Integer.parseInt(times2[1]);
        if (startH > endH) {
            return false;
        }
        if (startH == endH && startM > endM) {
            return false;
        }
        return true;
    }

    @Override
    public void onNumberDialogSave(NumberDialog numberDialog, int number) {
        // The tag check limits this callback to the dialog shown under "numberDialog" in onClick.
        if (numberDialog.getTag().equals("numberDialog")) {
            tv_week.setText(number + "");
        }
    }

    @Override
    public void onNumberDialogCancel(NumberDialog numberDialog) {

    }

    @Override
    public void onTimeNumberDialogSave(TimeNumberDialog timeNumberDialog, int hour, int minute) {
        if (timeNumberDialog.getTag().equals("timeDialog")) {
            // Zero-pads both parts, so 9 and 5 become "09:05", keeping the "HH:mm" shape that
            // onSubmit and the time tap both parse.
            String h = hour < 10 ? "0" + hour : hour + "";
            String m = minute < 10 ? "0" + minute : minute + "";
            tv_time.setText(h + ":" + m);
        }
    }

    @Override
    public void onTimeNumberDialogCancel(TimeNumberDialog timeNumberDialog) {

    }

    @Override
    public void onDateNumberDialogOK(DateNumberDialog dialogFragment, int year, int month, int day) {
        // Builds an unpadded string from the dialog's numbers; parsing and reformatting it with
        // "yyyy-MM-dd" pads single digits, so parts 3 and 7 come out as "03" and "07".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String date = new StringBuilder()
                .append(year).append("-")
                .append(month).append("-").append(day)
                .toString();
        Date d = null;
        try {
            d = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        date = formatter.format(d);
        tv_date.setText(date);

        // The weekday is recomputed from the chosen date and stored in transferAdd.week, which
        // onSubmit sends as weekDay.
        transferAdd.week = dateToWeek(d);
        String week = "";
        switch (transferAdd.week) {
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
            default:
                week = "星期日";
                break;
        }
        tv_date_week.setText(week);
        // The dialog is dismissed here once the date and weekday labels have been updated.
        dateNumberDialog.dismiss();
    }

    /**
     * Maps Calendar's DAY_OF_WEEK to 1 to 6 for Monday through Saturday and 0 for Sunday, the same
     * scheme the label switches use; onSubmit converts the 0 to 7.
     */
    private int dateToWeek(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int week = cal.get(Calendar.DAY_OF_WEEK);
        switch (week) {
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
            default:
                return 0;
        }
    }

    @Override
    public void onDateNumberDialogCancel(DateNumberDialog dialogFragment) {

    }
}
