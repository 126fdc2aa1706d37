/*
 * Shows a teacher's lesson-hour statistics for a date range on two tabs: regular classes taught
 * and substitute classes taught. The intent supplies a date range and a course list, which is
 * split per tab and kept, with the range, in a filter object that the filter screen can replace.
 * Each tab loads its own records on first display through its own request object. The response is
 * parsed twice: once into one summary row per course with lesson counts, and once into a
 * day-by-day table of cells. Changing the filter clears both tabs and reloads only the visible
 * one; the other reloads when next selected.
 */
package calvivo.com.teacher.tab.home.items.myclasses.controller.singlerecord;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.myclasses.controller.filter.ClassFilterActivity;
import calvivo.com.teacher.tab.home.items.myclasses.controller.segmented.SalarySegmentedActivity;
import calvivo.com.teacher.tab.home.items.myclasses.model.filter.TransferDataFilter;
import calvivo.com.teacher.tab.home.items.myclasses.model.list.TransferDataSingle;
import calvivo.com.teacher.tab.home.items.myclasses.model.singlerecord.SingleRecordCell;
import calvivo.com.teacher.tab.home.items.myclasses.view.singlerecord.SingleAdapter;

// 上课/代课
public class SingleSegmentedActivity extends MyAppCompatActivity
        implements TabHost.OnTabChangeListener {


    /**
     * Tab content fragments, looked up by the tab content ids in onCreate; the parsers write their
     * labels, adapter and table data directly.
     */
    private SingleSegmentedFragment mFragmentLeft;
    private SingleSegmentedFragment mFragmentRight;


    /**
     * One dialog shared by both tabs; any finished or failed request closes it, whichever tab
     * started it.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Tab tags "class" and "substitute" are the keys switched on in onTabChanged and
     * onActivityResult, so they must match the tags given to addTab.
     */
    private TabHost mTabHost;

    /**
     * Course rows from the intent, split by their isSubstitute value; mergeCoursesList puts them
     * first in each tab's summary list.
     */
    private List mReceiveLeftRowArr;  // 上课
    private List mReceiveRightRowArr; // 代课

    /**
     * True once a tab's request has been sent for the current filter; onActivityResult resets both
     * so each tab loads again under the new filter.
     */
    private boolean mInitializedLeft  = false;
    private boolean mInitializedRight = false;

    /**
     * Two distinct request objects so onStringFinishLoading can tell, by comparing the caller,
     * which parser gets the response.
     */
    private MyHttpRequest mHttpRequestLeft;
    private MyHttpRequest mHttpRequestRight;


    /**
     * Date range, subject-level choice and course rows sent to the filter screen and read by both
     * request builders and parsers; replaced whenever the filter screen returns a result.
     */
    private TransferDataFilter mTransferDataFilter;



    /**
     * Builds the title bar and the two tabs, finds the fragments, then loads data.
     * initTransferData must run before initHttp, because the first request reads its start and end
     * dates from mTransferDataFilter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_segmented);


        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);

        mNavigationBarRight.setImageResource(R.mipmap.filter_icon_n);
        mNavigationBarRight.setVisibility(View.VISIBLE);


        mEnableHideKeyboard = false;

        initNavigationBarTitle();

        // setup() must come before addTab on a TabHost found by id.
        mTabHost = findViewById(R.id.tabhost);
        mTabHost.setup();
        addTab(mTabHost, "class", "上课", R.id.tab1);
        addTab(mTabHost, "substitute", "代课", R.id.tab2);

        mTabHost.setOnTabChangedListener(this);

        // Fragments are found by the same ids used as tab content, so the layout must declare
        // SingleSegmentedFragment instances with those ids.
        mFragmentLeft = (SingleSegmentedFragment)
                getSupportFragmentManager()
                        .findFragmentById(R.id.tab1);

        mFragmentRight = (SingleSegmentedFragment)
                getSupportFragmentManager()
                        .findFragmentById(R.id.tab2);

        // Marks which fragment shows substitute records.
        mFragmentLeft.mIsSubstitute = false;
        mFragmentRight.mIsSubstitute = true;



        /* 初始化：传递数据 */
        initTransferData();
        /* 初始化：传递数据 */


        /* 初始化：基本HTTP */
        initHttp();
        /* 初始化：基本HTTP */
    }


    /**
     * Replaces whatever the custom action bar title holds with a text label followed by an icon,
     * the icon pushed 6dp to the right of the text.
     */
    private void initNavigationBarTitle() {
        LinearLayout titleBar = getSupportActionBar().getCustomView().findViewById(R.id.titleBar);
        titleBar.removeAllViews();

        setNavigationBarColor(Color.argb(255, 143, 122, 234));


        TextView textView = new TextView(this);
        textView.setText("课时统计");
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);


        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.mipmap.personal);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.setMargins(
                GlobalCode.dpToPx(this, 6), 0, 0, 0);
        imageView.setLayoutParams(linearLayoutParams);

        titleBar.addView(textView);
        titleBar.addView(imageView);
    }


    /**
     * Adds one tab whose indicator is an inflated custom view and whose content is the view with
     * the given id.
     */
    private void addTab(TabHost tabHost, String tag, String indicator, int id) {
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);//Tab 按钮上显示的文字
        // Inflating with the tab widget as parent but without attaching lets the indicator take
        // layout params suited to that parent; addTab attaches it later.
        View view = LayoutInflater.from(this)
                .inflate(R.layout.segmented_single,
                        tabHost.getTabWidget(), false);

        tabSpec.setIndicator(view).setContent(id);


        TextView textView = view.findViewById(R.id.title);
        textView.setText(indicator);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);


        tabHost.addTab(tabSpec);
    }


    /**
     * Reads the serializable extra "TransferData"; the activity relies on it being present and of
     * this type.
     */
    private void initTransferData() {
        TransferDataSingle data = (TransferDataSingle)
                getIntent().getSerializableExtra("TransferData");


        /* 初始化：分页 */
        this.mReceiveLeftRowArr = new ArrayList();  // 上课
        this.mReceiveRightRowArr = new ArrayList(); // 代课

        // Sorts each incoming row by its isSubstitute string: 0 goes to the class tab, 1 to the
        // substitute tab, 2 to both, and any other number to neither.
        for (Object object : data.rowArr) {
            Map map = (Map) object;
            String isSubstituteStr = (String) map.get("isSubstitute");
            // A missing or non-numeric isSubstitute makes parseInt throw, which ends onCreate.
            int substitute = Integer.parseInt(isSubstituteStr);

            switch (substitute) {
                case 0: // 上课
                    mReceiveLeftRowArr.add(map);

                    break;

                case 1: // 代课
                    mReceiveRightRowArr.add(map);

                    break;

                case 2: // 上课、代课，都添加
                    mReceiveLeftRowArr.add(map);
                    mReceiveRightRowArr.add(map);

                    break;
            }
        }
        /* 初始化：分页 */


        /* 初始化：筛选数据 */
        mTransferDataFilter = new TransferDataFilter();

        // The filter starts with the caller's range and full row list; its subject fields are left
        // unset, so no subject-level filter applies on first load.
        mTransferDataFilter.mStartDate = data.startDay;
        mTransferDataFilter.mEndDate = data.endDay;
        mTransferDataFilter.mRowArr = data.rowArr;
        /* 初始化：筛选数据 */
    }

    /**
     * Creates both request objects, then loads only the class tab; the substitute tab waits for
     * onTabChanged.
     */
    private void initHttp() {
        mHttpRequestLeft = new MyHttpRequest(this);
        mHttpRequestRight = new MyHttpRequest(this);


        mProgressDialog = GlobalCode.newProgressDialog(this);


        /* 首次，默认加载第一个页面 */
        mInitializedLeft = true;
        // The flag is set before the request so that the tab change listener will not send a
        // second request for this tab.
        httpRequestLeft(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
        /* 首次，默认加载第一个页面 */


        mProgressDialog.setMessage("加载中...");
        // The dialog is shown after the request is started; onStringFinishLoading or
        // onStringFailWithError closes it.
        mProgressDialog.show();
    }

    /**
     * Dismisses the shared dialog so it is not left attached to a destroyed window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        (mProgressDialog).dismiss();


        GlobalCode.print("~ SingleSegmentedActivity onDestroy");
    }


    /**
     * Returns to the salary screen; the reorder flag brings an existing instance of it to the
     * front of the task instead of stacking a new one, then this screen closes.
     */
    @Override
    public void goBack() {
        Intent intent = new Intent(this, SalarySegmentedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }


    /**
     * Opens the filter screen with the current filter and CourseType 1; request code 100 is what
     * onActivityResult and onNewIntent look for.
     */
    @Override
    public void navigationBarRight() {
        Intent intent = new Intent(this, ClassFilterActivity.class);
        intent.putExtra("TransferData", mTransferDataFilter);
        intent.putExtra("CourseType", 1);

        startActivityForResult(intent, 100);

        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }


    /**
     * Loads a tab the first time it is selected under the current filter; later selections reuse
     * what is already shown, because the flag stays true.
     */
    @Override
    public void onTabChanged(String tabId) {
        switch (tabId) {
            case "class":
                if (!this.mInitializedLeft) {
                    this.mInitializedLeft = true;

                    httpRequestLeft(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);

                    mProgressDialog.setMessage("加载中...");
                    mProgressDialog.show();
                }

                break;

            case "substitute":
                if (!this.mInitializedRight) {
                    this.mInitializedRight = true;

                    httpRequestRight(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);

                    mProgressDialog.setMessage("加载中...");
                    mProgressDialog.show();
                }

                break;
        }
    }


    /**
     * Builds the query for regular classes: token, teacher id, the filter's date range,
     * substituteTeacher 0 and classType 1.
     */
    private void httpRequestLeft(String username, String token, String teacherID) {
        /* 我当前教的课程 */
        List parameterArr = new ArrayList();

        MyHttpParameters parameters1 = new MyHttpParameters("token", token);
        parameterArr.add(parameters1);

        MyHttpParameters parameters2 = new MyHttpParameters("teacherId", teacherID);
        parameterArr.add(parameters2);

        MyHttpParameters parameters3 = new MyHttpParameters("startTime", mTransferDataFilter.mStartDate);
        parameterArr.add(parameters3);

        MyHttpParameters parameters4 = new MyHttpParameters("endTime", mTransferDataFilter.mEndDate);
        parameterArr.add(parameters4);

        // 0 here and 1 in httpRequestRight is the only difference between the two requests.
        MyHttpParameters parameters5 = new MyHttpParameters("substituteTeacher", "0");
        parameterArr.add(parameters5);

        MyHttpParameters parameters6 = new MyHttpParameters("classType", "1");
        parameterArr.add(parameters6);


        /* 筛选数据 */
        if (mTransferDataFilter.mSubjectName != null &&
                mTransferDataFilter.mSubjectLevelName != null) {
            // subjectLevelId is sent only when both subject name and level name are set in the
            // filter, the same test the parsers use for local filtering.
            MyHttpParameters parameters7 = new MyHttpParameters("subjectLevelId", "" + mTransferDataFilter.mSubjectLevelId);
            parameterArr.add(parameters7);
        }
        /* 筛选数据 */



        String paramStr = MyHttpParameters.parameterstoString(parameterArr);


        String urlStr = "https://web.school.example/app/teacher/ajax/listclasstimedetail?" + paramStr;

        mHttpRequestLeft.requestString(urlStr);
    }

    /**
     * Same query as httpRequestLeft except substituteTeacher is 1, so the server returns
     * substitute records.
     */
    private void httpRequestRight(String username, String token, String teacherID) {
        /* 我当前教的课程 */
        List parameterArr = new ArrayList();

        MyHttpParameters parameters1 = new MyHttpParameters("token", token);
        parameterArr.add(parameters1);

        MyHttpParameters parameters2 = new MyHttpParameters("teacherId", teacherID);
        parameterArr.add(parameters2);

        MyHttpParameters parameters3 = new MyHttpParameters("startTime", mTransferDataFilter.mStartDate);
        parameterArr.add(parameters3);

        MyHttpParameters parameters4 = new MyHttpParameters("endTime", mTransferDataFilter.mEndDate);
        parameterArr.add(parameters4);

        MyHttpParameters parameters5 = new MyHttpParameters("substituteTeacher", "1");
        parameterArr.add(parameters5);

        MyHttpParameters parameters6 = new MyHttpParameters("classType", "1");
        parameterArr.add(parameters6);


        /* 筛选数据 */
        if (mTransferDataFilter.mSubjectName != null &&
                mTransferDataFilter.mSubjectLevelName != null) {
            MyHttpParameters parameters7 = new MyHttpParameters("subjectLevelId", "" + mTransferDataFilter.mSubjectLevelId);
            parameterArr.add(parameters7);
        }
        /* 筛选数据 */


        String paramStr = MyHttpParameters.parameterstoString(parameterArr);


        String urlStr = "https://web.school.example/app/teacher/ajax/listclasstimedetail?" + paramStr;

        mHttpRequestRight.requestString(urlStr);
    }

    /**
     * 判断：请求成功
     */
    @Override
    public void onStringFinishLoading(MyHttpRequest httpRequest, String response) {
        // Runs for either tab's response; closing the shared dialog here assumes one request in
        // flight at a time.
        mProgressDialog.cancel();
        mProgressDialog.hide();


        // The response is routed by which request object delivered it.
        if (httpRequest.equals(mHttpRequestLeft)) {
            parserLeft(response);
        } else if (httpRequest.equals(mHttpRequestRight)) {
            parserRight(response);
        }
    }

    /**
     * 判断：请求失败
     */
    @Override
    public void onStringFailWithError(MyHttpRequest httpRequest) {
        // On failure only the dialog is closed; the tab's loaded flag stays true, so that tab is
        // not requested again until the filter changes.
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    /**
     * Parses regular-class records and fills the class tab's summary list, its totals text and its
     * day table. Nothing changes when the error check yields null or the outer data array is
     * empty; a JSONException is printed and stops the remaining steps.
     */
    private void parserLeft(String response) {
        try {
            JSONObject jsonObject = mJsonParser.error(response);
            if (jsonObject != null) {
                // Expected shape: an outer "data" array whose first element holds an inner "data"
                // array of lesson records.
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                int length = jsonArray.length();

                if (length > 0) {
                    jsonObject = jsonArray.getJSONObject(0);
                    jsonArray = jsonObject.getJSONArray("data");


                    // Each record becomes a map of key to getString value, so numbers arrive as
                    // text and are parsed back with parseInt below.
                    List rowArr = new ArrayList();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);

                        Map mapJSON = new HashMap();


                        Iterator<String> iterator = jsonObject.keys();

                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String value = jsonObject.getString(key);

                            /* 解析、存储 JSON */
                            mapJSON.put(key, value);
                            /* 解析、存储 JSON */
                        }

                        rowArr.add(mapJSON);
                    }


                    // One row per distinct subjectId and subjectLevelId pair, first occurrence
                    // kept.
                    List rowArr_2 = this.convergeCoursesList(rowArr);
                    // Result starts with the intent's courses for this tab, followed by response
                    // courses not already among them, each a new HashMap with lessonCount "0".
                    List rowArr_3 = this.mergeCoursesList(mReceiveLeftRowArr, rowArr_2);


                    /* 筛选 */
                    List rowArr_4 = new ArrayList();
                    for (Object object : rowArr_3) {
                        Map map = (Map) object;

                        boolean result = true;


                        // Local subject-level filter, applied only when both names are set; for
                        // example, filter level 7 keeps a row with subjectLevelId "7" and drops
                        // one with "8".
                        if (mTransferDataFilter.mSubjectName != null &&
                                mTransferDataFilter.mSubjectLevelName != null) {

                            /* 判断：subjectLevelID */
                            String subjectLevelIdStr = (String) map.get("subjectLevelId");
                            // Every merged row must carry a numeric subjectLevelId, or parseInt
                            // throws.
                            int subjectLevelId = Integer.parseInt(subjectLevelIdStr);
                            if (mTransferDataFilter.mSubjectLevelId != subjectLevelId) {
                                result = false;
                            }
                            /* 判断：subjectLevelID */

                        }

                        if (result) {
                            rowArr_4.add(map);
                        }
                    }
                    /* 筛选 */


                    /* 统计课时 */
                    int lessonMainCount = 0;
                    int lessonAssistantCount = 0;

                    int clockUseLessonMainCount = 0;
                    int clockUseLessonAssistantCount = 0;


                    int clockUseLessonCount;

                    // For each course row, counts the raw records sharing its subjectLevelId and
                    // writes per-row counts into the row; the cast to HashMap holds because
                    // mergeCoursesList builds HashMaps.
                    for (Object object : rowArr_4) {
                        HashMap map = (HashMap) object;

                        String subjectLevelIdStr = (String) map.get("subjectLevelId");
                        int subjectLevelID = Integer.parseInt(subjectLevelIdStr);

                        int count_4 = 0;

                        int lessonMainCount_4 = 0;
                        int lessonAssistantCount_4 = 0;

                        int clockUseLessonMainCount_4 = 0;
                        int clockUseLessonAssistantCount_4 = 0;


                        // Scans all raw records, not just the filtered ones, matching on
                        // subjectLevelId alone.
                        for (Object object_1 : rowArr) {
                            Map map_1 = (Map) object_1;

                            String subjectLevelIdStr_1 = (String) map_1.get("subjectLevelId");
                            int subjectLevelID_1 = Integer.parseInt(subjectLevelIdStr_1);


                            String isAssistantStr = (String) map_1.get("isAssistant");
                            int isAssistant = Integer.parseInt(isAssistantStr);

                            String clockUseLessonCountStr = (String) map_1.get("clockUseLessonCount");
                            clockUseLessonCount = Integer.parseInt(clockUseLessonCountStr);


                            // Each matched record adds to this row's counts and to the overall
                            // totals, so the totals are sums of the per-row counts.
                            if (subjectLevelID == subjectLevelID_1) {
                                ++count_4;

                                // Only isAssistant 1 counts as assistant; any other number counts
                                // as main. Example: two records of level 5, one isAssistant 0 with
                                // clockUseLessonCount 2 and one isAssistant 1 with 1, give
                                // lessonCount 2, main 1, assistant 1, main clock 2, assistant
                                // clock 1.
                                if (isAssistant == 1) {
                                    ++lessonAssistantCount;
                                    ++lessonAssistantCount_4;

                                    clockUseLessonAssistantCount += clockUseLessonCount;
                                    clockUseLessonAssistantCount_4 += clockUseLessonCount;
                                } else {
                                    ++lessonMainCount;
                                    ++lessonMainCount_4;

                                    clockUseLessonMainCount += clockUseLessonCount;
                                    clockUseLessonMainCount_4 += clockUseLessonCount;
                                }
                            }
                        }


                        /* 总课时 */
                        map.put("lessonCount", "" + count_4);
                        /* 总课时 */


                        /* 主教课时 */
                        map.put("lessonMainCount", "" + lessonMainCount_4);
                        /* 主教课时 */


                        /* 助教课时 */
                        map.put("lessonAssistantCount", "" + lessonAssistantCount_4);
                        /* 助教课时 */


                        /* 主教签到课时 */
                        map.put("clockUseLessonMainCount", "" + clockUseLessonMainCount_4);
                        /* 主教签到课时 */


                        /* 助教签到课时 */
                        map.put("clockUseLessonAssistantCount", "" + clockUseLessonAssistantCount_4);
                        /* 助教签到课时 */


                        /* 标记：上课 */
                        map.put("isSubstitute", false);
                        /* 标记：上课 */
                    }
                    /* 统计课时 */


                    /* 清除：主教、助教都为 0 的课程 */
                    List rowArr_5 = new ArrayList();

                    for (Object object : rowArr_4) {
                        HashMap map = (HashMap) object;

                        // Drops courses with no matching records in the range, such as intent
                        // courses the response did not mention.
                        String mainStr = (String) map.get("lessonMainCount");
                        int main = Integer.parseInt(mainStr);

                        String assistantStr = (String) map.get("lessonAssistantCount");
                        int assistant = Integer.parseInt(assistantStr);

                        if (main > 0 || assistant > 0) {
                            rowArr_5.add(map);
                        }
                    }
                    /* 清除：主教、助教都为 0 的课程 */


                    /* 显示：全部教学课程 */
                    mFragmentLeft.mTextView_Date.setText(String.format("%s至%s", mTransferDataFilter.mStartDate, mTransferDataFilter.mEndDate));
                    // Totals are built before the zero rows are dropped; dropped rows added
                    // nothing to them.
                    mFragmentLeft.mTextView_Count.setText(String.format("合计：主教%d节(%d课时)，助教%d节(%d课时)", lessonMainCount, clockUseLessonMainCount, lessonAssistantCount, clockUseLessonAssistantCount));


                    // A new adapter replaces the old one on each load, so the list shows only this
                    // response.
                    mFragmentLeft.mAdapter = new SingleAdapter(this, rowArr_5);
                    mFragmentLeft.mListView.setAdapter(mFragmentLeft.mAdapter);
                    /* 显示：全部教学课程 */


                    /* 表格：筛选上课时间 */
                    List rowArr_6 = new ArrayList();

                    // Parses the inner array again into separate maps, so the table rows do not
                    // share maps with the summary rows, which were changed above.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);

                        Map mapJSON = new HashMap();


                        Iterator<String> iterator = jsonObject.keys();

                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String value = jsonObject.getString(key);

                            /* 解析、存储 JSON */
                            mapJSON.put(key, value);
                            /* 解析、存储 JSON */
                        }

                        rowArr_6.add(mapJSON);
                    }


                    // Distinct lesson dates, as yyyy-MM-dd taken from startTime, in the order
                    // first seen.
                    List rowArr_7 = this.convergeDateList(rowArr_6);


                    List mDataArr = new ArrayList();
                    for (Object object : rowArr_7) {
                        String date = (String) object;
                        // Each date yields a header cell carrying its record count, then one cell
                        // per record of that day.
                        List rowArr_8 = this.filterClockInTimeList(rowArr_6, date);


                        /* 表格：日期标题 */
                        mDataArr.add(new SingleRecordCell(date, rowArr_8.size()));
                        /* 表格：日期标题 */


                        /* 表格：课程列表 */
                        for (int i = 0; i < rowArr_8.size(); i++) {
                            Map map = (Map) rowArr_8.get(i);


                            String startTime = (String) map.get("startTime");
                            String endTime = (String) map.get("endTime");

                            String studentName = (String) map.get("studentName");
                            String clockInTime = (String) map.get("clockInTime");

                            String subjectName = (String) map.get("subjectName");
                            String subjectLevelName = (String) map.get("subjectLevelName");

                            /* 主教/助教 */
                            // The raw isAssistant text is passed into the cell as the job type.
                            String jobType = (String) map.get("isAssistant");


                            String subjectInfo = String.format("%s(%s)", subjectName, subjectLevelName);
                            // Time range shown as HH:mm~HH:mm; an unparseable time becomes an
                            // empty string.
                            String timePeriod = String.format("%s~%s", getFormatDate(startTime, "HH:mm"), getFormatDate(endTime, "HH:mm"));
                            String clockInTime2 = getFormatDate(clockInTime, "HH:mm");

                            String clockUseLessonCountStr = (String) map.get("clockUseLessonCount");
                            clockUseLessonCount = Integer.parseInt(clockUseLessonCountStr);


                            // Only the last record of a day gets true, which marks the end of that
                            // day's group.
                            if (i < rowArr_8.size() - 1) {
                                mDataArr.add(new SingleRecordCell(timePeriod, studentName, subjectInfo, clockInTime2, jobType, clockUseLessonCount, false));
                            } else {
                                mDataArr.add(new SingleRecordCell(timePeriod, studentName, subjectInfo, clockInTime2, jobType, clockUseLessonCount, true));
                            }
                        }
                        /* 表格：课程列表 */
                    }

                    // The table list is handed to the fragment after its adapter is set.
                    mFragmentLeft.mDataArr = mDataArr;
                    /* 表格：筛选上课时间 */
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses substitute records like parserLeft, but without the main and assistant split; courses
     * with zero matches stay in the list.
     */
    private void parserRight(String response) {
        try {
            JSONObject jsonObject = mJsonParser.error(response);
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                int length = jsonArray.length();


                if (length > 0) {
                    jsonObject = jsonArray.getJSONObject(0);
                    jsonArray = jsonObject.getJSONArray("data");


                    List rowArr = new ArrayList();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);

                        Map mapJSON = new HashMap();


                        Iterator<String> iterator = jsonObject.keys();

                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String value = jsonObject.getString(key);

                            /* 解析、存储 JSON */
                            mapJSON.put(key, value);
                            /* 解析、存储 JSON */
                        }

                        rowArr.add(mapJSON);
                    }


                    // Distinct courses from the response, merged after the intent's substitute-tab
                    // courses.
                    List rowArr_2 = this.convergeCoursesList(rowArr);
                    List rowArr_3 = this.mergeCoursesList(mReceiveRightRowArr, rowArr_2);


                    /* 筛选 */
                    List rowArr_4 = new ArrayList();
                    for (Object object : rowArr_3) {
                        Map map = (Map) object;

                        boolean result = true;


                        if (mTransferDataFilter.mSubjectName != null &&
                                mTransferDataFilter.mSubjectLevelName != null) {

                            /* 判断：subjectLevelID */
                            String subjectLevelIdStr = (String) map.get("subjectLevelId");
                            int subjectLevelId = Integer.parseInt(subjectLevelIdStr);
                            if (mTransferDataFilter.mSubjectLevelId != subjectLevelId) {
                                result = false;
                            }
                            /* 判断：subjectLevelID */

                        }

                        if (result) {
                            rowArr_4.add(map);
                        }
                    }
                    /* 筛选 */


                    /* 统计课时 */
                    int lessonCount = 0;
                    // Overall totals for the substitute tab; each course row adds its matched
                    // records and clock counts.
                    int clockUseLessonCount = 0;


                    int clockUseLessonCount_2;

                    for (Object object : rowArr_4) {
                        HashMap map = (HashMap) object;

                        String subjectLevelIdStr = (String) map.get("subjectLevelId");
                        int subjectLevelID = Integer.parseInt(subjectLevelIdStr);

                        int count_4 = 0;
                        int clockUseLessonCount_4 = 0;


                        // Matching is by subjectLevelId only, over every raw record. Example:
                        // three records of level 4 with clock counts 1, 1 and 2 give that row
                        // lessonCount 3 and clockUseLessonCount 4.
                        for (Object object_1 : rowArr) {
                            Map map_1 = (Map) object_1;

                            String subjectLevelIdStr_1 = (String) map_1.get("subjectLevelId");
                            int subjectLevelID_1 = Integer.parseInt(subjectLevelIdStr_1);


                            String clockUseLessonCountStr = (String) map_1.get("clockUseLessonCount");
                            clockUseLessonCount_2 = Integer.parseInt(clockUseLessonCountStr);


                            if (subjectLevelID == subjectLevelID_1) {
                                ++lessonCount;

                                ++count_4;


                                clockUseLessonCount += clockUseLessonCount_2;
                                clockUseLessonCount_4 += clockUseLessonCount_2;
                            }
                        }


                        /* 总课时 */
                        map.put("lessonCount", "" + count_4);
                        /* 总课时 */

                        /* 总签到课时 */
                        map.put("clockUseLessonCount", "" + clockUseLessonCount_4);
                        /* 总签到课时 */

                        /* 标记：代课 */
                        map.put("isSubstitute", true);
                        /* 标记：代课 */
                    }
                    /* 统计课时 */


                    /* 显示：全部教学课程 */
                    mFragmentRight.mTextView_Date.setText(String.format("%s至%s", mTransferDataFilter.mStartDate, mTransferDataFilter.mEndDate));
                    // Shows the date range and the substitute totals; rows with zero matches
                    // remain listed.
                    mFragmentRight.mTextView_Count.setText(String.format("合计：已代上%d节课(%d课时)", lessonCount, clockUseLessonCount));


                    // Uses the filtered rows directly, with no removal of zero-count courses.
                    mFragmentRight.mAdapter = new SingleAdapter(this, rowArr_4);
                    mFragmentRight.mListView.setAdapter(mFragmentRight.mAdapter);
                    /* 显示：全部教学课程 */


                    /* 表格：筛选上课时间 */
                    List rowArr_5 = new ArrayList();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);

                        Map mapJSON = new HashMap();


                        Iterator<String> iterator = jsonObject.keys();

                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String value = jsonObject.getString(key);

                            /* 解析、存储 JSON */
                            mapJSON.put(key, value);
                            /* 解析、存储 JSON */
                        }

                        rowArr_5.add(mapJSON);
                    }


                    // Table grouping by day, same as the class tab.
                    List rowArr_6 = this.convergeDateList(rowArr_5);


                    List mDataArr = new ArrayList();
                    for (Object object : rowArr_6) {
                        String date = (String) object;
                        List rowArr_7 = this.filterClockInTimeList(rowArr_5, date);


                        /* 表格：日期标题 */
                        mDataArr.add(new SingleRecordCell(date, rowArr_7.size()));
                        /* 表格：日期标题 */


                        /* 表格：课程列表 */
                        for (int i = 0; i < rowArr_7.size(); i++) {
                            Map map = (Map) rowArr_7.get(i);

                            String startTime = (String) map.get("startTime");
                            String endTime = (String) map.get("endTime");

                            String studentName = (String) map.get("studentName");
                            String clockInTime = (String) map.get("clockInTime");

                            String subjectName = (String) map.get("subjectName");
                            String subjectLevelName = (String) map.get("subjectLevelName");


                            String subjectInfo = String.format("%s(%s)", subjectName, subjectLevelName);
                            String timePeriod = String.format("%s~%s", getFormatDate(startTime, "HH:mm"), getFormatDate(endTime, "HH:mm"));
                            clockInTime = getFormatDate(clockInTime, "HH:mm");

                            // Substitute cells always get job type "0"; the records' isAssistant
                            // is not read here.
                            String jobType = "0";


                            String clockUseLessonCountStr = (String) map.get("clockUseLessonCount");
                            clockUseLessonCount_2 = Integer.parseInt(clockUseLessonCountStr);


                            // The last cell of each day gets true, as in parserLeft.
                            if (i < rowArr_7.size() - 1) {
                                mDataArr.add(new SingleRecordCell(timePeriod, studentName, subjectInfo, clockInTime, jobType, clockUseLessonCount_2, false));
                            } else {
                                mDataArr.add(new SingleRecordCell(timePeriod, studentName, subjectInfo, clockInTime, jobType, clockUseLessonCount_2, true));
                            }
                        }
                        /* 表格：课程列表 */
                    }

                    // The table list replaces the fragment's previous one.
                    mFragmentRight.mDataArr = mDataArr;
                    /* 表格：筛选上课时间 */
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Returns the distinct yyyy-MM-dd dates of each row's startTime, in first-seen order; rows
     * whose time fails to parse all map to the empty string and form one group.
     */
    private List convergeDateList(List rowArr) {
        List rowArr_2 = new ArrayList();

        for (Object object : rowArr) {
            Map map = (Map) object;

            String startTime = (String) map.get("startTime");

            // Dates are compared only after reformatting, so two times on the same day count as
            // one date.
            startTime = getFormatDate(startTime, "yyyy-MM-dd");

            boolean result = true;
            for (Object object2 : rowArr_2) {
                String startTime2 = (String) object2;

                if (startTime2.equals(startTime)) {
                    result = false;
                    break;
                }
            }


            if (result) {
                rowArr_2.add(startTime);
            }
        }

        return rowArr_2;
    }

    /**
     * Keeps the first row for each subjectId and subjectLevelId pair, comparing as integers, so
     * "07" and "7" count as equal. Each check scans the kept list, so cost grows with the square
     * of the row count.
     */
    private List convergeCoursesList(List rowArr) {
        List rowArr_2 = new ArrayList();

        for (Object object : rowArr) {
            Map map = (Map) object;


            String subjectIDStr = (String) map.get("subjectId");
            int subjectID = Integer.parseInt(subjectIDStr);

            String subjectLevelIDStr = (String) map.get("subjectLevelId");
            int subjectLevelID = Integer.parseInt(subjectLevelIDStr);


            boolean result = true;

            for (Object object2 : rowArr_2) {
                Map map2 = (Map) object2;

                String subjectIDStr2 = (String) map2.get("subjectId");
                int subjectID2 = Integer.parseInt(subjectIDStr2);

                String subjectLevelIDStr2 = (String) map2.get("subjectLevelId");
                int subjectLevelID2 = Integer.parseInt(subjectLevelIDStr2);


                // Both ids must match; the same level under a different subject is kept as a
                // separate row.
                if (subjectID == subjectID2 &&
                        subjectLevelID == subjectLevelID2) {

                    result = false;

                    break;
                }
            }


            if (result) {
                rowArr_2.add(map);
            }
        }

        return rowArr_2;
    }

    /**
     * Builds the summary rows: every first-list entry in order, including duplicates, then
     * second-list entries whose id pair is absent from the first list. Output maps are new and
     * hold only the ids, names and lessonCount "0", so the input maps are not changed by the later
     * puts.
     */
    private List mergeCoursesList(List rowArr, List rowArr2) {
        List rowArr_2 = new ArrayList();


        /* 1、添加到列表 */
        for (Object object : rowArr) {
            Map map = (Map) object;

            String subjectId = (String) map.get("subjectId");
            String subjectLevelId = (String) map.get("subjectLevelId");

            String subjectName = (String) map.get("subjectName");
            String subjectLevelName = (String) map.get("subjectLevelName");


            Map map_2 = new HashMap();


            map_2.put("subjectId", subjectId);
            map_2.put("subjectLevelId", subjectLevelId);

            map_2.put("subjectName", subjectName);
            map_2.put("subjectLevelName", subjectLevelName);

            // Placeholder count, overwritten by the counting loop in each parser.
            map_2.put("lessonCount", "0");


            rowArr_2.add(map_2);
        }
        /* 1、添加到列表 */


        /* 2、添加到列表 */
        for (Object object2 : rowArr2) {
            Map map2 = (Map) object2;

            String subjectId2Str = (String) map2.get("subjectId");
            int subjectId2 = Integer.parseInt(subjectId2Str);

            String subjectLevelId2Str = (String) map2.get("subjectLevelId");
            int subjectLevelId2 = Integer.parseInt(subjectLevelId2Str);


            boolean result = true;

            // Checks against the first list only, not rows added earlier from the second list, so
            // the second list must already be distinct, as convergeCoursesList ensures.
            for (Object object : rowArr) {
                Map map = (Map) object;


                String subjectId1Str = (String) map.get("subjectId");
                int subjectId1 = Integer.parseInt(subjectId1Str);

                String subjectLevelId1Str = (String) map.get("subjectLevelId");
                int subjectLevelId1 = Integer.parseInt(subjectLevelId1Str);


                if (subjectId1 == subjectId2 &&
                        subjectLevelId1 == subjectLevelId2) {

                    result = false;

                    break;
                }
            }


            if (result) {
                String subjectId = (String) map2.get("subjectId");
                String subjectLevelId = (String) map2.get("subjectLevelId");

                String subjectName = (String) map2.get("subjectName");
                String subjectLevelName = (String) map2.get("subjectLevelName");


                Map map_2 = new HashMap();


                map_2.put("subjectId", subjectId);
                map_2.put("subjectLevelId", subjectLevelId);

                map_2.put("subjectName", subjectName);
                map_2.put("subjectLevelName", subjectLevelName);

                map_2.put("lessonCount", "0");


                rowArr_2.add(map_2);
            }

        }
        /* 2、添加到列表 */


        return rowArr_2;
    }


    /**
     * Returns rows whose startTime falls on the given yyyy-MM-dd date, keeping their input order.
     */
    private List filterClockInTimeList(List rowArr, String timeDate) {
        List rowArr_2 = new ArrayList();

        for (Object object : rowArr) {
            Map map = (Map) object;
            String startTime = (String) map.get("startTime");

            startTime = getFormatDate(startTime, "yyyy-MM-dd");

            // An unparseable startTime becomes the empty string, so it matches only the empty
            // date.
            if (startTime.equals(timeDate)) {
                rowArr_2.add(map);
            }
        }

        return rowArr_2;
    }


    /**
     * Reformats a timestamp; the input must match the pattern yyyy-MM-dd HH:mm:ss, or the result
     * is the empty string. Example: a value whose time part is 14:30:05 gives 14:30 for HH:mm.
     */
    private String getFormatDate(String dateStr, String formatStr) {
        // A new formatter per call; parsing and formatting both use the device's default time
        // zone, so the clock time shown equals the clock time in the input.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date = null;
        try {
            date = simpleDateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date == null) {
            return "";
        }

        // The output pattern is supplied by the caller: HH:mm for times, yyyy-MM-dd for day
        // grouping.
        SimpleDateFormat formatter = new SimpleDateFormat(formatStr);
        String dateString = formatter.format(date);

        return dateString;
    }


    /**
     * Handles the filter screen's result for request code 100; other codes or a non-OK result
     * change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // The returned filter replaces the current one, so later requests and local
                    // filtering use its range and subject level.
                    this.mTransferDataFilter = (TransferDataFilter)data.getSerializableExtra("TransferData");


                    mFragmentLeft.mTextView_Date.setText(String.format("%s至%s", mTransferDataFilter.mStartDate, mTransferDataFilter.mEndDate));
                    // Both totals show "--" until their tab reloads.
                    mFragmentLeft.mTextView_Count.setText("--");

                    mFragmentRight.mTextView_Date.setText(String.format("%s至%s", mTransferDataFilter.mStartDate, mTransferDataFilter.mEndDate));
                    mFragmentRight.mTextView_Count.setText("--");



                    // Clearing both flags makes each tab reload under the new filter, the visible
                    // one now and the other on its next selection.
                    this.mInitializedLeft = false;
                    this.mInitializedRight = false;

                    // The adapter exists only after a tab has loaded once; clearing its data
                    // empties the visible list until the new response arrives.
                    if (mFragmentLeft.mAdapter != null) {
                        mFragmentLeft.mAdapter.mData.clear();

                        mFragmentLeft.mAdapter.notifyDataSetChanged();
                    }

                    if (mFragmentRight.mAdapter != null) {
                        mFragmentRight.mAdapter.mData.clear();

                        mFragmentRight.mAdapter.notifyDataSetChanged();
                    }



                    // Reloads only the currently selected tab, with the same steps as
                    // onTabChanged.
                    String tabId = this.mTabHost.getCurrentTabTag();
                    switch (tabId) {
                        case "class":
                            if (!this.mInitializedLeft) {
                                this.mInitializedLeft = true;

                                httpRequestLeft(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);

                                mProgressDialog.setMessage("加载中...");
                                mProgressDialog.show();
                            }

                            break;

                        case "substitute":
                            if (!this.mInitializedRight) {
                                this.mInitializedRight = true;

                                httpRequestRight(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);

                                mProgressDialog.setMessage("加载中...");
                                mProgressDialog.show();
                            }

                            break;
                    }

                    break;
            }
        }
    }

    /**
     * Treats any new intent carrying "TransferData" as the filter result for request code 100 with
     * RESULT_OK; other new intents change nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The screen this one started for a result comes back by starting this one again, which
        // (launchMode in the manifest) keeps this instance and cancels that result: the choice
        // arrives here.
        if (intent.hasExtra("TransferData")) onActivityResult(100, RESULT_OK, intent);
    }
}
