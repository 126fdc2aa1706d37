/*
 * Screen for adding one class session to a teacher schedule, driven by a TransferAdd object passed
 * in the intent that holds class, subject, room, date, weekday, main teacher and assistant ids.
 * onCreate fills the form from that object and, when no teacher list came with the intent, fetches
 * one so the main teacher's name can be shown. Room and assistant choices come back through
 * onActivityResult; date, time and session count come back through the three dialog callbacks. The
 * submit button validates the form and posts it; parserAdd either returns to the calling screen
 * or, on a conflict code, asks for confirmation and resubmits with ignoreConflict set. Both HTTP
 * requests share one progress dialog and one completion callback, told apart by object identity.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.add;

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

/**
 * Acts as its own click listener and as the save/cancel callback for all three picker dialogs, so
 * each dialog result lands in a method of this class.
 */
public class ScheduleAddClassActivity extends MyAppCompatActivity implements View.OnClickListener, NumberDialog.NumberDialogCallBack, TimeNumberDialog.TimeNumberDialogCallBack, DateNumberDialog.onCallBack {

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on these same
     * values to tell a room result from an assistant result.
     */
    private final int kREQUEST_CODE_ROOM = 3;
    private final int kREQUEST_CODE_ASSISTANT = 5;

    /**
     * Working copy of the form state; onActivityResult replaces it wholesale after a room pick,
     * and the date callback rewrites its week field.
     */
    private TransferAdd transferAdd;
    private TextView tv_cname;
    private TextView tv_room;
    private TextView tv_date;
    private TextView tv_date_week;
    private TextView tv_time;
    private ImageView img_period;
    private TextView tv_week;
    private TextView tv_zhou;
    private TextView tv_temp;
    private TextView tv_explanation;
    private TextView tv_mainTeacher;
    private TextView tv_assistant;
    private NumberDialog numberDialog;
    private TimeNumberDialog timeNumberDialog;
    private DateNumberDialog dateNumberDialog;

    private MyHttpRequest mHttpRequestAddClass;
    private MyHttpRequest mHttpRequestListAllTeacher;
    /**
     * Raw list of TeacherInfo objects, taken from the intent or filled by parserListAllTeacher; it
     * is used for the main teacher's name and forwarded to the assistant picker.
     */
    private List mListAllTeacherArr;
    /**
     * Shared by both requests, so any completion or failure hides it whichever request finished.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_schedule_add_class);

        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarRight.setImageResource(R.mipmap.finish_icon_n);
        mNavigationBarRight.setVisibility(View.VISIBLE);
        mNavigationBarTitle.setText("加课");
        setNavigationBarColor(Color.parseColor("#ff52af00"));

        transferAdd = (TransferAdd) getIntent().getSerializableExtra("TransferAdd");
        Object obj = getIntent().getExtras().get("TeacherInfoArr");
        if (obj != null) {
            mListAllTeacherArr = (List) obj;
        }

        tv_cname = findViewById(R.id.tv_cname);
        tv_room = findViewById(R.id.tv_room);
        tv_date = findViewById(R.id.tv_date);
        tv_date_week = findViewById(R.id.tv_date_week);
        tv_time = findViewById(R.id.tv_time);
        img_period = findViewById(R.id.img_period);
        tv_week = findViewById(R.id.tv_week);
        tv_zhou = findViewById(R.id.tv_zhou);
        tv_temp = findViewById(R.id.tv_temp);
        tv_explanation = findViewById(R.id.tv_explanation);
        tv_mainTeacher = findViewById(R.id.tv_mainTeacher);
        tv_assistant = findViewById(R.id.tv_assistant);

        // Name fields are only set when present, so the layout's default text stays visible for a
        // class or room not yet chosen.
        if (transferAdd.className != null) {
            tv_cname.setText(transferAdd.className);
        }
        if (transferAdd.roomName != null) {
            tv_room.setText(transferAdd.roomName);
        }
        // Sunday's label is the default, so week 0, or any value outside 1 to 6, shows as Sunday.
        String str = "星期日";
        switch (transferAdd.week) {
            case 1:
                str = "星期一";
                break;
            case 2:
                str = "星期二";
                break;
            case 3:
                str = "星期三";
                break;
            case 4:
                str = "星期四";
                break;
            case 5:
                str = "星期五";
                break;
            case 6:
                str = "星期六";
                break;
        }
        // The stored date carries both day and time; the same string is split into a day view and
        // an HH:mm time view, and submit later reads both views back rather than the stored value.
        tv_date.setText(GlobalCode.formatDate(transferAdd.date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        tv_date_week.setText(str);
        tv_time.setText(GlobalCode.formatDate(transferAdd.date, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
        // For a substitute session the long-term/temporary toggle is hidden and only the temporary
        // marker is shown, so the mode cannot be switched.
        if (transferAdd.isSubstitute == 1) {
            img_period.setVisibility(View.INVISIBLE);
            tv_temp.setVisibility(View.VISIBLE);
        } else {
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

        mHttpRequestAddClass = new MyHttpRequest(this);
        mHttpRequestListAllTeacher = new MyHttpRequest(this);
        mHttpRequestAddClass.mRequestMethod = "POST";
        mProgressDialog = GlobalCode.newProgressDialog(this);
        // The assistant field shows only a count of selected ids with a unit suffix, not their
        // names.
        tv_assistant.setText(transferAdd.assistantTeacherIds.size() + "位");
        // Without a passed list the name is filled in later by parserListAllTeacher; the empty
        // list is created first so that parser can clear and fill it.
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
        // Both requests are cancelled and the dialog dismissed so nothing is left running or
        // attached to a window after the screen is gone.
        mHttpRequestAddClass.requestCancel();
        mHttpRequestListAllTeacher.requestCancel();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void goBack() {
        super.goBack();

        Intent intent;
        // enterType selects which screen started this one; REORDER_TO_FRONT brings an existing
        // instance of it forward instead of stacking a new copy.
        if (transferAdd.enterType == 0) {
            intent = new Intent(this, ScheduleAddCourseActivity.class);
        } else {
            intent = new Intent(this, ScheduleClassActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        setResult(RESULT_CANCELED);
        startActivity(intent);
        finish();
    }

    @Override
    public void navigationBarRight() {
        onSubmit(false);
    }

    /**
     * ignoreConflict is false from the submit button and true only when the user confirms the
     * conflict dialog in parserAdd; every call re-reads the form, so both passes send the same
     * values.
     */
    private void onSubmit(boolean ignoreConflict) {
        if (transferAdd.roomName == null) {
            GlobalCode.alert(this, "提示", "请选择教室");
            return;
        }

        String startTime = tv_time.getText().toString();
        // The end time is derived, not entered: the start plus the subject's length in minutes,
        // for example 09:30 plus 45 gives 10:15.
        String endTime = getEndTime(startTime, transferAdd.subjectMinutes);
        // A session that runs past midnight wraps around, for example 23:30 plus 60 gives 00:30,
        // so the start hour is later and the session is rejected as too short.
        if (!isStartEarly(startTime, endTime)) {
            GlobalCode.alert(this, "提示", "时长不足，添加失败！");
            return;
        }
        String dateStr = tv_date.getText().toString();
        int week = transferAdd.week;
        // The request expects Sunday as 7, so weekDay is sent in the range 1 to 7 while the form
        // keeps Sunday as 0.
        if (week == 0) { week = 7;}
        int validWeek = -1;
        // When the toggle is not selected the session count from tv_week is required and must be
        // positive; when selected, -1 is sent as validWeek.
        if (!img_period.isSelected()) {
            validWeek = Integer.parseInt(tv_week.getText().toString());
            if (validWeek <= 0) {
                GlobalCode.alert(this, "提示", "请输入节数！");
                return;
            }
        }
        int substitute = 0;
        if (transferAdd.isSubstitute == 1) {
            substitute = 1;
        }
        // isSubstitute 0：长期      1：临时
        String assistantIds = TextUtils.join(",", transferAdd.assistantTeacherIds);
        httpRequestAdd(GlobalCode.username, GlobalCode.token, transferAdd.mainTeacher + "", transferAdd.classId, transferAdd.subjectId, transferAdd.subjectLevelId, transferAdd.roomId, startTime, endTime, dateStr, week, validWeek, substitute, assistantIds, ignoreConflict);
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_period:
                // The toggle's selected state is the mode flag submit reads; the count field and
                // its unit label are shown only in the unselected mode, which needs a count.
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
            case R.id.tv_assistant:
            {
                Intent intent = new Intent(this, ScheduleSelectAssistantActivity.class);
                // The picker gets its own list holding the current ids, and transferAdd changes
                // only when a result comes back.
                TransferAssistant transferAssistant = new TransferAssistant();
                transferAssistant.enterType = 0;
                transferAssistant.mainTeacher = transferAdd.mainTeacher;
                transferAssistant.subjectId = transferAdd.subjectId;
                transferAssistant.assistantTeacherIds = new ArrayList<>();
                for (Object objId : transferAdd.assistantTeacherIds) {
                    transferAssistant.assistantTeacherIds.add(objId);
                }
                intent.putExtra("TransferAssistant", transferAssistant);
                Bundle bundle = new Bundle();
                // The whole teacher list is passed so the picker does not have to fetch it again.
                bundle.putSerializable("TeacherInfoArr", (Serializable) mListAllTeacherArr);
                intent.putExtras(bundle);
                startActivityForResult(intent, kREQUEST_CODE_ASSISTANT);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
                break;
            case R.id.tv_date: {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Looking the dialog up by tag stops a second copy opening on a quick double tap.
                Fragment fragment = fragmentManager.findFragmentByTag("DateDialog");
                if (fragment != null) {
                    return;
                }
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    date = simpleDateFormat.parse(tv_date.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (date == null) {
                    return;
                }
                // The dialog is seeded with the displayed date; Calendar.MONTH is zero-based, so
                // that is the month value it receives.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                dateNumberDialog.setDate("选择日期", year, month, day);
                dateNumberDialog.show(fragmentManager, "DateDialog");
            }
                break;
            case R.id.tv_room:
            {
                // Room choices depend on the subject, so a room cannot be picked until a subject
                // is set.
                if (transferAdd.subjectName != null) {
                    Intent intent = new Intent(this, ScheduleSelectActivity.class);
                    intent.putExtra("RequestType", ScheduleSelectActivity.kTYPE_CLASS_ADD_ROOM);
                    intent.putExtra("TransferAdd", transferAdd);
                    startActivityForResult(intent, kREQUEST_CODE_ROOM);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else {
                    GlobalCode.alert(this, "提示", "请选择课程");
                }
            }
                break;
            case R.id.tv_time:
            {
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment fragment = fragmentManager.findFragmentByTag("timeDialog");
                if (fragment != null) {
                    return;
                }
                String timeStr = tv_time.getText().toString();
                // Relies on tv_time always holding HH:mm, which onCreate and
                // onTimeNumberDialogSave both produce.
                String[] time = timeStr.split(":");
                timeNumberDialog.setHour(Integer.parseInt(time[0]));
                timeNumberDialog.setMinute(Integer.parseInt(time[1]));
                timeNumberDialog.show(fragmentManager, "timeDialog");
            }
                break;
            case R.id.tv_week: {
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment fragment = fragmentManager.findFragmentByTag("numberDialog");
                if (fragment != null) {
                    return;
                }
                // The count dialog always opens at 1, not at the current value of tv_week.
                numberDialog.setNumber(1);
                numberDialog.show(fragmentManager, "numberDialog");
            }
                break;
        }
    }
    // / 获取开始时间-结束时间
    private String getEndTime(String startTime, int minute) {
        // Only the time of day is parsed, so adding minutes past midnight wraps to the next day's
        // hour and the date part is dropped on formatting.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        Date startDate = null;
        try {
            startDate = simpleDateFormat.parse(startTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (startDate == null) {
            // An unparsable start returns an empty end time, which isStartEarly then rejects
            // because splitting it yields no colon-separated parts.
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        calendar.add(Calendar.MINUTE, minute);
        return simpleDateFormat.format(calendar.getTime());
    }
    // 判断前一个时间是否早于后一个
    private boolean isStartEarly(String startTime, String endTime) {
        String[] start = startTime.split(":");
        String[] end = endTime.split(":");
        if (start.length >= 2 && end.length >= 2) {   // / 如果没有 ":" 就麻烦了
            int startHour = Integer.parseInt(start[0]);
            int startMinute = Integer.parseInt(start[1]);
            int endHour = Integer.parseInt(end[0]);
            int endMinute = Integer.parseInt(end[1]);
            // Hours are compared first and minutes only on equal hours; equal times count as early
            // enough, so a zero-minute subject passes.
            if (startHour > endHour) {
                return false;
            } else if (startHour == endHour && startMinute > endMinute) {
                return false;
            }
            return true;
        }
        return false;
    }
    // / NumberDialogCallBack
    @Override
    public void onNumberDialogCancel(NumberDialog dialog) {

    }

    @Override
    public void onNumberDialogSave(NumberDialog dialog, int number) {
        // The tag check limits the update to the dialog opened from tv_week.
        if (dialog.getTag().equals("numberDialog")) {
            tv_week.setText(number + "");
        }
    }
    // / TimeNumberDialogCallBack
    @Override
    public void onTimeNumberDialogCancel(TimeNumberDialog dialog) {

    }

    @Override
    public void onTimeNumberDialogSave(TimeNumberDialog dialog, int hour, int minute) {
        if (dialog.getTag().equals("timeDialog")) {
            String hourStr;
            String minuteStr;
            // Zero-padding keeps the HH:mm shape, for example hour 9 and minute 5 become 09:05,
            // which the tv_time click handler and getEndTime parse back.
            if (hour < 10) {
                hourStr = "0" + hour;
            } else {
                hourStr = hour + "";
            }
            if (minute < 10) {
                minuteStr = "0" + minute;
            } else {
                minuteStr = minute + "";
            }
            tv_time.setText(hourStr + ":" + minuteStr);
        }
    }
    // / DateNumberDialogCallBack
    @Override
    public void onDateNumberDialogCancel(DateNumberDialog dialog) {

    }

    @Override
    public void onDateNumberDialogOK(DateNumberDialog dialog, int year, int month, int day) {
        // SimpleDateFormat parsing is lenient by default, so unpadded parts such as a one-digit
        // day still parse, and formatting writes them back zero-padded.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date =  simpleDateFormat.parse(year + "-" + month + "-" + day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        tv_date.setText(simpleDateFormat.format(date));
        // The weekday is recomputed from the new date so the weekday label and the weekDay sent on
        // submit follow the chosen day.
        transferAdd.week = dateToWeek(date);
        String str = "星期日";
        switch (transferAdd.week) {
            case 1:
                str = "星期一";
                break;
            case 2:
                str = "星期二";
                break;
            case 3:
                str = "星期三";
                break;
            case 4:
                str = "星期四";
                break;
            case 5:
                str = "星期五";
                break;
            case 6:
                str = "星期六";
                break;
        }
        tv_date_week.setText(str);
        dateNumberDialog.dismiss();
    }

    // 日期对应的星期：0 为星期日，1-6 为星期一至星期六
    private int dateToWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK numbers Sunday as 1, so it needs this explicit mapping rather than an
        // offset; Sunday falls through to the final return.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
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
        }
        return 0;
    }

    private void httpRequestAdd(String username, String token, String teacherId, int classId, int subjectId, int subjectLevelId, int roomId, String startTime, String endTime, String date, int week, int validWeek, int substituteTeacher, String assistantTeacherIds, boolean ignoreConflict) {
        // Everything is sent as query-string parameters even though the request method is POST.
        List listArr = new ArrayList();
        listArr.add(new MyHttpParameters("token", token));
        listArr.add(new MyHttpParameters("teacherId", teacherId));
        listArr.add(new MyHttpParameters("classId", classId + ""));
        listArr.add(new MyHttpParameters("subjectId", subjectId + ""));
        listArr.add(new MyHttpParameters("subjectLevelId", subjectLevelId + ""));
        listArr.add(new MyHttpParameters("weekDay", week + ""));
        // %20 is a percent-encoded space, so the value reads as the chosen day followed by
        // midnight.
        listArr.add(new MyHttpParameters("startTime", date + "%2000:00:00"));
        listArr.add(new MyHttpParameters("weekPeriod", 1 + ""));
        listArr.add(new MyHttpParameters("classStartTime", startTime + ":00"));
        listArr.add(new MyHttpParameters("classEndTime", endTime + ":00"));
        listArr.add(new MyHttpParameters("validWeek", validWeek + ""));
        listArr.add(new MyHttpParameters("classType", 0 + ""));
        listArr.add(new MyHttpParameters("substituteTeacher", substituteTeacher + ""));
        listArr.add(new MyHttpParameters("assistantTeacherIds", assistantTeacherIds));
        // A room id of -1 means no room, and the parameter is then left out entirely.
        if (roomId != -1) {
            listArr.add(new MyHttpParameters("classRoomId", roomId + ""));
        }
        // The flag is only added when true; a normal submit omits it.
        if (ignoreConflict) {
            listArr.add(new MyHttpParameters("ignoreConflict", "true"));
        }

        mHttpRequestAddClass.requestString("https://web.schedule.example/app/teacher/classtimeschedule/ajax/add" + "?" + MyHttpParameters.parameterstoString(listArr));
    }

    private void httpRequestListAllTeacher(String username, String token, String teacherId) {
        List listArr = new ArrayList();
        listArr.add(new MyHttpParameters("token", token));
        listArr.add(new MyHttpParameters("teacherId", teacherId));

        mHttpRequestListAllTeacher.requestString("https://web.schedule.example/app/teacher/ajax/listall" + "?" + MyHttpParameters.parameterstoString(listArr));
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest myHttpRequest, String p_strResult) {
        // The shared progress dialog is closed before dispatching, whichever request finished.
        mProgressDialog.cancel();
        mProgressDialog.hide();

        // Both requests report here, so the sender is matched against each field to pick the
        // parser.
        if (myHttpRequest.equals(mHttpRequestAddClass)) {
            parserAdd(p_strResult);
        } else if (myHttpRequest.equals(mHttpRequestListAllTeacher)) {
            parserListAllTeacher(p_strResult);
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest myHttpRequest) {
        // A failed request only closes the progress dialog; no message is shown and the form stays
        // as it was.
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    private void parserAdd(String p_strResult) {
        try {
            // Only an object returned by mJsonParser.error is examined; when none comes back,
            // nothing further happens here.
            JSONObject jsonObjects = mJsonParser.error(p_strResult);
            if (jsonObjects != null) {
                int error = jsonObjects.getInt("error");
                // Error 0 returns to the calling screen with RESULT_OK, chosen by enterType as in
                // goBack.
                if (error == 0) {
                    Intent intent;
                    if (transferAdd.enterType == 0) {
                        intent = new Intent(this, ScheduleAddCourseActivity.class);
                    } else {
                        intent = new Intent(this, ScheduleClassActivity.class);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    setResult(RESULT_OK);
                    startActivity(intent);
                    finish();
                } else if (error == 11001) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("提示");
                    builder.setMessage(jsonObjects.getString("msg"));
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onSubmit(true);
                        }
                    });
                    // Not cancelable, so the dialog can only be closed with one of its two
                    // buttons.
                    builder.setCancelable(false);
                    builder.show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parserListAllTeacher(String p_strResult) {
        try {
            JSONObject jsonObjects = mJsonParser.error(p_strResult);
            if (jsonObjects != null) {
                // Only the first element of the outer data array is read; its own data array holds
                // the teacher entries.
                JSONArray data = jsonObjects.getJSONArray("data");
                if (data.length() > 0) {
                    JSONObject object = data.getJSONObject(0);
                    // Clearing first means a repeated response replaces the list instead of
                    // appending duplicates.
                    mListAllTeacherArr.clear();
                    JSONArray teacherData = object.getJSONArray("data");
                    for (int i = 0; i < teacherData.length(); i++) {
                        JSONObject teacherInfoObj = teacherData.getJSONObject(i);
                        JSONObject teacherInfosJson = teacherInfoObj.getJSONObject("teacherInfo");
                        JSONArray teacherSubjectLevelJsons = null;
                        // A missing or JSON-null subject-level field is passed to TeacherInfo as
                        // null instead of throwing.
                        if (!teacherInfoObj.isNull("teacherSubjectLevel")) {
                            teacherSubjectLevelJsons = teacherInfoObj.getJSONArray("teacherSubjectLevel");
                        }
                        TeacherInfo teacherInfo = new TeacherInfo(teacherInfosJson, teacherSubjectLevelJsons);
                        mListAllTeacherArr.add(teacherInfo);
                    }
                }
                // Runs even when the outer data array is empty, in which case no name matches and
                // the field is cleared to an empty string.
                tv_mainTeacher.setText(getTeacherName(transferAdd.mainTeacher, mListAllTeacherArr));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan returning the first TeacherInfo whose id matches, or an empty string when none
     * does.
     */
    private String getTeacherName(int teacherId, List listArr) {
        for (Object obj : listArr) {
            TeacherInfo teacherInfo = (TeacherInfo) obj;
            if (teacherId == teacherInfo.id) {
                return teacherInfo.name;
            }
        }
        return "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so the form keeps its previous room and
        // assistants.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case kREQUEST_CODE_ROOM:
                    // The returned object replaces transferAdd completely, so all its fields now
                    // come from the copy sent when the room picker was opened.
                    transferAdd = (TransferAdd) data.getSerializableExtra("TransferAdd");
                    tv_room.setText(transferAdd.roomName);
                    break;
                case kREQUEST_CODE_ASSISTANT:
                    List transferArr = (List) data.getSerializableExtra("resultArr");
                    // The existing list is refilled in place instead of replaced, and the count
                    // label is updated to match.
                    transferAdd.assistantTeacherIds.clear();
                    for (Object objTeacherId : transferArr) {
                        transferAdd.assistantTeacherIds.add(objTeacherId);
                    }
                    tv_assistant.setText(transferAdd.assistantTeacherIds.size() + "位");
                    break;
            }
        }
    }
}
