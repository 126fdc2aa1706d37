/*
 * Lets a teacher move one class session to a new room, date, start time and assistant set, and
 * submit the change to the server. Intent extras fill two models: the read-only class record
 * transferData and the editable transferMove. Each edit writes into a label, into transferMove or
 * into the selection state of img_period, and onSubmit reads all of these back to build the update
 * request. When no teacher list comes with the intent, one is fetched first so the main teacher's
 * name can be shown and handed to the assistant picker. Both HTTP requests share one progress
 * dialog and report through onStringFinishLoading, which sends each reply to its parser. A
 * time-conflict reply offers to resubmit the same values with the conflict check switched off.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.move;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import java.util.Map;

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
 * Implements the three dialog callback interfaces so the count, time and date pickers report their
 * values straight back to this activity.
 */
public class ScheduleMoveClassActivity extends MyAppCompatActivity implements View.OnClickListener, NumberDialog.NumberDialogCallBack, TimeNumberDialog.TimeNumberDialogCallBack, DateNumberDialog.onCallBack
{
    private ImageView img_period;

    private TextView tv_cname;
    private TextView tv_room;
    private TextView tv_date;
    private TextView tv_date_week;
    private TextView tv_time;

    /**
     * tv_week holds the class count entered for a temporary session as plain text, and tv_zhou is
     * shown and hidden together with it.
     */
    private TextView tv_week;
    private TextView tv_temp;
    private TextView tv_zhou;

    private TextView tv_explanation;

    /**
     * Only one of these two rows stays on screen; onCreate collapses the other depending on
     * whether the class is in week mode.
     */
    private LinearLayout linearLayout_week;
    private LinearLayout linearLayout_notWeek;

    private TextView tv_mainTeacher;
    private TextView tv_assistant;

    /**
     * Class being moved, as passed in by the previous screen. It is read for the name, class type,
     * badge details and ids, and for the original start and end times, which fix the session
     * length.
     */
    private TransferData transferData = null;

    /**
     * Editable move state: room, weekday (0 = Sunday to 6 = Saturday), date, main teacher,
     * assistant ids, substitute flag and entry screen. A room selection replaces this object with
     * the copy returned by the picker.
     */
    private TransferMove transferMove = null;

    // 调课
    private MyHttpRequest mHttpRequestMoveClass;

    // 教师列表(班主任与导师)
    private MyHttpRequest mHttpRequestListAllTeacher;
    /**
     * List of TeacherInfo, either handed in by the caller or filled by parserListAllTeacher;
     * getTeacherName searches it and the assistant picker receives it.
     */
    private List mListAllTeacherArr;

    /**
     * One dialog shared by both requests, so whichever reply arrives first closes it.
     */
    private ProgressDialog mProgressDialog;

    private NumberDialog numberDialog;
    private TimeNumberDialog timeNumberDialog;
    private DateNumberDialog dateNumberDialog;

    /**
     * These codes tell the two picker results apart in onActivityResult.
     */
    private final int kREQUEST_CODE_ROOM      = 3;  // 选择教室
    private final int kREQUEST_CODE_ASSISTANT = 5;  // 选择协同导师

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_move_class);

        mNavigationBarLeft.setVisibility(View.VISIBLE);

        mNavigationBarRight.setImageResource(R.mipmap.finish_icon_n);
        mNavigationBarRight.setVisibility(View.VISIBLE);

        mNavigationBarTitle.setText("调课");
        setNavigationBarColor(Color.parseColor("#ff52af00"));

        // 上个页面传过来的数据
        transferData = (TransferData)getIntent().getSerializableExtra("TransferData");
        transferMove = (TransferMove)getIntent().getSerializableExtra("TransferMove");

        // Taking the teacher list from the caller lets this screen skip the list request further
        // down.
        Object teacherInfoArr = getIntent().getExtras().get("TeacherInfoArr");
        if (teacherInfoArr != null)
        {
            mListAllTeacherArr = (List)teacherInfoArr;
        }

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

        linearLayout_week  = (LinearLayout) findViewById(R.id.linearLayout_week);
        linearLayout_notWeek  = (LinearLayout) findViewById(R.id.linearLayout_notWeek);

        // 课程名称
        tv_cname.setText(transferData.className);

        // 教室
        tv_room.setText(transferMove.roomName);

        // 日期与时间
        String weekStr = "星期日";
        // transferMove.week uses 0 for Sunday through 6 for Saturday; any other value keeps the
        // Sunday default set just above.
        switch (transferMove.week)
        {
            case 0: weekStr = "星期日"; break;
            case 1: weekStr = "星期一"; break;
            case 2: weekStr = "星期二"; break;
            case 3: weekStr = "星期三"; break;
            case 4: weekStr = "星期四"; break;
            case 5: weekStr = "星期五"; break;
            case 6: weekStr = "星期六"; break;
            default: break;
        }

        // The stored date is a full timestamp, so the same string is split into a yyyy-MM-dd label
        // and an HH:mm label. onSubmit later reads these labels back, not transferMove.date.
        tv_date.setText(GlobalCode.formatDate(transferMove.date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        tv_date_week.setText(weekStr);
        tv_time.setText(GlobalCode.formatDate(transferMove.date, "yyyy-MM-dd HH:mm:ss", "HH:mm"));

        // 是否临时
        if (transferMove.isSubstitute == 1)
        {
            // A substitute session hides the long-term toggle and shows the temporary marker in
            // its place.
            img_period.setVisibility(View.INVISIBLE);
            tv_temp.setVisibility(View.VISIBLE);
        }
        else
        {
            img_period.setVisibility(View.VISIBLE);
            tv_temp.setVisibility(View.INVISIBLE);
        }

        // 事件
        tv_room.setOnClickListener(this);
        tv_date.setOnClickListener(this);
        tv_time.setOnClickListener(this);
        // img_period works as a long-term on/off toggle, while tv_week opens the class-count
        // dialog.
        img_period.setOnClickListener(this);
        tv_week.setOnClickListener(this);
        tv_assistant.setOnClickListener(this);

        // Number, time and date dialogs
        numberDialog = new NumberDialog();
        // The dialogs are created once and reused; each click only sets their starting values
        // again before showing them.
        numberDialog.setCallBack(this);

        timeNumberDialog = new TimeNumberDialog();
        timeNumberDialog.setCallBack(this);

        dateNumberDialog = new DateNumberDialog();
        dateNumberDialog.setCallBack(this);

        // http - 课程
        mHttpRequestMoveClass = new MyHttpRequest(this);

        // http - 教师
        mHttpRequestListAllTeacher = new MyHttpRequest(this);

        // 请求方式
        mHttpRequestMoveClass.mRequestMethod = "POST";

        mProgressDialog = GlobalCode.newProgressDialog(this);

        // 设置参与教师数量
        tv_assistant.setText(transferMove.assistantTeacherIds.size() + "位");

        // 判断是否是周上课模式
        boolean isWeekStatus = false;
        // Week mode applies only to class type 0 with at least one badge entry whose
        // classTimeScheduleTmp is 1, 2 or 3, and a missing key counts as 0. onSubmit repeats this
        // test, so the two checks must stay in step.
        if (transferData.classType == 0 && transferData.badgeDetail != null)
        {
            for (Object valueObj : transferData.badgeDetail)
            {
                Map value = (Map)valueObj;

                int classTimeScheduleTmp = GlobalCode.mapToInt(value, "classTimeScheduleTmp", 0);
                if (classTimeScheduleTmp == 1 || classTimeScheduleTmp == 2 || classTimeScheduleTmp == 3)
                {
                    isWeekStatus = true;
                    break;
                }
            }
        }

        // 设置周或非周
        if (!isWeekStatus)
        {
            // 非周的状态

            // 隐藏周模式
            linearLayout_notWeek.setVisibility(View.INVISIBLE);

            // Setting the height to 0 as well as INVISIBLE collapses the row. INVISIBLE on its own
            // would still reserve the row's space in the layout.
            LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) linearLayout_notWeek.getLayoutParams(); //取控件当前的布局参数
            linearParams.height = 0;// 控件的高强制设成0

            linearLayout_notWeek.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
        }
        else
        {
            // 周模式

            // 隐藏时长
            linearLayout_week.setVisibility(View.INVISIBLE);

            LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) linearLayout_week.getLayoutParams(); //取控件当前的布局参数
            linearParams.height = 0;// 控件的高强制设成0

            linearLayout_week.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
        }

        // The empty list is created before the request so parserListAllTeacher has a list to clear
        // and fill. The main teacher label stays empty until that reply arrives.
        if (mListAllTeacherArr == null)
        {
            // 如果一次都没有请求过，则发起http请求
            mListAllTeacherArr = new ArrayList();

            // 发起http请求
            httpRequestListAllTeacher(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);

            mProgressDialog.setMessage("加载中...");
            mProgressDialog.show();
        }
        else
        {
            // 刷新主导师
            String mainTeacherText = getTeacherName(transferMove.mainTeacher, mListAllTeacherArr);
            tv_mainTeacher.setText(mainTeacherText);
        }

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Cancelling both requests and dismissing the dialog ties their lifetime to this screen. A
        // progress dialog still showing when the activity ends would leak its window.
        mHttpRequestMoveClass.requestCancel();
        mHttpRequestListAllTeacher.requestCancel();
        if (mProgressDialog != null) mProgressDialog.dismiss();
    }

    @Override
    public void goBack()
    {
        // 左上导航栏 - 返回进入时的课表界面
        Intent intent = null;
        // enterType 0 means the schedule screen and any other value the class schedule screen;
        // parserMove applies the same rule after a successful save.
        if (transferMove.enterType == 0)
        {
            // 从【课程表】进入
            intent = new Intent(this, ScheduleActivity.class);
        }
        else
        {
            // 从【班级课表】进入
            intent = new Intent(this, ScheduleClassActivity.class);
        }
        // REORDER_TO_FRONT brings an existing instance of that screen forward in the task instead
        // of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        setResult(RESULT_CANCELED);
        startActivity(intent);
        finish();
    }

    /**
     * The toolbar button always submits with the conflict check on. Only the conflict dialog in
     * parserMove resubmits with it off.
     */
    @Override
    public void navigationBarRight()
    {
        // 提交按钮
        onSubmit(false);
    }

    /**
     * Gathers the edited values from the labels, transferMove and img_period, checks the session
     * length and class count, then sends the update. ignoreCheck is passed on to httpRequest,
     * which adds ignoreConflict=true when it is set.
     */
    private void onSubmit(boolean ignoreCheck)
    {
        // 提交按钮
        // 上课模式
        boolean isWeekStatus = false;
        // Same week-mode rule as in onCreate; the result decides how the class count is sent
        // below.
        if (transferData.classType == 0 && transferData.badgeDetail != null)
        {
            for (Object valueObj : transferData.badgeDetail)
            {
                Map value = (Map)valueObj;

                int classTimeScheduleTmp = GlobalCode.mapToInt(value, "classTimeScheduleTmp", 0);
                if (classTimeScheduleTmp == 1 || classTimeScheduleTmp == 2 || classTimeScheduleTmp == 3)
                {
                    isWeekStatus = true;
                    break;
                }
            }
        }

        // http - 开始上课时间
        String classStartTime = tv_time.getText().toString();

        // http - 结束上课时间
        String classEndTime = getEndTime(classStartTime, intervalMinute(transferData.classStartTime, transferData.classEndTime));

        // 如果结束时间已经超过下一天的0：00
        if (!isStartEarly(classStartTime, classEndTime))
        {
            // The new session keeps the original length. For example, an original 09:00:00 to
            // 10:30:00 gives 90 minutes, so a new start of 14:00 ends at 15:30. getEndTime wraps
            // past midnight, so 23:30 plus 90 minutes gives 01:00, which isStartEarly rejects and
            // which lands here.
            GlobalCode.alert(this, "提示", "时长不足，添加失败！");
            return;
        }

        // http - 日期
        String  dateStr = tv_date.getText().toString();

        // http - 星期数
        int weekDay = transferMove.week;
        // The server takes 1 to 7 with Sunday as 7, while transferMove.week uses 0 for Sunday.
        if (weekDay == 0)
        {
            weekDay = 7;
        }

        // http - 上多少节课
        int period = 1;
        if (!isWeekStatus)
        {
            // In non-week mode, a selected img_period means long-term and is sent as -1. Otherwise
            // the count typed into tv_week is sent, and a count of 0 or less is refused.
            if  (!img_period.isSelected())
            {
                // 非周的状态 + 临时：使用输入的节数
                period = Integer.parseInt(tv_week.getText().toString());
                if (period <= 0)
                {
                    GlobalCode.alert(this, "提示", "请输入节数！");
                    return;
                }
            }
            else
            {
                // 非周的状态 + 长期
                period = -1;
            }
        }
        else
        {
            // 周的状态
            period = 1;
        }

        // http - 是否临时
        int isSubstitute = 0;
        // Only an exact 1 marks a substitute; any other stored value is sent as 0.
        if (transferMove.isSubstitute == 1)
        {
            isSubstitute = 1;
        }

        // http - 协同导师
        String assistantTeacherIds = TextUtils.join(",", transferMove.assistantTeacherIds);

        // HTTP请求
        httpRequest(GlobalCode.username, GlobalCode.token,
                transferMove.mainTeacher + "", transferData.id, transferData.classId, transferData.subjectId, transferData.subjectLevelId,
                transferMove.roomId,
                classStartTime, classEndTime, dateStr, weekDay, period,
                isSubstitute,
                assistantTeacherIds, ignoreCheck);

        // The dialog is closed again by onStringFinishLoading or onStringFailWithError.
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_week:
            {
                // Each dialog is shown only when no fragment with its tag is present, so a second
                // tap while it is open adds no second copy. The count dialog always starts at 1,
                // not at the current tv_week value.
                if (getSupportFragmentManager().findFragmentByTag("numberDialog") == null)
                {
                    FragmentManager fm = getSupportFragmentManager();
                    numberDialog.setNumber(1);
                    numberDialog.show(fm, "numberDialog");
                }
            }
            break;

            case R.id.tv_date:
            {
                // The date dialog also uses the tag numberDialog, so this check blocks it while
                // the count dialog is open, and the tv_week check blocks the count dialog while
                // this one is open.
                if (getSupportFragmentManager().findFragmentByTag("numberDialog") == null)
                {

                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    Date tempDate = null;

                    try
                    {
                        // tv_date holds yyyy-MM-dd from onCreate or onDateNumberDialogOK. If it
                        // cannot be parsed, tempDate stays null and no dialog is shown.
                        tempDate = formatter.parse(tv_date.getText().toString());
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                    }

                    // 初始化
                    if (tempDate != null)
                    {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(tempDate);
                        int year = calendar.get(Calendar.YEAR);
                        // Calendar.MONTH counts from 0 for January; this raw value is what the
                        // date dialog receives.
                        int month = calendar.get(Calendar.MONTH);
                        int day = calendar.get(Calendar.DAY_OF_MONTH);

                        FragmentManager fm = getSupportFragmentManager();
                        dateNumberDialog.setDate("选择日期", year, month, day);
                        dateNumberDialog.show(fm, "numberDialog");
                    }
                }
            }
            break;

            case R.id.tv_time:
            {
                if (getSupportFragmentManager().findFragmentByTag("timeDialog") == null)
                {
                    FragmentManager fm = getSupportFragmentManager();

                    // tv_time always holds HH:mm, set in onCreate or onTimeNumberDialogSave, so
                    // the first two tokens are the hour and the minute.
                    String[] tokens = tv_time.getText().toString().split(":");

                    timeNumberDialog.setHour(Integer.parseInt(tokens[0]));
                    timeNumberDialog.setMinute(Integer.parseInt(tokens[1]));

                    timeNumberDialog.show(fm, "timeDialog");
                }
            }
            break;

            case R.id.img_period:
            {
                // The selected state of img_period is the long-term flag that onSubmit reads.
                // Selecting it hides the class-count input, because long-term sends -1 instead of
                // a count.
                if (img_period.isSelected())
                {
                    img_period.setSelected(false);

                    // 上课时长
                    tv_week.setVisibility(View.VISIBLE);
                    tv_zhou.setVisibility(View.VISIBLE);

                    // 文字说明
                    tv_explanation.setText("临时：本课程临时在此时间段排课1节或多节。");
                }
                else
                {
                    img_period.setSelected(true);

                    // 上课时长
                    tv_week.setVisibility(View.INVISIBLE);
                    tv_zhou.setVisibility(View.INVISIBLE);

                    // 文字说明
                    tv_explanation.setText("长期：本课程固定每周在此时间段排课。");
                }

            }
            break;

            case R.id.tv_room:
            {
                // The room picker gets the whole transferMove and returns an updated one under the
                // same key, which onActivityResult applies.
                Intent intent = new Intent(this, ScheduleSelectActivity.class);
                intent.putExtra("RequestType", ScheduleSelectActivity.kTYPE_CLASS_MOVE_ROOM);     // 请求类型 - 排课最后选择教室
                intent.putExtra("TransferMove", transferMove);
                startActivityForResult(intent, kREQUEST_CODE_ROOM);

                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
            break;

            case R.id.tv_assistant:
            {
                Intent intent = new Intent(this, ScheduleSelectAssistantActivity.class);

                // 数据传输
                TransferAssistant transferAssistant = new TransferAssistant();
                transferAssistant.enterType = 1;

                transferAssistant.mainTeacher = transferMove.mainTeacher;
                transferAssistant.subjectId = transferMove.subjectId;
                transferAssistant.assistantTeacherIds = new ArrayList();
                for (Object assistObj : transferMove.assistantTeacherIds)
                {
                    transferAssistant.assistantTeacherIds.add(assistObj);
                }

                intent.putExtra("TransferAssistant", transferAssistant);

                // 数据传输 - 带过来所有教师
                Bundle bundle = new Bundle();
                // The teacher list is passed along for the picker to use; it may still be empty if
                // the list request has not answered yet.
                bundle.putSerializable("TeacherInfoArr", (Serializable) mListAllTeacherArr);
                intent.putExtras(bundle);

                startActivityForResult(intent, kREQUEST_CODE_ASSISTANT);

                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
            break;
        }
    }

    @Override
    public void onNumberDialogCancel(NumberDialog dialog)
    {

    }

    @Override
    public void onNumberDialogSave(NumberDialog dialog, int number)
    {
        // Only the dialog shown under the numberDialog tag writes tv_week. The value is stored as
        // text and parsed again in onSubmit.
        if (dialog.getTag().equals("numberDialog"))
        {
            tv_week.setText(number + "");
        }
    }

    @Override
    public void onTimeNumberDialogSave(TimeNumberDialog dialog, int hour, int minute)
    {
        if (dialog.getTag().equals("timeDialog"))
        {
            String hourStr = "";
            String minuteStr = "";
            // Pads each part to two digits, for example hour 9 and minute 5 become 09:05. This
            // keeps the HH:mm form that the tv_time click, getEndTime and isStartEarly split or
            // parse.
            if (hour < 10)
            {
                hourStr = "0" + hour;
            }
            else
            {
                hourStr = hour + "";
            }

            if (minute < 10)
            {
                minuteStr = "0" + minute;
            }
            else
            {
                minuteStr = minute + "";
            }
            tv_time.setText(hourStr + ":" + minuteStr);
        }
    }

    @Override
    public void onTimeNumberDialogCancel(TimeNumberDialog dialog)
    {

    }

    @Override
    public void onDateNumberDialogCancel(DateNumberDialog dialog)
    {

    }

    @Override
    public void onDateNumberDialogOK(DateNumberDialog dialog, int year, int month, int day)
    {
        // The chosen fields are joined into text and parsed again, so tv_date is written with
        // zero-padded yyyy-MM-dd. SimpleDateFormat accepts single-digit month and day fields here,
        // so a day of 5 is shown as 05.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date tempDate = null;

        try
        {
            String dateStr = year + "-" + month + "-" + day;
            tempDate = formatter.parse(dateStr);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }


        // 显示日期
        tv_date.setText(formatter.format(tempDate));

        // 显示星期
        transferMove.week = dateToWeek(tempDate);
        // The new weekday is stored in transferMove.week, so onSubmit sends the day that matches
        // the new date and the label below shows its name.
        String weekStr = "星期日";
        switch (transferMove.week)
        {
            case 0: weekStr = "星期日"; break;
            case 1: weekStr = "星期一"; break;
            case 2: weekStr = "星期二"; break;
            case 3: weekStr = "星期三"; break;
            case 4: weekStr = "星期四"; break;
            case 5: weekStr = "星期五"; break;
            case 6: weekStr = "星期六"; break;
            default: break;
        }

        tv_date_week.setText(weekStr);

        // The date dialog is closed here explicitly after its values have been applied.
        dateNumberDialog.dismiss();
    }

    // 返回值 0 = 星期日, 1 = 星期一 ... 6 = 星期六
    private int dateToWeek(Date myDate)
    {
        // Calendar numbers Sunday as 1 and Saturday as 7. Sunday has no case of its own, so it
        // falls through to the default and returns 0.
        Calendar cal = Calendar.getInstance();
        cal.setTime(myDate);
        switch (cal.get(Calendar.DAY_OF_WEEK))
        {
            case Calendar.MONDAY:    return 1;
            case Calendar.TUESDAY:   return 2;
            case Calendar.WEDNESDAY: return 3;
            case Calendar.THURSDAY:  return 4;
            case Calendar.FRIDAY:    return 5;
            case Calendar.SATURDAY:  return 6;
            default: break;
        }
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker leaves everything unchanged. A room result replaces transferMove as a
        // whole, so its week, assistants and other fields all come from the picker's returned
        // copy.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == kREQUEST_CODE_ROOM)
            {
                // 教室选择界面
                transferMove = (TransferMove)data.getSerializableExtra("TransferMove");

                // 设置教室名
                tv_room.setText(transferMove.roomName);
            }
            else if (requestCode == kREQUEST_CODE_ASSISTANT)
            {
                // 协同导师界面返回
                // 数据传输
                List resultArr = (List)data.getSerializableExtra("resultArr");

                // 协同导师列表
                transferMove.assistantTeacherIds.clear();
                // The list is cleared and refilled in place rather than replaced, so the same list
                // object is kept.
                for (Object resultObj : resultArr)
                {
                    transferMove.assistantTeacherIds.add(resultObj);
                }

                tv_assistant.setText(transferMove.assistantTeacherIds.size() + "位");
            }
        }
    }

    /**
     * http - 调课
     */
    private void httpRequest(String username, String token,
                             String teacherId, int id, int classId, int subjectId, int subjectLevelId,
                             int classRoomId,
                             String classStartTime, String classEndTime, String date, int weekDay, int validWeek,
                             int substituteTeacher,
                             String assistantTeacherIds,
                             boolean ignoreCheck)
    {
        // 请求数据
        List params = new ArrayList();
        // Every value goes into the URL query string, even though onCreate sets the method to
        // POST. parameterstoString builds that string.
        params.add(new MyHttpParameters("token",  token));
        params.add(new MyHttpParameters("teacherId",  teacherId));
        params.add(new MyHttpParameters("id",  "" + id));

        params.add(new MyHttpParameters("classId", "" + classId));

        params.add(new MyHttpParameters("subjectId", subjectId + ""));
        params.add(new MyHttpParameters("subjectLevelId", subjectLevelId + ""));

        params.add(new MyHttpParameters("weekDay", weekDay + ""));

        // %20 is a percent-encoded space, so the server receives the date followed by 00:00:00, a
        // midnight timestamp.
        params.add(new MyHttpParameters("startTime", date + "%2000:00:00"));

        // The weekPeriod field is always sent as 1. The validWeek argument goes out as validWeek
        // below, carrying the class count from onSubmit, with -1 for long-term.
        params.add(new MyHttpParameters("weekPeriod", "1"));

        // The times are HH:mm here and gain :00 seconds; for example, 14:00 is sent as 14:00:00.
        params.add(new MyHttpParameters("classStartTime", classStartTime + ":00"));

        params.add(new MyHttpParameters("classEndTime", classEndTime + ":00"));

        params.add(new MyHttpParameters("validWeek", validWeek + ""));

        // classType is always sent as 0, whatever transferData.classType holds.
        params.add(new MyHttpParameters("classType", 0 + ""));

        params.add(new MyHttpParameters("substituteTeacher", substituteTeacher + ""));

        params.add(new MyHttpParameters("assistantTeacherIds", assistantTeacherIds));

        // A room id of -1 leaves classRoomId out of the request altogether.
        if (classRoomId != -1)
        {
            params.add(new MyHttpParameters("classRoomId", "" + classRoomId));
        }

        // This flag is set only on a resubmit after the user confirms a conflict in parserMove.
        if (ignoreCheck)
        {
            params.add(new MyHttpParameters("ignoreConflict", "true"));
        }

        mHttpRequestMoveClass.requestString("https://web.campus.example/app/teacher/classtimeschedule/ajax/update?" + MyHttpParameters.parameterstoString(params));

    }

    /**
     * http - 教师列表(班主任与导师)
     */
    private void httpRequestListAllTeacher(String username, String token, String teacherId)
    {
        // 请求数据
        List params = new ArrayList();
        // Only the token and teacher id are sent; the reply is handled by parserListAllTeacher.
        params.add(new MyHttpParameters("token",  token));
        params.add(new MyHttpParameters("teacherId",  teacherId));

        mHttpRequestListAllTeacher.requestString("https://web.campus.example/app/teacher/ajax/listall?" + MyHttpParameters.parameterstoString(params));
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest request, String result)
    {
        super.onStringFinishLoading(request, result);

        // The shared dialog is closed before routing, whichever request finished. The two requests
        // are told apart by comparing against the two request fields.
        mProgressDialog.cancel();
        mProgressDialog.hide();

        if (request.equals(mHttpRequestMoveClass))
        {
            // 调课
            parserMove(result);    // 解析
        }
        else if (request.equals(mHttpRequestListAllTeacher))
        {
            // 获取教师列表
            parserListAllTeacher(result);
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest request)
    {
        super.onStringFailWithError(request);

        // A failure only closes the dialog here. The form keeps its values for another attempt.
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    /**
     * 解析 - 调课
     * @param jsonString http请求返回的字符串
     */
    public void parserMove(String jsonString)
    {
        try
        {
            // When mJsonParser.error returns null, nothing further happens in this method.
            JSONObject jsonObject = mJsonParser.error(jsonString);
            if (jsonObject != null)
            {
                int error = jsonObject.getInt("error");
                // Error 0 means success and returns to the entry screen with RESULT_OK. Any code
                // other than 0 or 11001 leaves this screen as it is.
                if (error == 0)
                {
                    Intent intent = null;
                    if (transferMove.enterType == 0)
                    {
                        // 从【课程表】进入
                        intent = new Intent(this, ScheduleActivity.class);
                    }
                    else
                    {
                        // 从【班级课表】进入
                        intent = new Intent(this, ScheduleClassActivity.class);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    setResult(RESULT_OK);
                    startActivity(intent);
                    finish();

                }
                else if (error == 11001)
                {
                    // 上课时间冲突，确认后忽略冲突重新提交
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    // Error 11001 shows the server's msg text. Confirming calls onSubmit(true),
                    // which rereads the current labels and sends them with ignoreConflict. The
                    // dialog cannot be closed by back or by tapping outside, so one of the two
                    // buttons must be chosen.
                    dialog.setTitle("提示");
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
            e.printStackTrace();
        }
    }

    /**
     * 解析 - 获取教师列表
     */
    private void parserListAllTeacher(String jsonString)
    {
        try
        {
            // Only the first group under data is read, and that group's own data array holds one
            // entry per teacher.
            JSONObject jsonObject = mJsonParser.error(jsonString);
            if (jsonObject != null)
            {
                // 组 - List
                JSONArray groupJsonAry = jsonObject.getJSONArray("data");

                // 组
                if (groupJsonAry.length() > 0)
                {
                    JSONObject groupJson = groupJsonAry.getJSONObject(0);
                    // The list is cleared only when a group exists, so an empty reply keeps
                    // whatever the list already held.
                    mListAllTeacherArr.clear();

                    // 条目 - List
                    JSONArray dataJsonAry = groupJson.getJSONArray("data");

                    // 条目
                    for (int index = 0; index < dataJsonAry.length(); ++index)
                    {
                        JSONObject dataJson = dataJsonAry.getJSONObject(index);

                        // 教师个人信息
                        JSONObject teacherInfoJson = dataJson.getJSONObject("teacherInfo");

                        // 教师所属领域
                        JSONArray teacherSubjectLevelJsonAry = null;
                        // teacherSubjectLevel may be null or absent, and TeacherInfo then receives
                        // null for it.
                        if (!dataJson.isNull("teacherSubjectLevel"))
                        {
                            teacherSubjectLevelJsonAry = dataJson.getJSONArray("teacherSubjectLevel");
                        }

                        TeacherInfo teacherInfo = new TeacherInfo(teacherInfoJson, teacherSubjectLevelJsonAry);
                        mListAllTeacherArr.add(teacherInfo);
                    }

                }

                // 主导师
                String mainTeacherText = getTeacherName(transferMove.mainTeacher, mListAllTeacherArr);
                // This runs even when no group came back, so the label is refreshed from whatever
                // the list still holds.
                tv_mainTeacher.setText(mainTeacherText);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     *
     * @param teacherId 教师ID
     * @param teacherList 条目 - List
     */
    private String getTeacherName(int teacherId, List teacherList)
    {
        // Linear search by id. It returns the name of the first match, or an empty string when
        // nothing matches, which includes an empty list.
        for (Object obj : teacherList)
        {
            TeacherInfo teacherInfo = (TeacherInfo)obj;
            if (teacherId == teacherInfo.id)
            {
                return teacherInfo.name;
            }
        }

        return "";
    }

    /**
     *
     * @param startHourMinuteTimeStr 开始时间
     * @param endHourMinuteTimeStr   结束时间
     * @return 相差的分钟数
     */
    private int intervalMinute(String startHourMinuteTimeStr, String endHourMinuteTimeStr)
    {
        // Both arguments must be in HH:mm:ss form; for example, 09:00:00 and 10:45:00 give 105
        // minutes. An end before the start gives a negative count, so isStartEarly later rejects
        // the submit. A parse failure gives 0, which makes the new end equal to the new start.
        DateFormat formatter = new SimpleDateFormat ("HH:mm:ss");

        int minute        = 0;

        try
        {
            // 开始时间
            Date startTime = formatter.parse(startHourMinuteTimeStr);

            // 结束时间
            Date endTime = formatter.parse(endHourMinuteTimeStr);

            // 差的分钟数
            minute = (int)((endTime.getTime() - startTime.getTime()) / 60000L);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            minute = 0;
        }

        return minute;
    }

    /**
     *
     * @param startHourMinuteTimeStr 开始时间
     * @param durationMinute 上课分钟间隔
     * @return
     */
    private String getEndTime(String startHourMinuteTimeStr, int durationMinute)
    {
        // Parses HH:mm, adds the minutes and formats HH:mm again. The day is dropped, so times
        // wrap past midnight; for example, 23:00 plus 90 minutes gives 00:30. An unparseable start
        // returns an empty string, which isStartEarly treats as false.
        SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm");

        Date tempDate = null;

        try
        {
            tempDate = formatter.parse(startHourMinuteTimeStr);

        } catch (ParseException e)
        {
            e.printStackTrace();
        }

        if (tempDate == null) return "";

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(tempDate);
        calendar.add(Calendar.MINUTE, durationMinute);

        return formatter.format(calendar.getTime());
    }

    /**
     *
     * @param hourMinuteTimeStr0 时间字符串
     * @param hourMinuteTimeStr1 时间字符串
     * @return 第一个时间不晚于第二个时间时为true
     */
    private boolean isStartEarly(String hourMinuteTimeStr0, String hourMinuteTimeStr1)
    {
        // 09:00:00	10:00:00
        String[] tokens0 = hourMinuteTimeStr0.split(":");
        String[] tokens1 = hourMinuteTimeStr1.split(":");

        // Compares hours, then minutes; equal times count as early. For example, 10:00 against
        // 10:00 is true, and 10:30 against 10:15 is false. If either side has fewer than two
        // tokens, including an empty string, the result is false.
        if (tokens0.length >= 2 && tokens1.length >= 2)
        {
            int hour0   = Integer.parseInt(tokens0[0]);
            int minute0 = Integer.parseInt(tokens0[1]);

            int hour1   = Integer.parseInt(tokens1[0]);
            int minute1 = Integer.parseInt(tokens1[1]);

            if (hour0 > hour1)
            {
                return false;
            }
            else if (hour0 == hour1)
            {
                if (minute0 > minute1)
                {
                    return false;
                }
                else
                {
                    return true;
                }

            }
            else
            {
                return true;
            }
        }
        else
        {
            return false;
        }

    }
}
