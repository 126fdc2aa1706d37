/*
 * Shows a teacher's class statistics for a chosen date range, split into single and group classes
 * and into main and assistant roles, with people, lesson and clock-hour counts plus their sums.
 * The range lives only as yyyy/MM/dd text in the start and end views. Preset buttons or the shared
 * date dialog change it, then checkButtonHighlight marks the matching preset and a request chain
 * starts. The single-class query runs first; its parser stores counters and sends the group query,
 * and the group parser writes every label. All three requests share one progress dialog and one
 * callback, which routes each response by request object.
 */
package calvivo.com.teacher.tab.home.items.myclasses.controller.segmented;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import code.common.controller.MyFragment;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.myclasses.controller.earn.ClassEarnDialog;
import calvivo.com.teacher.tab.home.items.myclasses.controller.list.ClassListActivity;
import calvivo.com.teacher.tab.home.items.myclasses.controller.singlerecord.SingleSegmentedActivity;
import calvivo.com.teacher.tab.home.items.myclasses.controller.substituterecord.SubstituteRecordActivity;
import calvivo.com.teacher.tab.home.items.myclasses.model.list.TransferDataSingle;

/**
 * Acts as the click listener for every tappable view and as the date dialog's callback;
 * mJsonParser, used by the parsers below, comes from MyFragment.
 */
public class StatisticsFragment extends MyFragment implements android.view.View.OnClickListener,
        ClassEarnDialog.ClassEarnDialogCallBack{

    /**
     * Preset range buttons; checkButtonHighlight resets all six and then gives at most one of them
     * the selected background.
     */
    private TextView textView_today;
    private TextView textView_yesterday;
    private TextView textView_thisweek;
    private TextView textView_lastweek;
    private TextView textView_thismonth;
    private TextView textView_lastmonth;
    /**
     * Root view from onCreateView; every findViewById in onActivityCreated reads from it, so it
     * must be set before that method runs.
     */
    private View mView;
    /**
     * Hold the current range as yyyy/MM/dd text and are its only store: every request and every
     * screen launch reads the range back from these two views.
     */
    private TextView mTextViewStart, mTextViewEnd;
    /**
     * Result labels, filled with unit suffixes by parserGroup; the Sum labels show single plus
     * group values.
     */
    private TextView labelSingleMainPeople;
    private TextView labelSingleAssistantPeople;
    private TextView labelGroupMainPeople;
    private TextView labelGroupAssistantPeople;
    private TextView labelSumMainPeople;
    private TextView labelSumAssistantPeople;
    private TextView labelSingleMainCount;
    private TextView labelSingleAssistantCount;
    private TextView labelSingleMainClockCount;
    private TextView labelSingleAssistantClockCount;
    private TextView labelGroupMainCount;
    private TextView labelGroupAssistantCount;
    private TextView labelGroupMainClockCount;
    private TextView labelGroupAssistantClockCount;
    private TextView labelSumMainCount;
    private TextView labelSumAssistantCount;
    private TextView labelSumMainClockCount;
    private TextView labelSumAssistantClockCount;
    /**
     * Tapping these opens, in order, the single-class drill-down (through a request first), the
     * class list screen, and the substitute record screen.
     */
    private RelativeLayout relativeLayoutSingle;
    private RelativeLayout relativeLayoutGrounp;
    private RelativeLayout relativeLayoutBottomBar;
    /**
     * One dialog instance serves both start and end edits; the tag it is shown with, StartDialog
     * or EndDialog, tells onClassEarnDialogOK which field to change.
     */
    private ClassEarnDialog mClassEarnDialog;
    /**
     * Separate request objects let onStringFinishLoading tell responses apart by identity:
     * single-class counts, group-class counts, and the single course list.
     */
    private MyHttpRequest mHttpRequestSingle;
    private MyHttpRequest mHttpRequestGroup;
    private MyHttpRequest mHttpRequestNextToSingle;
    /**
     * Shared spinner, shown around each request and hidden by either HTTP callback.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Counters filled by the two parsers. parserSingle resets all twelve, group ones included,
     * before parserGroup fills the group ones, and parserGroup reads both sets to build the sums.
     */
    private int mSingleMainPeople=0;
    private int mSingleAssistantPeople=0;
    private int mSingleMainCount=0;
    private int mSingleAssistantCount=0;
    private int mSingleMainClockCount=0;
    private int mSingleAssistantClockCount=0;
    private int mGroupMainPeople=0;
    private int mGroupAssistantPeople=0;
    private int mGroupMainCount=0;
    private int mGroupAssistantCount=0;
    private int mGroupMainClockCount=0;
    private int mGroupAssistantClockCount=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the container attaches it; kept in mView for the
        // lookups in onActivityCreated.
        mView = inflater.inflate(R.layout.fragment_class_statistics, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here, once the activity exists; tapping the start or end field opens
        // the date dialog for that end of the range.
        mTextViewStart = (TextView)mView.findViewById(R.id.textView_start);
        mTextViewEnd = (TextView)mView.findViewById(R.id.textView_end);
        mTextViewStart.setOnClickListener(this);
        mTextViewEnd.setOnClickListener(this);
        labelSingleMainPeople = (TextView)mView.findViewById(R.id.labelSingleMainPeople);
        labelSingleAssistantPeople = (TextView)mView.findViewById(R.id.labelSingleAssistantPeople);
        labelGroupMainPeople = (TextView)mView.findViewById(R.id.labelGroupMainPeople);
        labelGroupAssistantPeople = (TextView)mView.findViewById(R.id.labelGroupAssistantPeople);
        labelSumMainPeople = (TextView)mView.findViewById(R.id.labelSumMainPeople);
        labelSumAssistantPeople = (TextView)mView.findViewById(R.id.labelSumAssistantPeople);
        labelSingleMainCount = (TextView)mView.findViewById(R.id.labelSingleMainCount);
        labelSingleAssistantCount = (TextView)mView.findViewById(R.id.labelSingleAssistantCount);
        labelSingleMainClockCount = (TextView)mView.findViewById(R.id.labelSingleMainClockCount);
        labelSingleAssistantClockCount = (TextView)mView.findViewById(R.id.labelSingleAssistantClockCount);
        labelGroupMainCount = (TextView)mView.findViewById(R.id.labelGroupMainCount);
        labelGroupAssistantCount = (TextView)mView.findViewById(R.id.labelGroupAssistantCount);
        labelGroupMainClockCount = (TextView)mView.findViewById(R.id.labelGroupMainClockCount);
        labelGroupAssistantClockCount = (TextView)mView.findViewById(R.id.labelGroupAssistantClockCount);
        labelSumMainCount = (TextView)mView.findViewById(R.id.labelSumMainCount);
        labelSumAssistantCount = (TextView)mView.findViewById(R.id.labelSumAssistantCount);
        labelSumMainClockCount = (TextView)mView.findViewById(R.id.labelSumMainClockCount);
        labelSumAssistantClockCount = (TextView)mView.findViewById(R.id.labelSumAssistantClockCount);

        textView_today = (TextView)mView.findViewById(R.id.textView_today);
        textView_yesterday = (TextView)mView.findViewById(R.id.textView_yesterday);
        textView_thisweek = (TextView)mView.findViewById(R.id.textView_thisweek);
        textView_lastweek = (TextView)mView.findViewById(R.id.textView_lastweek);
        textView_thismonth = (TextView)mView.findViewById(R.id.textView_thismonth);
        textView_lastmonth = (TextView)mView.findViewById(R.id.textView_lastmonth);

        relativeLayoutSingle = (RelativeLayout)mView.findViewById(R.id.relativeLayoutSingle);
        relativeLayoutGrounp = (RelativeLayout)mView.findViewById(R.id.relativeLayoutGrounp);
        relativeLayoutBottomBar = (RelativeLayout)mView.findViewById(R.id.relativeLayout_bottom_bar);
        // People and lesson labels show 0 until the first response is parsed; the clock-hour
        // labels are not set here.
        labelSingleMainPeople.setText("0");
        labelSingleAssistantPeople.setText("0");
        labelGroupMainPeople.setText("0");
        labelGroupAssistantPeople.setText("0");
        labelSumMainPeople.setText("0");
        labelSumAssistantPeople.setText("0");
        labelSingleMainCount.setText("0");
        labelSingleAssistantCount.setText("0");
        labelGroupMainCount.setText("0");
        labelGroupAssistantCount.setText("0");
        labelSumMainCount.setText("0");
        labelSumAssistantCount.setText("0");

        // All preset buttons and the three panels share this fragment as listener; onClick tells
        // them apart by view identity.
        textView_today.setOnClickListener(this);
        textView_yesterday.setOnClickListener(this);
        textView_thisweek.setOnClickListener(this);
        textView_lastweek.setOnClickListener(this);
        textView_thismonth.setOnClickListener(this);
        textView_lastmonth.setOnClickListener(this);

        relativeLayoutSingle.setOnClickListener(this);
        relativeLayoutGrounp.setOnClickListener(this);
        relativeLayoutBottomBar.setOnClickListener(this);
        // The default range runs from the first of the current month to today, e.g. on 2024/03/15
        // it is 2024/03/01 to 2024/03/15. checkButtonHighlight is not called here, so no preset
        // starts highlighted.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        TimeZone timeZone = TimeZone.getDefault();
        format.setTimeZone(timeZone);
        mTextViewStart.setText(format.format(startOfCurrentMonth()));
        // The end defaults to today in the device's default time zone, the same zone every preset
        // uses when it formats dates.
        mTextViewEnd.setText(format.format(new Date()));

        // The dialog callback and all three request objects must exist before httpRequestSingle
        // below, because its response and the chained group request go through them.
        mClassEarnDialog = new ClassEarnDialog();
        mClassEarnDialog.setCallBack(this);
        mHttpRequestSingle = new MyHttpRequest(this);
        mHttpRequestGroup = new MyHttpRequest(this);
        mHttpRequestNextToSingle = new MyHttpRequest(this);
        // The first load starts as soon as the views are ready, using the default range.
        mProgressDialog = GlobalCode.newProgressDialog(getContext());
        httpRequestSingle(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID );
        // The message is set after the request call; the spinner covers the wait until
        // onStringFinishLoading or onStringFailWithError hides it.
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed here so the progress dialog does not stay on screen once the fragment is
        // destroyed.
        mProgressDialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Opens the shared date dialog preset to the current start date. If a fragment tagged
        // StartDialog is already present, nothing happens, so a double tap does not show it twice.
        if (view.equals(mTextViewStart)){
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag("StartDialog");
            if (fragment == null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                Date date = null;
                try {
                    // The text is only ever written by this fragment's own formatting. A parse
                    // failure only prints the trace, leaves date null and skips the dialog.
                    date = format.parse(mTextViewStart.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (date!=null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    int year = calendar.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based, so 2024/03/05 gives setDate year 2024, month
                    // 2, day 5.
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    fm = getActivity().getSupportFragmentManager();
                    mClassEarnDialog.setDate(year, month, day);
                    mClassEarnDialog.show(fm, "StartDialog");
                }
            }
        }else if(view.equals(mTextViewEnd)){
            // Same as the start branch, but reads the end field and shows the dialog with tag
            // EndDialog.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag("EndDialog");
            if (fragment == null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                Date date = null;
                try {
                    date = format.parse(mTextViewEnd.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (date!=null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    fm = getActivity().getSupportFragmentManager();
                    mClassEarnDialog.setDate(year, month, day);
                    mClassEarnDialog.show(fm, "EndDialog");
                }
            }

        } else if (view.equals(textView_today)) {
            //今日
            //设置开始时间和结束时间均为当前日期
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            // Today: start and end are both today's date, giving a one-day range.
            TimeZone timeZone = TimeZone.getDefault();
            format.setTimeZone(timeZone);
            String today = format.format(new Date());
            mTextViewStart.setText(today);
            mTextViewEnd.setText(today);

            // Each preset sets the text first, then highlights the matching button, then reloads.
            // The request reads the new text from the views, so this order matters.
            checkButtonHighlight();

            httpRequestSingle(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
            mProgressDialog.setMessage("加载中...");
            mProgressDialog.show();

        } else if (view.equals(textView_yesterday)) {
            //昨天
            //设置开始时间和结束时间均为昨天
            Date date = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Adding a negative day count rolls across month and year boundaries, e.g. 2024/03/01
            // becomes 2024/02/29.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            Date minusDay = calendar.getTime();

            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            TimeZone timeZone = TimeZone.getDefault();
            format.setTimeZone(timeZone);
            String yesterday = format.format(minusDay);

            mTextViewStart.setText(yesterday);
            mTextViewEnd.setText(yesterday);

            checkButtonHighlight();

            httpRequestSingle(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
            mProgressDialog.setMessage("加载中...");
            mProgressDialog.show();

        } else if (view.equals(textView_thisweek)) {
            //这个星期
            //获取本周一日期，并加六天得到本周日的日期
            Date mondayDate = startOfCurrentWeek(new Date());

            // startOfCurrentWeek treats Monday as the first day, so the range is Monday to Sunday;
            // e.g. on Wednesday 2024/03/13 it is 2024/03/11 to 2024/03/17.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mondayDate);
            calendar.add(Calendar.DAY_OF_MONTH, 6);
            Date sundayDate = calendar.getTime();

            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            TimeZone timeZone = TimeZone.getDefault();
            format.setTimeZone(timeZone);
            String firstDay = format.format(mondayDate);
            String lastDay = format.format(sundayDate);

            mTextViewStart.setText(firstDay);
            mTextViewEnd.setText(lastDay);

            checkButtonHighlight();

            httpRequestSingle(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
            mProgressDialog.setMessage("加载中...");
            mProgressDialog.show();

        } else if (view.equals(textView_lastweek)) {
            //上个星期

            //获取本周一日期，并减一周得到上周的日期
            Date mondayDate = startOfCurrentWeek(new Date());

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mondayDate);
            // Seven days before this Monday is last Monday, and six days after that is last
            // Sunday; e.g. this Monday 2024/03/11 gives 2024/03/04 to 2024/03/10.
            calendar.add(Calendar.DAY_OF_MONTH, -7);
            Date lastMondayDate = calendar.getTime();

            calendar.setTime(lastMondayDate);
            calendar.add(Calendar.DAY_OF_MONTH, 6);
            Date lastSundayDate = calendar.getTime();

            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            TimeZone timeZone = TimeZone.getDefault();
            format.setTimeZone(timeZone);
            String firstDay = format.format(lastMondayDate);
            String lastDay = format.format(lastSundayDate);

            mTextViewStart.setText(firstDay);
            mTextViewEnd.setText(lastDay);

            checkButtonHighlight();

            httpRequestSingle(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
            mProgressDialog.setMessage("加载中...");
            mProgressDialog.show();

        } else if (view.equals(textView_thismonth)) {
            //这个月
            //获取本月一号，并加一个月减一天得到本月月末的日期
            Date startOfCurrentMonth = startOfCurrentMonth();

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startOfCurrentMonth);
            // Adding one month to the 1st and stepping back one day gives the month's last day,
            // e.g. 2024/02/01 to 2024/03/01 to 2024/02/29, so Calendar handles month lengths and
            // leap years.
            calendar.add(Calendar.MONTH, 1);
            calendar.add(Calendar.DAY_OF_MONTH, -1);

            Date endOfCurrentMonth = calendar.getTime();

            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            TimeZone timeZone = TimeZone.getDefault();
            format.setTimeZone(timeZone);
            String firstDay = format.format(startOfCurrentMonth);
            String lastDay = format.format(endOfCurrentMonth);

            mTextViewStart.setText(firstDay);
            mTextViewEnd.setText(lastDay);

            checkButtonHighlight();

            httpRequestSingle(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
            mProgressDialog.setMessage("加载中...");
            mProgressDialog.show();

        } else if (view.equals(textView_lastmonth)) {
            //上个月
            //获取这个月一号，并减一个月得到上月月初的日期
            Date startOfCurrentMonth = startOfCurrentMonth();

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startOfCurrentMonth);
            // From the 1st of this month, minus one month gives last month's 1st and minus one day
            // gives its last day; e.g. 2024/03/01 gives 2024/02/01 to 2024/02/29.
            calendar.add(Calendar.MONTH, -1);

            Date startOfLastMonth = calendar.getTime();

            calendar.setTime(startOfCurrentMonth);
            calendar.add(Calendar.DAY_OF_MONTH, -1);

            Date endOfLastMonth = calendar.getTime();

            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            TimeZone timeZone = TimeZone.getDefault();
            format.setTimeZone(timeZone);
            String firstDay = format.format(startOfLastMonth);
            String lastDay = format.format(endOfLastMonth);

            mTextViewStart.setText(firstDay);
            mTextViewEnd.setText(lastDay);

            checkButtonHighlight();

            httpRequestSingle(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
            mProgressDialog.setMessage("加载中...");
            mProgressDialog.show();
        }
        else if (view.equals(relativeLayoutSingle)){
            // The single panel does not open a screen directly: it first fetches the single course
            // list, and parserNextoSingle opens SingleSegmentedActivity with the result.
            httpRequestNextToSingle(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
            mProgressDialog.setMessage("加载中...");
            mProgressDialog.show();
        }else if (view.equals(relativeLayoutGrounp)){
            // The group panel opens the class list at once, passing the range converted to
            // yyyy-MM-dd under the extra keys startData and endData.
            Intent intent = new Intent(getContext(), ClassListActivity.class);
            String startDate = GlobalCode.formatDate(mTextViewStart.getText().toString(),
                    "yyyy/MM/dd", "yyyy-MM-dd");
            intent.putExtra("startData", startDate);
            String endDate = GlobalCode.formatDate(mTextViewEnd.getText().toString(),
                    "yyyy/MM/dd", "yyyy-MM-dd");
            intent.putExtra("endData", endDate);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
        else if (view.equals(relativeLayoutBottomBar)){
            // The bottom bar opens the substitute record screen in the same way, with the same
            // extra keys and date format.
            Intent intent = new Intent(getContext(), SubstituteRecordActivity.class);
            String startDate = GlobalCode.formatDate(mTextViewStart.getText().toString(),
                    "yyyy/MM/dd", "yyyy-MM-dd");
            intent.putExtra("startData", startDate);
            String endDate = GlobalCode.formatDate(mTextViewEnd.getText().toString(),
                    "yyyy/MM/dd", "yyyy-MM-dd");
            intent.putExtra("endData", endDate);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }


    /**
     * Nothing to undo on cancel, because the range fields change only in onClassEarnDialogOK.
     */
    @Override
    public void onClassEarnDialogCancel(ClassEarnDialog dialog) {

    }

    @Override
    public void onClassEarnDialogOK(ClassEarnDialog dialog, int year, int month,
                                    int day) {

        // The picked numbers are joined as year/month/day, parsed, then formatted again, so
        // single-digit parts come out padded; e.g. 2024/3/5 is stored as 2024/03/05.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        Date date =null;
        try {
            date = format.parse(year+"/"+month+"/"+day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The tag set in onClick decides which end of the range is being edited.
        if (dialog.getTag().equals("StartDialog")){

            // A new start is refused only when GlobalCode.dateIsBefore says it is not before the
            // end and its text also differs from the end, so a one-day range is allowed. With end
            // 2024/03/10, start 2024/03/12 is refused and 2024/03/10 is accepted.
            if (!GlobalCode.dateIsBefore(format.format(date), mTextViewEnd.getText().toString(), "yyyy/MM/dd")
                    &&
                    !format.format(date).equals(mTextViewEnd.getText().toString())){
                GlobalCode.alert(getActivity(), "提示", "开始日期必需早于结束日期!");
            } else {

                // Only an accepted date changes the field, updates the highlight and reloads; a
                // refused one leaves both the range and the shown data as they were.
                mTextViewStart.setText(format.format(date));

                checkButtonHighlight();
                httpRequestSingle(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID );
                mProgressDialog.setMessage("加载中...");
                mProgressDialog.show();
            }

        }else if (dialog.getTag().equals("EndDialog")){

            // Mirror check for the end date: it is refused when the start is neither before it nor
            // equal to it.
            if (!GlobalCode.dateIsBefore(mTextViewStart.getText().toString(), format.format(date),
                    "yyyy/MM/dd") &&
                    !format.format(date).equals(mTextViewStart.getText().toString())){
                GlobalCode.alert(getActivity(), "提示", "开始日期必需早于结束日期!");
            } else {

                mTextViewEnd.setText(format.format(date));

                checkButtonHighlight();
                httpRequestSingle(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID );
                mProgressDialog.setMessage("加载中...");
                mProgressDialog.show();
            }
        }
        // The dialog is dismissed in every case, including after a refused date.
        mClassEarnDialog.dismiss();
    }

    /**
     * Builds the single-class count query: classType 1, grouped by teacher_id, with the range
     * converted from yyyy/MM/dd to yyyy-MM-dd as startTime and endTime. The response goes to
     * parserSingle, which then sends httpRequestGroup.
     */
    private void httpRequestSingle(String _username,String _token,String _teacherID ){
        List<MyHttpParameters> parameters = new ArrayList<MyHttpParameters>();
        parameters.add(new MyHttpParameters("token", _token));
        parameters.add(new MyHttpParameters("teacherId", _teacherID));
        parameters.add(new MyHttpParameters("classType", "1"));
        String startDate = GlobalCode.formatDate(mTextViewStart.getText().toString(),
                "yyyy/MM/dd", "yyyy-MM-dd");
        parameters.add(new MyHttpParameters("startTime", startDate));
        String endDate = GlobalCode.formatDate(mTextViewEnd.getText().toString(),
                "yyyy/MM/dd", "yyyy-MM-dd");
        parameters.add(new MyHttpParameters("endTime", endDate));
        parameters.add(new MyHttpParameters("groupBy", "teacher_id"));
        // parameterstoString turns the parameter list into the query string appended to the URL,
        // so the token is sent as part of the URL.
        String url = "https://web.school.example/app/teacher/clockinlog/ajax/listclasstimecount?" +
                MyHttpParameters.parameterstoString(parameters);
        mHttpRequestSingle.requestString(url);
    }

    /**
     * Same query as httpRequestSingle but with classType 0. It is only sent from parserSingle, so
     * group counts are always fetched after the single counts for the same range.
     */
    private void httpRequestGroup(String _username,String _token,String _teacherID ){
        List<MyHttpParameters> parameters = new ArrayList<MyHttpParameters>();
        parameters.add(new MyHttpParameters("token", _token));
        parameters.add(new MyHttpParameters("teacherId", _teacherID));
        parameters.add(new MyHttpParameters("classType", "0"));
        String startDate = GlobalCode.formatDate(mTextViewStart.getText().toString(),
                "yyyy/MM/dd", "yyyy-MM-dd");
        parameters.add(new MyHttpParameters("startTime", startDate));
        String endDate = GlobalCode.formatDate(mTextViewEnd.getText().toString(),
                "yyyy/MM/dd", "yyyy-MM-dd");
        parameters.add(new MyHttpParameters("endTime", endDate));
        parameters.add(new MyHttpParameters("groupBy", "teacher_id"));
        String url = "https://web.school.example/app/teacher/clockinlog/ajax/listclasstimecount?" +
                MyHttpParameters.parameterstoString(parameters);
        mHttpRequestGroup.requestString(url);
    }

    /**
     * Fetches the single course list with only token and teacherId. The range is not sent here;
     * parserNextoSingle passes it on to the next screen instead.
     */
    private void httpRequestNextToSingle(String _username,String _token,String _teacherID ){
        List<MyHttpParameters> parameters = new ArrayList<MyHttpParameters>();
        parameters.add(new MyHttpParameters("token", _token));
        parameters.add(new MyHttpParameters("teacherId", _teacherID));

        String url = "https://web.school.example/app/teacher/ajax/listsinglecourse?" +
                MyHttpParameters.parameterstoString(parameters);
        mHttpRequestNextToSingle.requestString(url);
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest myHttpRequest, String response) {
        // The spinner is hidden before parsing; parserSingle shows it again when it sends the
        // group request.
        mProgressDialog.cancel();
        mProgressDialog.hide();
        // Routing is by request object, so each of the three fields must keep the instance it was
        // created with in onActivityCreated.
        if (myHttpRequest.equals(mHttpRequestSingle)){
            parserSingle(response);
        }else if (myHttpRequest.equals(mHttpRequestGroup)){
            parserGroup(response);
        }else if (myHttpRequest.equals(mHttpRequestNextToSingle)){
            parserNextoSingle(response);
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest myHttpRequest) {
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    /**
     * Expects a body whose data array holds an object with its own data array of rows; only the
     * first outer element is read.
     */
    private void parserSingle(String response){
        try {
            // mJsonParser.error decides whether the response is usable; a null result skips
            // everything, including the group request.
            JSONObject jsonObject = mJsonParser.error(response);
            if (jsonObject != null){
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // An empty outer data array also ends the chain here, so the labels keep their old
                // values.
                if (jsonArray.length()>0){
                    JSONObject object = jsonArray.getJSONObject(0);
                    List<Map<String,String>> rowArr = new ArrayList<Map<String,String>>();
                    jsonArray = object.getJSONArray("data");
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject row = jsonArray.getJSONObject(i);
                        Map<String,String> map = new HashMap<String,String>();
                        // Every row field is copied into a string map through
                        // GlobalCode.jsonGetString, with null as the default value.
                        for (Iterator iterator = row.keys(); iterator.hasNext();) {
                            String key = (String) iterator.next();
                            String value = GlobalCode.jsonGetString(row, key, null);
                            map.put(key, value);
                        }
                        rowArr.add(map);
                    }
                    // All twelve counters, group ones included, are cleared before the group query
                    // is sent, so an inner data array with no rows leaves zeros to display.
                    mSingleMainPeople=0;
                    mSingleAssistantPeople=0;
                    mSingleMainCount=0;
                    mSingleAssistantCount=0;
                    mSingleMainClockCount=0;
                    mSingleAssistantClockCount=0;
                    mGroupMainPeople=0;
                    mGroupAssistantPeople=0;
                    mGroupMainCount=0;
                    mGroupAssistantCount=0;
                    mGroupMainClockCount=0;
                    mGroupAssistantClockCount=0;
                    // Each of the eight keys must hold an integer string for Integer.parseInt.
                    // Rows are assigned rather than added, so with several rows the last row's
                    // values are the ones kept.
                    for (Map<String,String> map : rowArr) {
                        int mainPepoleCount = Integer.parseInt(map.get("mainPepoleCount"));
                        int mainLessonCount = Integer.parseInt(map.get("mainLessonCount"));
                        int assistantPepoleCount = Integer.parseInt(map.get("assistantPepoleCount"));
                        int assistantLessonCount = Integer.parseInt(map.get("assistantLessonCount"));
                        int mainClockCount = Integer.parseInt(map.get("mainClockCount"));
                        int mainArrearageClockCount = Integer.parseInt(map.get("mainArrearageClockCount"));
                        int assistantClockCount = Integer.parseInt(map.get("assistantClockCount"));
                        int assistantArrearageClockCount = Integer.parseInt(map.get("assistantArrearageClockCount"));
                        //记录本地
                        mSingleMainPeople=mainPepoleCount;
                        mSingleMainCount=mainLessonCount;
                        mSingleAssistantPeople=assistantPepoleCount;
                        mSingleAssistantCount=assistantLessonCount;
                        // Clock hours count normal and arrearage clock counts together, e.g. 3
                        // plus 2 gives 5.
                        mSingleMainClockCount=mainClockCount+mainArrearageClockCount;
                        mSingleAssistantClockCount= assistantClockCount+ assistantArrearageClockCount;
                    }
                    // Sent only after the single counters are stored, because parserGroup displays
                    // both sets and their sums.
                    httpRequestGroup(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
                    mProgressDialog.setMessage("加载中...");
                    mProgressDialog.show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the group response, which has the same nested shape as in parserSingle, and then
     * writes every label. It does not reset the group counters itself but relies on parserSingle
     * having done so.
     */
    private void parserGroup(String response){
        try {
            JSONObject jsonObject = mJsonParser.error(response);
            if (jsonObject != null){
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length()>0){
                    JSONObject object = jsonArray.getJSONObject(0);
                    List<Map<String,String>> rowArr = new ArrayList<Map<String,String>>();
                    jsonArray = object.getJSONArray("data");
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject row = jsonArray.getJSONObject(i);
                        Map<String, String> map = new HashMap<>();
                        for (Iterator iterator = row.keys(); iterator.hasNext();) {
                            String key = (String) iterator.next();
                            String value = GlobalCode.jsonGetString(row, key, null);
                            map.put(key, value);
                        }
                        rowArr.add(map);
                    }
                    // Same per-row rule as parserSingle: the last row wins, and clock hours
                    // include the arrearage count.
                    for (Map<String,String> map : rowArr) {
                        int mainPepoleCount = Integer.parseInt(map.get("mainPepoleCount"));
                        int mainLessonCount = Integer.parseInt(map.get("mainLessonCount"));
                        int assistantPepoleCount = Integer.parseInt(map.get("assistantPepoleCount"));
                        int assistantLessonCount = Integer.parseInt(map.get("assistantLessonCount"));
                        int mainClockCount = Integer.parseInt(map.get("mainClockCount"));
                        int mainArrearageClockCount = Integer.parseInt(map.get("mainArrearageClockCount"));
                        int assistantClockCount = Integer.parseInt(map.get("assistantClockCount"));
                        int assistantArrearageClockCount = Integer.parseInt(map.get("assistantArrearageClockCount"));
                        //记录本地
                        mGroupMainPeople=mainPepoleCount;
                        mGroupMainCount=mainLessonCount;
                        mGroupAssistantPeople=assistantPepoleCount;
                        mGroupAssistantCount=assistantLessonCount;
                        mGroupMainClockCount=mainClockCount+mainArrearageClockCount;
                        mGroupAssistantClockCount= assistantClockCount+ assistantArrearageClockCount;
                    }

                    //显示本地统计
                    //人数
                    labelSingleMainPeople.setText(mSingleMainPeople+"人");
                    labelSingleAssistantPeople.setText(mSingleAssistantPeople+"人");
                    labelGroupMainPeople.setText(mGroupMainPeople+"人");
                    labelGroupAssistantPeople.setText(mGroupAssistantPeople+"人");
                    // Sum labels add single and group values, e.g. 4 single main people and 6
                    // group main people show as 10 with the 人 suffix.
                    labelSumMainPeople.setText(String.valueOf(mSingleMainPeople+mGroupMainPeople)+"人");
                    labelSumAssistantPeople.setText(String.valueOf(mSingleAssistantPeople+
                            mGroupAssistantPeople)+"人");
                    //节课
                    labelSingleMainCount.setText(mSingleMainCount+"节");
                    labelSingleAssistantCount.setText(mSingleAssistantCount+"节");
                    // Clock-hour labels use the 课时 suffix and show the combined normal and
                    // arrearage clock counts stored by the parsers.
                    labelSingleMainClockCount.setText(mSingleMainClockCount+"课时");
                    labelSingleAssistantClockCount.setText(mSingleAssistantClockCount+"课时");
                    labelGroupMainCount.setText(mGroupMainCount+"节");
                    labelGroupAssistantCount.setText(mGroupAssistantCount+"节");
                    labelGroupMainClockCount.setText(mGroupMainClockCount+"课时");
                    labelGroupAssistantClockCount.setText(mGroupAssistantClockCount+"课时");
                    labelSumMainCount.setText(String.valueOf(mSingleMainCount+mGroupMainCount)+"节");
                    labelSumAssistantCount.setText(String.valueOf(mSingleAssistantCount+
                            mGroupAssistantCount)+"节");
                    labelSumMainClockCount.setText(String.valueOf(mSingleMainClockCount+
                            mGroupMainClockCount)+"课时");
                    labelSumAssistantClockCount.setText(String.valueOf(mSingleAssistantClockCount+
                            mGroupAssistantClockCount)+"课时");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the single course list in the same nested shape. Only when the outer data array is
     * non-empty does it open SingleSegmentedActivity with the rows and the current range.
     */
    private void parserNextoSingle(String response){
        try {
            JSONObject jsonObject = mJsonParser.error(response);
            if (jsonObject != null){
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length()>0){
                    JSONObject object = jsonArray.getJSONObject(0);
                    List<Map<String,String>> rowArr = new ArrayList<Map<String,String>>();
                    // jsonArray is reused for the inner rows, since the outer array is no longer
                    // needed.
                    jsonArray = object.getJSONArray("data");
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject row = jsonArray.getJSONObject(i);
                        Map<String,String> map = new HashMap<String,String>();
                        for (Iterator iterator = row.keys(); iterator.hasNext();) {
                            String key = (String) iterator.next();
                            // Values are read with row.getString here, not with
                            // GlobalCode.jsonGetString as in the count parsers.
                            String val = row.getString(key);
                            map.put(key, val);
                        }
                        rowArr.add(map);
                    }
                    Intent intent = new Intent(getContext(), SingleSegmentedActivity.class);
                    // TransferDataSingle carries the rows plus the range in yyyy-MM-dd, and
                    // travels under the extra key TransferData.
                    TransferDataSingle transferDataSingle = new TransferDataSingle();
                    transferDataSingle.rowArr = rowArr;
                    String startDate = GlobalCode.formatDate(mTextViewStart.getText().toString(),
                            "yyyy/MM/dd", "yyyy-MM-dd");
                    transferDataSingle.startDay = startDate;
                    String endDate = GlobalCode.formatDate(mTextViewEnd.getText().toString(),
                            "yyyy/MM/dd", "yyyy-MM-dd");
                    transferDataSingle.endDay = endDate;
                    intent.putExtra("TransferData", transferDataSingle);
                    startActivity(intent);
                    // Uses the same slide-in animation as the other two screen launches in
                    // onClick.
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    //获取当月第一天
    private Date startOfCurrentMonth() {
        // Keeps the current time of day and only moves to day 1. Callers only format the result as
        // a date, so the time part does not affect them.
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.DAY_OF_MONTH, 1);

        date = c.getTime();

        return date;
    }

    //获取指定日期所在的星期日期(周一日期)
    private Date startOfCurrentWeek(Date date) {
        // Clears the hour, minute and second fields so the returned Monday starts at the beginning
        // of the day.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);

        // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, with MONDAY=2. Sunday steps back 6 days;
        // other days step back weekday minus 2, e.g. Wednesday (4) steps back 2 and Monday steps
        // back 0. So Sunday belongs to the week that began on the previous Monday.
        int weekday = c.get(Calendar.DAY_OF_WEEK);

        if (weekday == Calendar.SUNDAY) {
            c.add(Calendar.DAY_OF_MONTH, -(7 - weekday));
        } else {
            c.add(Calendar.DAY_OF_MONTH, -(weekday - Calendar.MONDAY));
        }

        date = c.getTime();

        return date;
    }

    //检查各button选中情况
    private void checkButtonHighlight() {

        // Rebuilds each preset range the same way onClick does and highlights the first one equal
        // to the current text. All six buttons are reset first, so at most one ends up selected.
        textView_today.setBackgroundResource(R.drawable.myclasses_earn_btn_nomral);
        textView_yesterday.setBackgroundResource(R.drawable.myclasses_earn_btn_nomral);
        textView_thisweek.setBackgroundResource(R.drawable.myclasses_earn_btn_nomral);
        textView_lastweek.setBackgroundResource(R.drawable.myclasses_earn_btn_nomral);
        textView_thismonth.setBackgroundResource(R.drawable.myclasses_earn_btn_nomral);
        textView_lastmonth.setBackgroundResource(R.drawable.myclasses_earn_btn_nomral);


        Date today = new Date();
        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        TimeZone timeZone = TimeZone.getDefault();
        format.setTimeZone(timeZone);

        //检查是否为今天
        String todayStart = format.format(today);
        String todayEnd = format.format(today);

        // Both start and end must match. A one-day range for today highlights only Today, since
        // this check returns first.
        if (mTextViewStart.getText().equals(todayStart) && mTextViewEnd.getText().equals(todayEnd)) {
            //已选择今天
            textView_today.setBackgroundResource(R.drawable.myclasses_earn_btn_selected);
            return;
        }

        //检查是否为昨天
        calendar.setTime(today);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        Date yesterday = calendar.getTime();

        String yesterdayStart = format.format(yesterday);
        String yesterdayEnd = format.format(yesterday);
        if (mTextViewStart.getText().equals(yesterdayStart) && mTextViewEnd.getText().equals(yesterdayEnd)) {
            //已选择昨天
            textView_yesterday.setBackgroundResource(R.drawable.myclasses_earn_btn_selected);
            return;
        }

        //检查是否为这个星期

        //获取本周一日期，并加六天得到本周日的日期
        Date mondayDate = startOfCurrentWeek(today);

        calendar.setTime(mondayDate);
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        Date sundayDate = calendar.getTime();

        String firstDay = format.format(mondayDate);
        String lastDay = format.format(sundayDate);

        // Checks run in a fixed order and stop at the first match, so a range equal to this Monday
        // through Sunday highlights only This week.
        if (mTextViewStart.getText().equals(firstDay) && mTextViewEnd.getText().equals(lastDay)) {
            //已选择这个星期
            textView_thisweek.setBackgroundResource(R.drawable.myclasses_earn_btn_selected);
            return;
        }

        //检查是否为上个星期
        //获取本周一日期，并减一周得到上周的日期
        calendar.setTime(mondayDate);
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        Date lastMondayDate = calendar.getTime();

        calendar.setTime(lastMondayDate);
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        Date lastSundayDate = calendar.getTime();

        String firstDayLastWeek = format.format(lastMondayDate);
        String lastDayLastWeek = format.format(lastSundayDate);

        if (mTextViewStart.getText().equals(firstDayLastWeek) &&
                mTextViewEnd.getText().equals(lastDayLastWeek)) {
            //已选择上个星期
            textView_lastweek.setBackgroundResource(R.drawable.myclasses_earn_btn_selected);
            return;
        }

        //检查是否为这个月
        //获取本月一号，并加一个月减一天得到本月月末的日期
        Date startOfCurrentMonth = startOfCurrentMonth();

        // A range from the 1st to today, as set at startup, matches this check only when today is
        // the month's last day.
        calendar.setTime(startOfCurrentMonth);
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);

        Date endOfCurrentMonth = calendar.getTime();

        String firstDayOfCurrentMonth = format.format(startOfCurrentMonth);
        String lastDayOfCurrentMonth = format.format(endOfCurrentMonth);

        if (mTextViewStart.getText().equals(firstDayOfCurrentMonth) &&
                mTextViewEnd.getText().equals(lastDayOfCurrentMonth)) {
            //已选择这个月
            textView_thismonth.setBackgroundResource(R.drawable.myclasses_earn_btn_selected);
            return;
        }

        //检查是否为上个月
        //获取这个月一号，并减一个月得到上月月初的日期
        calendar.setTime(startOfCurrentMonth);
        calendar.add(Calendar.MONTH, -1);

        Date startOfLastMonth = calendar.getTime();

        calendar.setTime(startOfCurrentMonth);
        calendar.add(Calendar.DAY_OF_MONTH, -1);

        Date endOfLastMonth = calendar.getTime();

        String firstDayOfLastMonth = format.format(startOfLastMonth);
        String lastDayOfLastMonth = format.format(endOfLastMonth);

        // If no preset matches, e.g. a custom 2024/03/05 to 2024/03/08 range, every button stays
        // in the normal state.
        if (mTextViewStart.getText().equals(firstDayOfLastMonth) &&
                mTextViewEnd.getText().equals(lastDayOfLastMonth)) {
            //已选择上个月
            textView_lastmonth.setBackgroundResource(R.drawable.myclasses_earn_btn_selected);
        }
    }
}
