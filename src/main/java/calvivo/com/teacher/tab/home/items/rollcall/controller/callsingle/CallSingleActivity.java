/*
 * Runs the one-to-one roll call screen: a two-tab host where the left tab lists students still to
 * be checked in and the right tab lists those already checked in, each shown by a
 * CallSingleFragment whose rows first come from the launching intent. The bottom-bar buttons
 * collect the left list's checked rows and either submit them as normal or absent check-ins or
 * pass them to the leave-reason screen. Four separate MyHttpRequest objects carry the add, delete,
 * reload and leave-message calls, and every reply comes back through onStringFinishLoading, which
 * routes it by request object to a parser. A successful add returns to the roll call list, while a
 * successful delete reloads today's schedule in place and changes what going back does. Leave
 * messages already sent are tracked in the local database by teacher, school and day.
 */
package calvivo.com.teacher.tab.home.items.rollcall.controller.callsingle;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.model.MySQL;
import code.common.other.GlobalCode;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import calvivo.com.teacher.tab.home.items.rollcall.controller.callleave.CallLeaveReasonActivity;
import calvivo.com.teacher.tab.home.items.rollcall.controller.segmented.RollCallSegmentedActivity;
import calvivo.com.teacher.tab.home.items.rollcall.model.callleave.RollCallLeaveData;
import calvivo.com.teacher.tab.home.items.rollcall.model.callsingle.RollCallSingleCell;
import calvivo.com.teacher.tab.home.items.schedule.controller.add.NumberDialog;

/**
 * Acts as tab listener, number-dialog callback and click listener for the three bottom buttons, so
 * each of those events lands in a method of this class.
 */
public class CallSingleActivity extends MyAppCompatActivity implements TabHost.OnTabChangeListener, NumberDialog.NumberDialogCallBack, View.OnClickListener {
    private Button mBtnSignIn;
    private Button mBtnAbsent;
    private Button mBtnLeave;
    private LinearLayout mLinearLayoutBottomBar;
    private TabHost mTabHost;
    private CallSingleFragment mFragmentLeft;
    private CallSingleFragment mFragmentRight;
    /**
     * Chooses the route taken by goBack: 0 reorders the existing list screen to the front, 1
     * restarts it through gotoList; it starts at 0 and only parserCancel sets it to 1.
     */
    private int mGoBackStatus = 0;
    /**
     * One shared dialog instance, reused for every row; the row index travels as the fragment tag.
     */
    private NumberDialog numberDialog;
    /**
     * Each call type has its own request object so that onStringFinishLoading can tell the replies
     * apart by which object finished.
     */
    private MyHttpRequest mHttpRequestAdd;
    private MyHttpRequest mHttpRequestCancel;
    private MyHttpRequest mHttpRequestSingle;
    private MyHttpRequest mHttpRequestLeaveMsg;
    private ProgressDialog mProgressDialog;
    /**
     * Today's leave-message records from the local database; the same list object is handed to the
     * right fragment and, after a send, to its adapter.
     */
    private List mSentLeaveMsgArr = new ArrayList();
    /**
     * The row whose leave message is in flight; parseLeaveMsg reads its studentId and clockInLogId
     * when the reply arrives.
     */
    private RollCallSingleCell mRollCallSingleCell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rollcall_single);

        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);
        mEnableHideKeyboard = false;

        initNavigationBarTitle();

        mLinearLayoutBottomBar = findViewById(R.id.linearLayout_button);
        mBtnSignIn = findViewById(R.id.btnSignIn);
        mBtnAbsent = findViewById(R.id.btnAbsent);
        mBtnLeave = findViewById(R.id.btnLeave);
        mTabHost = findViewById(R.id.tabhost);
        // setup must run before any tab is added to a TabHost that is found in a layout rather
        // than hosted by a TabActivity.
        mTabHost.setup();
        // The tags "left" and "right" are the values onTabChanged switches on, so they must stay
        // in step with it.
        addTab(mTabHost, "left", "签到", R.id.tab1);
        addTab(mTabHost, "right", "已到", R.id.tab2);
        mTabHost.setOnTabChangedListener(this);

        mBtnSignIn.setOnClickListener(this);
        mBtnAbsent.setOnClickListener(this);
        mBtnLeave.setOnClickListener(this);

        mHttpRequestAdd = new MyHttpRequest(this);
        mHttpRequestCancel = new MyHttpRequest(this);
        mHttpRequestSingle = new MyHttpRequest(this);
        mHttpRequestLeaveMsg = new MyHttpRequest(this);
        mHttpRequestAdd.mRequestMethod = "POST";
        mHttpRequestCancel.mRequestMethod = "POST";
        mHttpRequestLeaveMsg.mRequestMethod = "POST";

        mProgressDialog = GlobalCode.newProgressDialog(this);

        // Without a local database, mSentLeaveMsgArr stays empty and the right fragment receives
        // an empty list. The teacher and school ids must be numeric strings, or the parse calls
        // throw. The lookup key is today's date in the device time zone plus " 00:00:00".
        if (MySQL.mSQLiteDatabase != null) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            df.setTimeZone(TimeZone.getDefault());
            String date = df.format(new Date());
            mSentLeaveMsgArr = MySQL.findLeaveMessage(Long.parseLong(GlobalCode.teacherID), Integer.parseInt(GlobalCode.schoolID), date + " 00:00:00"); //发送记录
        }

        // The fragments are looked up by the ids of the tab content containers, so they are
        // created from the layout by setContentView above.
        mFragmentLeft = (CallSingleFragment) getSupportFragmentManager().findFragmentById(R.id.tab1);
        mFragmentRight = (CallSingleFragment) getSupportFragmentManager().findFragmentById(R.id.tab2);
        // mIsChecking marks the left fragment as the list still to be checked in and the right one
        // as the checked-in list.
        mFragmentLeft.mIsChecking = true;
        mFragmentRight.mIsChecking = false;
        mFragmentRight.mSentLeaveMsgArr = mSentLeaveMsgArr;

        // Initial rows come from the intent extras; a later reload in parseSingle replaces the
        // adapters' data rather than these lists.
        mFragmentLeft.mRowArr = (List) getIntent().getSerializableExtra("rowCheckingArr");
        mFragmentRight.mRowArr = (List) getIntent().getSerializableExtra("rowCheckedArr");

        numberDialog = new NumberDialog();
        // Caps the lesson count the teacher can pick per check-in at 20.
        numberDialog.maxValue = 20;
        numberDialog.setCallBack(this);

        mGoBackStatus = 0;

        // When the school setting is 0 the leave button is removed with GONE, so it takes no space
        // in the bottom bar.
        if (GlobalCode.teacherAppCanAddStudentOffwork == 0) {
            mBtnLeave.setVisibility(View.GONE);
        }
    }

    private void initNavigationBarTitle() {
        // Rebuilds the custom action bar's title area from scratch: clears it, then adds a title
        // text and an icon with a 6dp left margin.
        LinearLayout titleBarLayout = (LinearLayout) getSupportActionBar().getCustomView().findViewById(R.id.titleBar);
        titleBarLayout.removeAllViews();
        setNavigationBarColor(Color.argb(255, 143, 122, 234));

        TextView textView = new TextView(this);
        textView.setText("一对一签到表");
        textView.setTextColor(0xffffffff);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleBarLayout.addView(textView);

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.mipmap.personal);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(GlobalCode.dpToPx(this, 6), 0, 0, 0);
        imageView.setLayoutParams(params);
        titleBarLayout.addView(imageView);
    }

    /**
     * Inflates a custom indicator per tab and binds it to a content view by id; the tag is what
     * getCurrentTabTag and onTabChanged later see.
     */
    private void addTab(TabHost tabHost, String tag, String label, int tabId) {
        TabHost.TabSpec spec = tabHost.newTabSpec(tag);
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.segmented_single, tabHost.getTabWidget(), false);
        spec.setIndicator(tabIndicator).setContent(tabId);
        TextView textView = tabIndicator.findViewById(R.id.title);
        textView.setText(label);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        tabHost.addTab(spec);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        GlobalCode.print("~ CallSingleActivity onDestroy");

        // Cancels each of the four requests and dismisses the progress dialog when the activity is
        // destroyed.
        mHttpRequestAdd.requestCancel();
        mHttpRequestCancel.requestCancel();
        mHttpRequestSingle.requestCancel();
        mHttpRequestLeaveMsg.requestCancel();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Handles the navigation bar's back button: if the teacher has ticked any rows on the left
     * list, a confirmation dialog is shown before leaving so the selection is not dropped
     * silently.
     */
    @Override
    public void navigationBarLeft() {
        // getCheckedItemPositions can hold entries whose value is false for rows that were
        // unticked, so only true values count; positions beyond the adapter's current size are
        // skipped as well.
        SparseBooleanArray sba = mFragmentLeft.mListView.getCheckedItemPositions();
        int count = sba.size();
        List rowArr = new ArrayList();
        for (int i = 0; i < count; i++) {
            int key = sba.keyAt(i);
            if (sba.valueAt(i)) {
                if (mFragmentLeft.mCheckingAdapter.mData.size() > key) {
                    rowArr.add(mFragmentLeft.mCheckingAdapter.getItem(key));
                }
            }
        }
        if (rowArr.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("确认放弃点名？");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    goBack();
                }
            });
            // The dialog cannot be dismissed by touching outside, and the key listener swallows
            // the back and search keys, so the teacher must press one of the two buttons.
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
        } else {
            // Nothing ticked, so it leaves at once with no prompt.
            goBack();
        }
    }

    @Override
    public void goBack() {
        if (mGoBackStatus == 0) {
            Intent intent = new Intent(this, RollCallSegmentedActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        } else if (mGoBackStatus == 1) {
            gotoList();
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        // The bottom bar is only for the left list: on "right" it is made invisible and its height
        // set to 0, because INVISIBLE alone would still reserve its 55dp of space.
        switch (tabId) {
            case "left":
                mLinearLayoutBottomBar.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLinearLayoutBottomBar.getLayoutParams();
                layoutParams.height = GlobalCode.dpToPx(this, 55);
                mLinearLayoutBottomBar.setLayoutParams(layoutParams);
                break;
            case "right":
                mLinearLayoutBottomBar.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mLinearLayoutBottomBar.getLayoutParams();
                layoutParams2.height = 0;
                mLinearLayoutBottomBar.setLayoutParams(layoutParams2);
                break;
        }
    }

    /**
     * Sends the token and teacher id first, then the per-student parameters built by submit, all
     * as a query string on a POST request.
     */
    private void httpRequestAdd(String token, String teacherId, List<MyHttpParameters> array) {
        List paramsArr = new ArrayList();
        paramsArr.add(new MyHttpParameters("token", token));
        paramsArr.add(new MyHttpParameters("teacherId", teacherId));
        for (int i = 0; i < array.size(); i++) {
            paramsArr.add(array.get(i));
        }
        String urlString = "https://web.campus-teacher.example/app/teacher/clockinlog/ajax/add?" + MyHttpParameters.parameterstoString(paramsArr);
        mHttpRequestAdd.requestString(urlString);
    }

    /**
     * Deletes one check-in record; id is the record id passed in by cancel.
     */
    private void httpRequestCancel(String token, String teacherId, int id) {
        List paramsArr = new ArrayList();
        paramsArr.add(new MyHttpParameters("token", token));
        paramsArr.add(new MyHttpParameters("teacherId", teacherId));
        paramsArr.add(new MyHttpParameters("id", "" + id));
        String urlString = "https://web.campus-teacher.example/app/teacher/clockinlog/ajax/delete?" + MyHttpParameters.parameterstoString(paramsArr);
        mHttpRequestCancel.requestString(urlString);
    }

    /**
     * Asks for the one-to-one schedule of the given day; parserCancel passes today's date as
     * yyyy-MM-dd.
     */
    private void httpRequestSingle(String token, String teacherId, String dateString) {
        List paramsArr = new ArrayList();
        paramsArr.add(new MyHttpParameters("token", token));
        paramsArr.add(new MyHttpParameters("teacherId", teacherId));
        paramsArr.add(new MyHttpParameters("startTime", dateString));
        String urlString = "https://web.campus-teacher.example/app/teacher/ajax/listschedulesinglecourse?" + MyHttpParameters.parameterstoString(paramsArr);
        mHttpRequestSingle.requestString(urlString);
    }

    /**
     * type is sent as "2" for every leave message from this screen; studentIds holds a single id
     * here.
     */
    private void httpRequestLeaveMsg(String token, String teacherId, String studentIds, String className) {
        List paramsArr = new ArrayList();
        paramsArr.add(new MyHttpParameters("token", token));
        paramsArr.add(new MyHttpParameters("teacherId", teacherId));
        paramsArr.add(new MyHttpParameters("studentIds", studentIds));
        paramsArr.add(new MyHttpParameters("type", "2"));
        paramsArr.add(new MyHttpParameters("className", className));
        String urlString = "https://web.campus-teacher.example/app/teacher/arriveleaveschool/ajax/add?" + MyHttpParameters.parameterstoString(paramsArr);
        mHttpRequestLeaveMsg.requestString(urlString);
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest httpRequest, String string) {
        mProgressDialog.cancel();
        mProgressDialog.hide();

        if (httpRequest.equals(mHttpRequestAdd)) {
            parserAdd(string);
        } else if (httpRequest.equals(mHttpRequestCancel)) {
            parserCancel(string);
        } else if (httpRequest.equals(mHttpRequestSingle)) {
            parseSingle(string);
        } else if (httpRequest.equals(mHttpRequestLeaveMsg)) {
            parseLeaveMsg(string);
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest httpRequest) {
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    /**
     * When mJsonParser.error returns a non-null object the check-in is taken as saved, a centred
     * toast is shown and the screen returns to the list; a JSONException shows an alert asking the
     * teacher to verify the roll call result.
     */
    private void parserAdd(String response) {
        try {
            JSONObject object = mJsonParser.error(response);
            if (object != null) {
                Toast toast = Toast.makeText(this, "签到成功", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                gotoList();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            GlobalCode.alert(this, "提示", "服务器返回数据异常，请确认点名结果!");
        }
    }

    private void parserCancel(String response) {
        try {
            JSONObject object = mJsonParser.error(response);
            if (object != null) {
                // From here on, going back must restart the list screen so it shows the revoked
                // record.
                mGoBackStatus = 1;
                Toast toast = Toast.makeText(this, "撤销成功", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // Reloads today's schedule in the device time zone so both tabs reflect the
                // deleted check-in; the dialog is shown again because the new reply will clear it.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                df.setTimeZone(TimeZone.getDefault());
                String date = df.format(new Date());
                httpRequestSingle(GlobalCode.token, GlobalCode.teacherID, date);
                mProgressDialog.setMessage("加载中...");
                mProgressDialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds both tabs from a schedule reply whose data field is an array whose first element is
     * the array of row objects.
     */
    private void parseSingle(String response) {
        List rowArr = new ArrayList();
        try {
            JSONObject object = mJsonParser.error(response);
            if (object != null) {
                JSONArray dataArr = object.getJSONArray("data");
                JSONArray dataArr2 = dataArr.getJSONArray(0);
                for (int i = 0; i < dataArr2.length(); i++) {
                    JSONObject obj = dataArr2.getJSONObject(i);
                    Map map = new HashMap();

                    // Every field of a row is read as a string into a map, so the numeric fields
                    // are parsed back out below.
                    for (Iterator iter = obj.keys(); iter.hasNext(); ) {
                        String key = (String) iter.next();
                        String value = GlobalCode.jsonGetString(obj, key, null);
                        map.put(key, value);
                    }

                    rowArr.add(map);
                }

                List checkingArr = new ArrayList();
                List checkedArr = new ArrayList();
                for (int i = 0; i < rowArr.size(); i++) {
                    Map map = (Map) rowArr.get(i);
                    // clockInCount must be present and numeric in each row; this parseInt is
                    // outside the mapToInt defaults and throws otherwise.
                    int clockInCount = Integer.parseInt((String) map.get("clockInCount"));

                    String missReAddClassTimeScheduleId = (String) map.get("missReAddClassTimeScheduleId");

                    RollCallSingleCell rollCallSingleCell = new RollCallSingleCell();
                    rollCallSingleCell.classTimeScheduleId = GlobalCode.mapToInt(map, "id", 0);
                    rollCallSingleCell.studentId = GlobalCode.mapToInt(map, "studentId", 0);
                    rollCallSingleCell.clockUseLessonCount = GlobalCode.mapToInt(map, "clockUseLessonCount", 1);
                    rollCallSingleCell.studentName = GlobalCode.mapToString(map, "studentName", "");
                    rollCallSingleCell.subjectName = GlobalCode.mapToString(map, "subjectName", "");
                    rollCallSingleCell.subjectLevelName = GlobalCode.mapToString(map, "subjectLevelName", "");
                    rollCallSingleCell.studentClassLeftCount = GlobalCode.mapToInt(map, "studentClassLeftCount", 0);
                    rollCallSingleCell.classStartTime = GlobalCode.mapToString(map, "classStartTime", "");
                    rollCallSingleCell.classEndTime = GlobalCode.mapToString(map, "classEndTime", "");
                    rollCallSingleCell.substituteTeacher = GlobalCode.mapToInt(map, "substituteTeacher", 0);
                    rollCallSingleCell.clockInLogId = GlobalCode.mapToInt(map, "clockInLogId", 0); //签到id
                    rollCallSingleCell.clockInLogRemark = GlobalCode.mapToString(map, "clockInLogRemark", "");
                    String studentOffworkStatus = (String) map.get("studentOffworkStatus");  //是否请假
                    // Only the exact string "1" marks the student as on leave; a missing or any
                    // other value gives 0.
                    boolean studentOffwork = (studentOffworkStatus != null && studentOffworkStatus.equals("1")) ? true : false;
                    if (studentOffwork == false) {
                        rollCallSingleCell.studentOffwork = 0;
                    } else {
                        rollCallSingleCell.studentOffwork = 1;
                    }
                    rollCallSingleCell.clockInType = GlobalCode.mapToInt(map, "clockInType", 0); //是否旷课
                    rollCallSingleCell.missReAddClassTimeScheduleId = missReAddClassTimeScheduleId;

                    // Rows with clockInCount of 1 go to the checked-in tab; any other count, such
                    // as 0 or 2, goes to the still-to-check list.
                    if (clockInCount == 1) {
                        checkedArr.add(rollCallSingleCell);
                    } else {
                        checkingArr.add(rollCallSingleCell);
                    }
                }

                // The adapters' lists are cleared and refilled in place, so the adapters keep the
                // same list objects.
                mFragmentLeft.mCheckingAdapter.mData.clear();
                mFragmentRight.mCheckedAdapter.mData.clear();
                mFragmentLeft.mCheckingAdapter.mData.addAll(checkingArr);
                mFragmentRight.mCheckedAdapter.mData.addAll(checkedArr);
                // Checked positions refer to the old rows, so they are cleared before the new data
                // is shown; otherwise a later submit could send the wrong students.
                mFragmentLeft.mListView.clearChoices();
                mFragmentLeft.mCheckingAdapter.notifyDataSetChanged();
                mFragmentRight.mCheckedAdapter.notifyDataSetChanged();
                // The no-data image of each tab is shown only when that tab's list ended up empty.
                if (mFragmentLeft.mCheckingAdapter.mData.size() > 0) {
                    mFragmentLeft.mImageView_nodata.setVisibility(View.INVISIBLE);
                } else {
                    mFragmentLeft.mImageView_nodata.setVisibility(View.VISIBLE);
                }
                if (mFragmentRight.mCheckedAdapter.mData.size() > 0) {
                    mFragmentRight.mImageView_nodata.setVisibility(View.INVISIBLE);
                } else {
                    mFragmentRight.mImageView_nodata.setVisibility(View.VISIBLE);
                }

                // Re-applies the bottom bar's visibility and height for the tab currently
                // selected.
                onTabChanged(mTabHost.getCurrentTabTag());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseLeaveMsg(String response) {
        try {
            JSONObject object = mJsonParser.error(response);
            if (object != null) {
                // With a local database, today's send is recorded, then the full list for today is
                // read back and given to both the fragment and its adapter so the adapter redraws
                // with the new entry.
                if (MySQL.mSQLiteDatabase != null) {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    df.setTimeZone(TimeZone.getDefault());
                    String date = df.format(new Date());
                    int clockInLogId = mRollCallSingleCell.clockInLogId;
                    int studentId = mRollCallSingleCell.studentId;
                    // The date key has the same form as in onCreate, today's date plus "
                    // 00:00:00", so findLeaveMessage below finds this new record.
                    MySQL.insertLeaveMessage(Integer.parseInt(GlobalCode.schoolID), clockInLogId, Long.parseLong(GlobalCode.teacherID), studentId, date + " 00:00:00");

                    mSentLeaveMsgArr = MySQL.findLeaveMessage(Long.parseLong(GlobalCode.teacherID), Integer.parseInt(GlobalCode.schoolID), date + " 00:00:00");
                    mFragmentRight.mSentLeaveMsgArr = mSentLeaveMsgArr;
                    mFragmentRight.mCheckedAdapter.mSentLeaveMsgArr = mSentLeaveMsgArr;
                    mFragmentRight.mCheckedAdapter.notifyDataSetChanged();
                }

                Toast toast = Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * CLEAR_TOP removes the activities above an existing list screen; the slide-in-from-left
     * animation makes the move look like going back.
     */
    private void gotoList() {
        Intent intent = new Intent(this, RollCallSegmentedActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        finish();
    }

    /**
     * The tag is the row index as a string; if a dialog with that tag is already attached, the
     * call does nothing, which stops a quick double tap from opening it twice.
     */
    public void showNumberDialog(int tag, int no) {
        if (getSupportFragmentManager().findFragmentByTag("" + tag) == null) {
            FragmentManager fm = getSupportFragmentManager();
            numberDialog.setNumber(no);
            numberDialog.show(fm, "" + tag);
        }
    }

    @Override
    public void onNumberDialogSave(NumberDialog dialog, int number) {
        // The row comes back from the dialog tag set in showNumberDialog, for example tag "3"
        // gives row 3; rows at or past the list's end are ignored.
        int row = Integer.parseInt(dialog.getTag());
        if (row < mFragmentLeft.mRowArr.size()) {
            RollCallSingleCell item = (RollCallSingleCell) mFragmentLeft.mRowArr.get(row);
            item.clockUseLessonCount = number;
            mFragmentLeft.mCheckingAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNumberDialogCancel(NumberDialog dialog) {
    }

    /**
     * Stores the remark on the row object so submit sends it; an out-of-range row is ignored.
     */
    public void changeRemark(int row, String remark) {
        if (row < mFragmentLeft.mRowArr.size()) {
            RollCallSingleCell item = (RollCallSingleCell) mFragmentLeft.mRowArr.get(row);
            item.clockInLogRemark = remark;
            mFragmentLeft.mCheckingAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mBtnSignIn)) {
            submit(0); //正常签到为0
        } else if (v.equals(mBtnAbsent)) {
            submit(1); //旷课为1
        } else if (v.equals(mBtnLeave)) {
            leave();
        }
    }

    /**
     * type is sent as clockInType for every selected student, 0 for a normal check-in and 1 for
     * absent, as set in onClick.
     */
    private void submit(int type) {
        SparseBooleanArray sba = mFragmentLeft.mListView.getCheckedItemPositions();
        int count = sba.size();
        List rowArr = new ArrayList();
        for (int i = 0; i < count; i++) {
            int key = sba.keyAt(i);
            if (sba.valueAt(i)) {
                if (mFragmentLeft.mCheckingAdapter.mData.size() > key) {
                    rowArr.add(mFragmentLeft.mCheckingAdapter.getItem(key));
                }
            }
        }
        if (rowArr.size() > 0) {
            List array = new ArrayList();
            for (int i = 0; i < rowArr.size(); i++) {
                RollCallSingleCell item = (RollCallSingleCell) rowArr.get(i);

                // Each student gets five indexed parameters; with two students the keys run from
                // ClockInLogBean_0_studentId to ClockInLogBean_1_remark, ten in all, before the
                // token and teacher id are added by httpRequestAdd.
                String paramStudentId = "ClockInLogBean_" + i + "_studentId";
                String paramClassTimeScheduleId = "ClockInLogBean_" + i + "_classTimeScheduleId";
                String paramClockInType = "ClockInLogBean_" + i + "_clockInType";
                String paramClockUseLessonCount = "ClockInLogBean_" + i + "_clockUseLessonCount";
                String paramRemark = "ClockInLogBean_" + i + "_remark";
                String valueStudentId = "" + item.studentId;
                String valueClassTimeScheduleId = "" + item.classTimeScheduleId;
                String valueClockInType = "" + type;
                String valueClockUseLessonCount = "" + item.clockUseLessonCount;
                // The remark alone is passed through Uri.encode, since it is free text typed by
                // the teacher.
                String valuesRemark = "" + Uri.encode(item.clockInLogRemark);
                array.add(new MyHttpParameters(paramStudentId, valueStudentId));
                array.add(new MyHttpParameters(paramClassTimeScheduleId, valueClassTimeScheduleId));
                array.add(new MyHttpParameters(paramClockInType, valueClockInType));
                array.add(new MyHttpParameters(paramClockUseLessonCount, valueClockUseLessonCount));
                array.add(new MyHttpParameters(paramRemark, valuesRemark));
            }
            httpRequestAdd(GlobalCode.token, GlobalCode.teacherID, array);
            mProgressDialog.setMessage("加载中...");
            mProgressDialog.show();
        } else {
            GlobalCode.alert(this, "提示", "请选择学员!");
        }
    }

    /**
     * Public so a fragment row can revoke a check-in by its record id; the reply is handled in
     * parserCancel.
     */
    public void cancel(int id) {
        httpRequestCancel(GlobalCode.token, GlobalCode.teacherID, id);
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    /**
     * For example, subjectName "Piano" with subjectLevelName "Grade 2" is sent as className
     * "Piano(Grade 2)".
     */
    public void sendLeaveMsg(RollCallSingleCell item) {
        mRollCallSingleCell = item;
        String studentIds = item.studentId + ""; //一对一:student, 班级:class
        String className = item.subjectName + "(" + item.subjectLevelName + ")";

        httpRequestLeaveMsg(GlobalCode.token, GlobalCode.teacherID, studentIds, className);
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    /**
     * Turns each ticked row into RollCallLeaveData and opens the leave-reason screen with
     * CourseType 1; the class time is the start and end times reformatted from HH:mm:ss to HH:mm
     * and joined by "~".
     */
    private void leave(){
        SparseBooleanArray sba = mFragmentLeft.mListView.getCheckedItemPositions();
        int count = sba.size();
        List rowArr = new ArrayList();
        for (int i = 0; i < count; i++) {
            int key = sba.keyAt(i);
            if (sba.valueAt(i)) {
                if (mFragmentLeft.mCheckingAdapter.mData.size() > key) {
                    RollCallSingleCell item = (RollCallSingleCell)mFragmentLeft.mCheckingAdapter.getItem(key);
                    RollCallLeaveData data = new RollCallLeaveData();
                    data.classTimeScheduleId = item.classTimeScheduleId;
                    data.studentId = item.studentId;
                    data.studentName = item.studentName;
                    data.classTime = String.format("%s~%s", GlobalCode.formatDate(item.classStartTime, "HH:mm:ss","HH:mm"), GlobalCode.formatDate(item.classEndTime, "HH:mm:ss", "HH:mm"));
                    rowArr.add(data);
                }
            }
        }
        if (rowArr.size() > 0) {
            Intent intent = new Intent(this, CallLeaveReasonActivity.class);
            intent.putExtra("CourseType", 1);
            // The ArrayList is cast to Serializable so the whole list travels as one intent extra
            // under TransferData.
            intent.putExtra("TransferData", (Serializable)rowArr);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else {
            GlobalCode.alert(this, "提示", "请选择学员!");
        }
    }
}
