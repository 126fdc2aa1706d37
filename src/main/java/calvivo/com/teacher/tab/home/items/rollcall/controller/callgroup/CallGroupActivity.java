/*
 * Runs roll call for one group class, using two tabs that each host a CallGroupFragment. The left
 * tab holds students whose server row has "check" equal to 0, and the right tab holds all other
 * rows. A list request fills both adapters. Bottom-bar buttons then submit sign-in or absence for
 * the rows ticked on the left, open a leave-reason screen for them, or send an end-of-class notice
 * for right-tab rows whose clockInType is 0. Each endpoint has its own MyHttpRequest, and
 * onStringFinishLoading routes each response by comparing the request object. Notices already sent
 * today are kept in local SQLite so the notice button can be disabled.
 */
package calvivo.com.teacher.tab.home.items.rollcall.controller.callgroup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import calvivo.com.teacher.tab.home.items.rollcall.model.callgroup.RollCallGroupCell;
import calvivo.com.teacher.tab.home.items.rollcall.model.callleave.RollCallLeaveData;
import calvivo.com.teacher.tab.home.items.rollcall.model.list.RollCallCell;
import calvivo.com.teacher.tab.home.items.rollcall.view.callgroup.GroupCheckedAdapter;
import calvivo.com.teacher.tab.home.items.rollcall.view.callgroup.GroupCheckingAdapter;
import calvivo.com.teacher.tab.home.items.schedule.controller.add.NumberDialog;

public class CallGroupActivity extends MyAppCompatActivity
        implements TabHost.OnTabChangeListener, NumberDialog.NumberDialogCallBack, View.OnClickListener{
    private TabHost mTabHost;
    private CallGroupFragment mFragmentLeft;
    private CallGroupFragment mFragmentRight;

    /**
     * Roll-call row passed in under "TransferData". Its classId, classTimeScheduleId,
     * clockUseLessonCount and className feed every request and each new cell.
     */
    private RollCallCell mReceive;
    /**
     * A single dialog instance shared by all rows. Each show is tagged with the row position, and
     * onNumberDialogSave reads that tag back to find the row.
     */
    private NumberDialog numberDialog;

    private LinearLayout mLinearLayoutBottomBar;
    private LinearLayout mLinearLayoutBottomBarLeft;
    private LinearLayout mLinearLayoutBottomBarRight;
    private Button mBtnSignIn;
    private Button mBtnAbsent;
    private Button mBtnLeave;
    private Button mBtnLeaveMsg;

    /**
     * Each endpoint needs its own request object, because onStringFinishLoading tells responses
     * apart only by which of these four objects finished.
     */
    private MyHttpRequest mHttpRequestList;//签到列表
    private MyHttpRequest mHttpRequestAdd;//签到，请假
    private MyHttpRequest mHttpRequestCancel;//撤销点名
    private MyHttpRequest mHttpRequestLeaveMsg;//发送下课通知
    private ProgressDialog mProgressDialog;

    /**
     * Set to 1 only by a successful cancel, after which goBack returns through gotoList instead of
     * reordering the existing list screen to the front.
     */
    private int mGoBackStatus = 0;//0-goBack， 1-gotoList。
    /**
     * Rows from MySQL.findLeaveMessage for today, each a Map whose "clockInLogId" and "studentId"
     * values are read as strings. It starts empty so onTabChanged can still run when there is no
     * database.
     */
    private List mSentLeaveMsgArr = new ArrayList();
    /**
     * Parallel to mLeaveStudentIdArr: index i in both lists describes the same right-tab row.
     * sendLeaveMsg fills both lists, and parseLeaveMsg stores them after the server accepts the
     * notice.
     */
    private List mLeaveClockInLogIdArr;
    private List mLeaveStudentIdArr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rollcall_group);
        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);
        mEnableHideKeyboard = false;

        initNavigationBarTitle();

        mLinearLayoutBottomBar = (LinearLayout)findViewById(R.id.linearLayout_button);
        mLinearLayoutBottomBarLeft = (LinearLayout)findViewById(R.id.linearLayout_button_left);
        mLinearLayoutBottomBarRight = (LinearLayout)findViewById(R.id.linearLayout_button_right);

        mBtnSignIn = findViewById(R.id.btnSignIn);
        mBtnAbsent = findViewById(R.id.btnAbsent);
        mBtnLeave = findViewById(R.id.btnLeave);
        mBtnLeaveMsg = findViewById(R.id.btnLeaveMsg);

        mTabHost = (TabHost) findViewById(R.id.tabhost);
        mTabHost.setup();
        // The tags "left" and "right" must match the cases in onTabChanged, or no bottom bar
        // layout will be chosen for the tab.
        addTab(mTabHost, "left", "签到", R.id.tab1);
        addTab(mTabHost, "right", "已到", R.id.tab2);
        mTabHost.setOnTabChangedListener(this);

        //add event
        mBtnSignIn.setOnClickListener(this);
        mBtnAbsent.setOnClickListener(this);
        mBtnLeave.setOnClickListener(this);
        mBtnLeaveMsg.setOnClickListener(this);

        //已发送下课通知记录
        if(MySQL.mSQLiteDatabase != null){
            SimpleDateFormat dateFormat =new SimpleDateFormat("yyyy-MM-dd");
            dateFormat.setTimeZone(TimeZone.getDefault());
            String currentDate = dateFormat.format(new Date());
            currentDate += " 00:00:00";
            mSentLeaveMsgArr = MySQL.findLeaveMessage(Long.parseLong(GlobalCode.teacherID), Integer.parseInt(GlobalCode.schoolID), currentDate);
        }

        // Both fragments are declared in the layout and found by their container ids. mIsChecking
        // marks the left one as the unchecked list and the right one as the checked list.
        mFragmentLeft = (CallGroupFragment)getSupportFragmentManager().findFragmentById(R.id.tab1);
        mFragmentRight = (CallGroupFragment)getSupportFragmentManager().findFragmentById(R.id.tab2);
        mFragmentLeft.mIsChecking = true;
        mFragmentRight.mIsChecking = false;

        Intent intent = getIntent();
        mReceive = (RollCallCell)intent.getSerializableExtra("TransferData");
        // Both fragments share the same roll-call row, so they read the same class and schedule
        // ids.
        mFragmentLeft.mReceive = mReceive;
        mFragmentRight.mReceive = mReceive;
        mLinearLayoutBottomBarLeft.setVisibility(View.VISIBLE);
        mLinearLayoutBottomBarRight.setVisibility(View.INVISIBLE);

        numberDialog = new NumberDialog();
        // Caps the lesson count a teacher can enter for a single student at 20.
        numberDialog.maxValue = 20;
        numberDialog.setCallBack(this);

        mHttpRequestList = new MyHttpRequest(this);
        mHttpRequestAdd = new MyHttpRequest(this);
        mHttpRequestCancel = new MyHttpRequest(this);
        mHttpRequestLeaveMsg = new MyHttpRequest(this);
        // The list request keeps MyHttpRequest's default method. The other three are sent as POST
        // even though their parameters are placed in the query string.
        mHttpRequestAdd.mRequestMethod = "POST";
        mHttpRequestCancel.mRequestMethod = "POST";
        mHttpRequestLeaveMsg.mRequestMethod = "POST";

        mProgressDialog = GlobalCode.newProgressDialog(this);

        mGoBackStatus = 0;
        // The list request is started before the progress dialog is shown. onStringFinishLoading
        // and onStringFailWithError close the dialog.
        httpRequestList(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID, mReceive);
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();

        mLeaveClockInLogIdArr = new ArrayList();
        mLeaveStudentIdArr = new ArrayList();

        // When this global flag is 0, the leave button is removed from the layout entirely (GONE),
        // so it takes no space.
        if (GlobalCode.teacherAppCanAddStudentOffwork == 0) {
            mBtnLeave.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the custom action-bar title. It empties titleBar, colours the bar, then adds a 20dp
     * white title followed by the class icon with a 6dp left margin.
     */
    private void initNavigationBarTitle() {
        //initNavigationBarTitle
        View mView = getSupportActionBar().getCustomView();
        TextView mTextView = null;
        ImageView mImageView = null;
        LinearLayout linearLayout = (LinearLayout)mView.findViewById(R.id.titleBar);
        linearLayout.removeAllViews();

        //TextView
        setNavigationBarColor(Color.argb(255, 0x83, 0xb8, 0x55));
        mTextView = new TextView(this);
        mTextView.setText("集体课签到表");
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        linearLayout.addView(mTextView);

        //ImageView icon
        mImageView = new ImageView(this);
        mImageView.setImageResource(R.mipmap.collective);
        LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(GlobalCode.dpToPx(this, 6), 0, 0, 0);
        mImageView.setLayoutParams(params);
        linearLayout.addView(mImageView);
    }

    /**
     * The indicator is inflated without attaching it (false), because TabHost attaches it when the
     * tab is added. content is the id of the fragment container that the tab shows.
     */
    private void addTab(TabHost tabHost, String tag, String title, int  content ) {
        TabHost.TabSpec tab = tabHost.newTabSpec(tag);
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.segmented_group, tabHost.getTabWidget(), false);
        tab.setIndicator(tabIndicator).setContent(content);

        TextView mTextView = (TextView)tabIndicator.findViewById(R.id.title);
        mTextView.setText(title);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        tabHost.addTab(tab);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalCode.print("~ CallGroupActivity onDestroy");
        // Cancels all four requests and dismisses the progress dialog while the activity is being
        // torn down, so the dialog does not outlive its window.
        mHttpRequestList.requestCancel();
        mHttpRequestAdd.requestCancel();
        mHttpRequestCancel.requestCancel();
        mHttpRequestLeaveMsg.requestCancel();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Collects the ticked rows of the left list. If any are ticked, the teacher must confirm
     * discarding the roll call before goBack runs.
     */
    @Override
    public void navigationBarLeft() {
        SparseBooleanArray spCheckedArray = mFragmentLeft.mListView.getCheckedItemPositions();
        int size = spCheckedArray.size();//可能为空集合,最大为list集合的大小
        List cacheList = new ArrayList();
        for(int i = 0; i < size; i++){
            int key = spCheckedArray.keyAt(i);
            boolean val = spCheckedArray.valueAt(i);
            // Keeps only positions that are true and inside the current data. For example, checked
            // entries {0:true, 3:false, 5:true} with 4 rows collect only row 0.
            if(val == true && mFragmentLeft.mCheckingAdapter.mData.size() > key) {
                Object o = mFragmentLeft.mCheckingAdapter.getItem(key);
                cacheList.add(o);
            }
        }

        if (cacheList.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("确认放弃点名？");
            // 设置取消按钮
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });
            // 设置确定按钮
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    goBack();
                }
            });
            // 不可取消
            builder.setCancelable(false);
            // 处理手机按键事件
            builder.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH)
                    {
                        return true;
                    } else
                    {
                        return false;
                    }
                }
            });
            builder.show();
        }else{
            goBack();
        }
    }

    /**
     * Status 0 brings an existing RollCallSegmentedActivity to the front and finishes this screen.
     * Status 1 goes through gotoList, which clears the activities above the list screen.
     */
    @Override
    public void goBack() {
        if (mGoBackStatus == 0) {
            Intent it = new Intent(this, RollCallSegmentedActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);//已存在则移到前台
            this.startActivity(it);
            this.finish();
        }else if (mGoBackStatus == 1) {
            gotoList();
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        // Switches the bottom bar between the left button group and the right notice button. Both
        // groups stay in the layout, and the unused one is only made INVISIBLE.
        switch (tabId) {
            case "left": {
                mLinearLayoutBottomBar.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mLinearLayoutBottomBar.getLayoutParams();
                params.height = GlobalCode.dpToPx(this, 55);
                mLinearLayoutBottomBar.setLayoutParams(params);
                mLinearLayoutBottomBarLeft.setVisibility(View.VISIBLE);
                mLinearLayoutBottomBarRight.setVisibility(View.INVISIBLE);
                break;
            }
            case "right": {
                // Uses the same rule as sendLeaveMsg: right-tab rows with clockInType 0 are the
                // only ones that can receive an end-of-class notice.
                List leaveList = new ArrayList();
                for (int i = 0; i < mFragmentRight.mCheckedAdapter.mData.size(); i++) {
                    RollCallGroupCell cell = mFragmentRight.mCheckedAdapter.mData.get(i);
                    if (cell.clockInType == 0) {
                        leaveList.add(cell);
                    }
                }

                if (leaveList.size() > 0) {
                    mLinearLayoutBottomBar.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mLinearLayoutBottomBar.getLayoutParams();
                    params.height = GlobalCode.dpToPx(this, 55);
                    mLinearLayoutBottomBar.setLayoutParams(params);
                    mLinearLayoutBottomBarLeft.setVisibility(View.INVISIBLE);
                    mLinearLayoutBottomBarRight.setVisibility(View.VISIBLE);

                    // The button is disabled only if every eligible row matches a sent record on
                    // both clockInLogId and studentId. For example, with rows A and B eligible and
                    // only A recorded, B finds no match, isSend becomes false and the button stays
                    // enabled.
                    boolean isSend = true;
                    for (int i = 0; i < leaveList.size(); i++) {
                        RollCallGroupCell cell = (RollCallGroupCell) leaveList.get(i);
                        boolean isMatch = false;

                        for (int j = 0; j < mSentLeaveMsgArr.size(); j++) {
                            Map cellMap = (Map) mSentLeaveMsgArr.get(j);
                            long clockInLogId = Long.parseLong((String) cellMap.get("clockInLogId"));
                            long studentId = Long.parseLong((String) cellMap.get("studentId"));
                            if (cell.clockInLogId == clockInLogId && cell.studentId == studentId) {
                                isMatch = true;
                                break;
                            }
                        }

                        if(!isMatch) {
                            isSend = false;
                            break;
                        }
                    }

                    if (isSend) {
                        mBtnLeaveMsg.setEnabled(false);
                        mBtnLeaveMsg.setBackgroundResource(R.drawable.rollcall_btn_background_disable);
                    }else {
                        mBtnLeaveMsg.setEnabled(true);
                        mBtnLeaveMsg.setBackgroundResource(R.drawable.schedule_btn_background_class);
                    }
                }else {
                    // With no eligible rows, the bar is hidden and its height is set to 0, so it
                    // no longer holds 55dp of space under the list.
                    mLinearLayoutBottomBar.setVisibility(View.INVISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mLinearLayoutBottomBar.getLayoutParams();
                    params.height = 0;
                    mLinearLayoutBottomBar.setLayoutParams(params);
                }
                break;
            }
        }
    }

    /*
        *点名列表
     */
    private void httpRequestList(String username, String token, String teacherID, RollCallCell cell) {
        List parameters = new ArrayList();
        MyHttpParameters param1 = new MyHttpParameters("token", token);
        MyHttpParameters param2 = new MyHttpParameters("teacherId", teacherID);
        MyHttpParameters param3 = new MyHttpParameters("classId", ""+cell.classId);
        MyHttpParameters param4 = new MyHttpParameters("classTimeScheduleId", ""+cell.classTimeScheduleId);
        parameters.add(param1);
        parameters.add(param2);
        parameters.add(param3);
        parameters.add(param4);
        String url = "https://web.rollcall.example/app/teacher/ajax/listschedulegroupcoursedetail?" + MyHttpParameters.parameterstoString(parameters);
        mHttpRequestList.requestString(url);
    }

    //点名
    private void httpRequestAdd(String token, String teacherID, List<MyHttpParameters> parameters) {
        List list = new ArrayList();
        list.add(new MyHttpParameters("token", token));
        list.add(new MyHttpParameters("teacherId", teacherID));
        for (int i = 0; i < parameters.size(); i++) {
            list.add(parameters.get(i));
        }

        String url = "https://web.rollcall.example/app/teacher/clockinlog/ajax/add?" + MyHttpParameters.parameterstoString(list);
        mHttpRequestAdd.requestString(url);
    }

    //点名-撤销
    private void httpRequestCancel(String token, String teacherID, int id) {
        List list = new ArrayList();
        list.add(new MyHttpParameters("token", token));
        list.add(new MyHttpParameters("teacherId", teacherID));
        list.add(new MyHttpParameters("id", ""+id));

        String url = "https://web.rollcall.example/app/teacher/clockinlog/ajax/delete?" + MyHttpParameters.parameterstoString(list);
        mHttpRequestCancel.requestString(url);
    }

    // 点名-发送下课通知
    private void httpRequestLeaveMsg (String token, String teacherID, String studentIds, String className) {
        List list = new ArrayList();
        list.add(new MyHttpParameters("token", token));
        list.add(new MyHttpParameters("teacherId", teacherID));
        list.add(new MyHttpParameters("studentIds", studentIds));
        list.add(new MyHttpParameters("type", "2"));
        list.add(new MyHttpParameters("className", className));

        String url = "https://web.rollcall.example/app/teacher/arriveleaveschool/ajax/add?" + MyHttpParameters.parameterstoString(list);
        mHttpRequestLeaveMsg.requestString(url);
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest request, String data) {
        // The dialog is closed before parsing so that a parser can show it again. parserCancel
        // does exactly that when it starts a new list load.
        mProgressDialog.cancel();
        mProgressDialog.hide();
        if (request.equals(mHttpRequestList)) {
            parserList(data);
        }else if (request.equals(mHttpRequestAdd)) {
            parserAdd(data);
        }else if (request.equals(mHttpRequestCancel)) {
            parserCancel(data);
        }else if (request.equals(mHttpRequestLeaveMsg)) {
            parseLeaveMsg(data);
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest request) {
        // A failed request only closes the dialog. No message is shown, and mGoBackStatus and the
        // lists are left unchanged.
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    /**
     * Acts only when mJsonParser.error returns an object. "data" must be an array of arrays, and
     * only the first inner array is read, with each row turned into a Map of string values. An
     * empty outer array leaves the current adapters untouched.
     */
    private void parserList(String data) {
        try{
            JSONObject json = mJsonParser.error(data);
            if(json != null) {
                JSONArray data1 = json.getJSONArray("data");
                int length = data1.length();
                if (length > 0) {
                    List jsonArr = new ArrayList();
                    JSONArray arr = data1.getJSONArray(0);
                    int rowCount = arr.length();
                    for (int i = 0; i < rowCount; i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        Map map = new HashMap();
                        Iterator iterator = obj.keys();
                        while(iterator.hasNext()) {
                            String key = (String)iterator.next();
                            map.put(key, GlobalCode.jsonGetString(obj, key, null));
                        }
                        jsonArr.add(map);
                    }

                    List leftArr = new ArrayList();
                    List rightArr = new ArrayList();
                    for (Object entry : jsonArr) {
                        Map map = (Map)entry;
                        // "check" must be present and numeric. A value of 0 puts the row in the
                        // left (unchecked) list, and any other value puts it in the right list.
                        int check = Integer.parseInt((String)map.get("check"));
                        // Stays null when the row has no such key. A non-null value makes
                        // parserList exclude the row from the left tab's allowed count.
                        String missReAddClassTimeScheduleId = (String) map.get("missReAddClassTimeScheduleId");

                        RollCallGroupCell cell = new RollCallGroupCell();
                        cell.studentId = GlobalCode.mapToInt(map, "studentId", 0);
                        // The lesson count starts from the roll-call row passed in, not from the
                        // server. onNumberDialogSave can later change it per row.
                        cell.clockUseLessonCount = mReceive.clockUseLessonCount;
                        cell.leftCount = GlobalCode.mapToInt(map, "leftCount", 0);
                        cell.studentName = GlobalCode.mapToString(map, "studentName", "");
                        cell.classTimeScheduleTmp = GlobalCode.mapToInt(map, "classTimeScheduleTmp", 0);
                        cell.clockInLogId = GlobalCode.mapToInt(map, "clockInLogId", 0);
                        cell.clockInLogRemark = GlobalCode.mapToString(map, "clockInLogRemark", "");
                        String studentOffworkStatus = (String) map.get("studentOffworkStatus");
                        boolean stuOffworkStatus = false;
                        // Only the exact string "1" marks a student as on leave. Missing or any
                        // other value counts as not on leave.
                        if (studentOffworkStatus != null && studentOffworkStatus.equals("1")) {
                            stuOffworkStatus = true;
                        }

                        if (!stuOffworkStatus) {
                            //请假状态 0:不请假 1:请假
                            cell.studentOffwork = 0;
                        }else {
                            cell.studentOffwork = 1;
                        }

                        cell.clockInType = GlobalCode.mapToInt(map, "clockInType", 0);
                        cell.missReAddClassTimeScheduleId = missReAddClassTimeScheduleId;
                        if (check == 0) {
                            leftArr.add(cell);
                        }else {
                            rightArr.add(cell);
                        }
                    }

                    // Each reload resets the select-all image, sets the checked count to "0" and
                    // fills the totals. New adapters replace the old ones, so old ticked positions
                    // can point past the new data.
                    mFragmentLeft.mImage_select.setSelected(false);
                    mFragmentLeft.mTextView_checked.setText("0");
                    mFragmentLeft.mTextView_total.setText(""+leftArr.size());
                    mFragmentRight.mTextView_checked_total.setText(""+rightArr.size());
                    mFragmentLeft.mCheckingAdapter = new GroupCheckingAdapter(this, leftArr);
                    mFragmentLeft.mListView.setAdapter(mFragmentLeft.mCheckingAdapter);
                    mFragmentRight.mCheckedAdapter = new GroupCheckedAdapter(this, rightArr);
                    mFragmentRight.mListView.setAdapter(mFragmentRight.mCheckedAdapter);

                    // Counts left rows that are neither on leave nor carry a
                    // missReAddClassTimeScheduleId. For example, 5 rows with one on leave and one
                    // having that id give 3.
                    int rowAllowCount = 0;
                    for (int i = 0; i < leftArr.size(); i++) {
                        RollCallGroupCell cell = (RollCallGroupCell) leftArr.get(i);
                        if (cell.studentOffwork == 0 && cell.missReAddClassTimeScheduleId == null) {
                            rowAllowCount += 1;
                        }
                    }

                    mFragmentLeft.mRowAllowCount = rowAllowCount;
                    if (leftArr.size() > 0) {
                        mFragmentLeft.mImageView_nodata.setVisibility(View.INVISIBLE);
                    }else {
                        mFragmentLeft.mImageView_nodata.setVisibility(View.VISIBLE);
                    }

                    if (rightArr.size() > 0) {
                        mFragmentRight.mImageView_nodata.setVisibility(View.INVISIBLE);
                    }else {
                        mFragmentRight.mImageView_nodata.setVisibility(View.VISIBLE);
                    }

                    // Reapplies the bottom-bar rules for the visible tab, because the right
                    // adapter and its clockInType values have just been replaced.
                    onTabChanged(mTabHost.getCurrentTabTag());
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success it returns to the list screen. If parsing throws, the alert asks the teacher to
     * verify the roll-call result, because the request has already been sent.
     */
    private void parserAdd(String data) {
        try{
            JSONObject json = mJsonParser.error(data);
            if(json != null) {
                gotoList();
            }
        }catch (JSONException e) {
            e.printStackTrace();
            GlobalCode.alert(this, "提示", "服务器返回数据异常，请确认点名结果!");
        }
    }

    /**
     * After a successful delete, mGoBackStatus becomes 1 and the list is requested again, with the
     * progress dialog shown again.
     */
    private void parserCancel(String data) {
        try{
            JSONObject json = mJsonParser.error(data);
            if(json != null) {
                mGoBackStatus = 1;
                Toast toast = Toast.makeText(this, "撤销成功", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                httpRequestList(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID, mReceive);
                mProgressDialog.setMessage("加载中...");
                mProgressDialog.show();
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * After the server accepts the notice, each stored studentId/clockInLogId pair is written
     * under today's midnight key. Pairs are written only when both lists have the same length.
     */
    private void parseLeaveMsg(String data) {
        try{
            JSONObject json = mJsonParser.error(data);
            if(json != null) {
                if(MySQL.mSQLiteDatabase != null){
                    SimpleDateFormat dateFormat =new SimpleDateFormat("yyyy-MM-dd");
                    dateFormat.setTimeZone(TimeZone.getDefault());
                    String currentDate = dateFormat.format(new Date());
                    currentDate += " 00:00:00";
                    if (mLeaveStudentIdArr.size() == mLeaveClockInLogIdArr.size()) {
                        for (int i = 0; i< mLeaveStudentIdArr.size(); i++) {
                            long clockInLogId = (int)mLeaveClockInLogIdArr.get(i);
                            long studentId = (int)mLeaveStudentIdArr.get(i);
                            MySQL.insertLeaveMessage(Integer.parseInt(GlobalCode.schoolID), clockInLogId, Long.parseLong(GlobalCode.teacherID), studentId, currentDate);
                        }
                    }

                    //已发送下课通知记录
                    mSentLeaveMsgArr = MySQL.findLeaveMessage(Long.parseLong(GlobalCode.teacherID), Integer.parseInt(GlobalCode.schoolID), currentDate);
                    mBtnLeaveMsg.setEnabled(false);
                    mBtnLeaveMsg.setBackgroundResource(R.drawable.rollcall_btn_background_disable);
                }

                // This toast appears whenever the server reply parses, even when there is no local
                // database and nothing was recorded.
                Toast toast = Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * CLEAR_TOP removes the activities above an existing list screen. The list screen slides in
     * from the left before this activity finishes.
     */
    private void gotoList() {
        Intent it = new Intent(this, RollCallSegmentedActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        this.finish();
    }

    ///////////////////////// 数字输入对话框代理//////////////////////////

    public void showNumberDialog(int position, int number) {
        //取消快速点击
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(""+position) == null) {
            numberDialog.setNumber(number);
            numberDialog.show(fragmentManager, ""+position);
        }
    }

    //取消键
    @Override
    public void onNumberDialogCancel(NumberDialog fragment) {

    }

    //保存键
    @Override
    public void onNumberDialogSave(NumberDialog fragment, int number) {
        // The tag set in showNumberDialog gives the row position. The bounds check skips the
        // update if the adapter was replaced with fewer rows while the dialog was open.
        int position = Integer.parseInt(fragment.getTag());
        if (position < mFragmentLeft.mCheckingAdapter.mData.size()) {
            RollCallGroupCell cell = mFragmentLeft.mCheckingAdapter.mData.get(position);
            // This per-row value is what submit later sends as clockUseLessonCount.
            cell.clockUseLessonCount = number;
            mFragmentLeft.mCheckingAdapter.notifyDataSetChanged();
        }
    }

    //学员备注：集体课
    public void changeRemark(int position, String remark) {
        if (position < mFragmentLeft.mCheckingAdapter.mData.size()) {
            RollCallGroupCell cell = mFragmentLeft.mCheckingAdapter.mData.get(position);
            cell.clockInLogRemark = remark;
            mFragmentLeft.mCheckingAdapter.notifyDataSetChanged();
        }
    }
    ///////////////////////// 基础按钮事件 //////////////////////////////

    @Override
    public void onClick(View v) {
        if(v.equals(mBtnSignIn)){
            submit(0);
        }else if (v.equals(mBtnAbsent)) {
            submit(1);
        }else if (v.equals(mBtnLeave)) {
            leave();
        }else if (v.equals(mBtnLeaveMsg)) {
            sendLeaveMsg();
        }
    }

    /**
     * Gathers the ticked left rows with the same bounds check as navigationBarLeft, then sends
     * them in one add request, with type as every row's clockInType.
     */
    private void submit(int type) {
        SparseBooleanArray spCheckedArray = mFragmentLeft.mListView.getCheckedItemPositions();
        int size = spCheckedArray.size();//可能为空集合,最大为list集合的大小
        List cacheList = new ArrayList();
        for(int i = 0; i < size; i++){
            int key = spCheckedArray.keyAt(i);
            boolean val = spCheckedArray.valueAt(i);
            if(val == true && mFragmentLeft.mCheckingAdapter.mData.size() > key) {
                Object o = mFragmentLeft.mCheckingAdapter.getItem(key);
                cacheList.add(o);
            }
        }

        if (cacheList.size() > 0) {
            List params = new ArrayList();
            for (int i = 0; i < cacheList.size(); i++) {
                RollCallGroupCell cell = (RollCallGroupCell) cacheList.get(i);
                // The index is the row's place in cacheList, not its list position. For example,
                // ticking list rows 2 and 7 produces keys ClockInLogBean_0_* and
                // ClockInLogBean_1_*, which is ten parameters in total.
                String studentIdKey = "ClockInLogBean_" + i + "_studentId";
                String classTimeScheduleIdKey = "ClockInLogBean_" + i + "_classTimeScheduleId";
                String clockInTypeKey = "ClockInLogBean_" + i + "_clockInType";
                String clockUseLessonCountKey = "ClockInLogBean_" + i + "_clockUseLessonCount";
                String remarkKey = "ClockInLogBean_" + i + "_remark";
                String studentIdValue = "" + cell.studentId;
                // Every entry uses the schedule id of the row passed in, because all students in
                // the list belong to that one session.
                String classTimeScheduleIdValue = "" + mReceive.classTimeScheduleId;
                String clockInTypeValue = "" + type;
                String clockUseLessonCountValue = "" + cell.clockUseLessonCount;
                String remarkValue = "" + Uri.encode(cell.clockInLogRemark);
                params.add(new MyHttpParameters(studentIdKey, studentIdValue));
                params.add(new MyHttpParameters(classTimeScheduleIdKey, classTimeScheduleIdValue));
                params.add(new MyHttpParameters(clockInTypeKey, clockInTypeValue));
                params.add(new MyHttpParameters(clockUseLessonCountKey, clockUseLessonCountValue));
                params.add(new MyHttpParameters(remarkKey, remarkValue));
            }
            httpRequestAdd(GlobalCode.token, GlobalCode.teacherID, params);
            mProgressDialog.setMessage("加载中...");
            mProgressDialog.show();
        }else {
            GlobalCode.alert(this, "提示", "请选择学员!");
        }
    }

    /**
     * Refills the parallel id lists from right-tab rows with clockInType 0. For example,
     * studentIds 12 and 34 join to "12,34". The request is sent only after the teacher confirms.
     */
    private void sendLeaveMsg() {
        // The lists are cleared on every press, so parseLeaveMsg records only the rows collected
        // for the latest notice.
        mLeaveClockInLogIdArr.clear();
        mLeaveStudentIdArr.clear();
        for (int i = 0; i < mFragmentRight.mCheckedAdapter.mData.size(); i++) {
            RollCallGroupCell cell = mFragmentRight.mCheckedAdapter.mData.get(i);
            if (cell.clockInType == 0) {
                mLeaveStudentIdArr.add(cell.studentId);
                mLeaveClockInLogIdArr.add(cell.clockInLogId);
            }
        }

        if (mLeaveStudentIdArr.size() > 0) {
            //studentIds：逗号隔开
            String studentIds = TextUtils.join(",", mLeaveStudentIdArr);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("确认发送下课通知？");
            // 设置取消按钮
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });
            // 设置确定按钮
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // The lists filled above stay in the fields until the response arrives.
                    // parseLeaveMsg reads them there.
                    httpRequestLeaveMsg(GlobalCode.token, GlobalCode.teacherID, studentIds, mReceive.className);
                    mProgressDialog.setMessage("加载中...");
                    mProgressDialog.show();
                }
            });
            // 不可取消
            builder.setCancelable(false);
            // 处理手机按键事件
            builder.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH)
                    {
                        return true;
                    } else
                    {
                        return false;
                    }
                }
            });
            builder.show();
        }else {
            GlobalCode.alert(this, "提示", "没有可发送学员!");
        }
    }

    /**
     * Deletes one existing record by its clockInLogId. parserCancel then reloads the list and
     * switches goBack to gotoList.
     */
    public void cancel(int clockInLogId) {
        httpRequestCancel(GlobalCode.token, GlobalCode.teacherID, clockInLogId);
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    /**
     * Copies each ticked left row into a RollCallLeaveData with the session's schedule id. The
     * list goes to CallLeaveReasonActivity with CourseType 0, and this activity stays open
     * underneath.
     */
    private void leave() {
        SparseBooleanArray spCheckedArray = mFragmentLeft.mListView.getCheckedItemPositions();
        int size = spCheckedArray.size();//可能为空集合,最大为list集合的大小
        ArrayList<RollCallLeaveData> cacheList = new ArrayList<>();
        for(int i = 0; i < size; i++){
            int key = spCheckedArray.keyAt(i);
            boolean val = spCheckedArray.valueAt(i);
            if(val == true && mFragmentLeft.mCheckingAdapter.mData.size() > key) {
                RollCallGroupCell cell = mFragmentLeft.mCheckingAdapter.mData.get(key);
                RollCallLeaveData data = new RollCallLeaveData();
                data.classTimeScheduleId = mReceive.classTimeScheduleId;
                data.studentId = cell.studentId;
                data.studentName = cell.studentName;
                cacheList.add(data);
            }
        }

        if (cacheList.size() > 0) {
            Intent intent = new Intent(this, CallLeaveReasonActivity.class);
            intent.putExtra("CourseType", 0);
            intent.putExtra("TransferData", cacheList);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }else {
            GlobalCode.alert(this, "提示", "请选择学员!");
        }
    }
}
