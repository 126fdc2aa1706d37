/*
 * Runs the roll-call screen for one trial class, built on two fragments that show the same student
 * list split by sign-in status. The class record passed in the launching Intent is shared with
 * both fragments, and the activity rewrites it when fresh data arrives. Sign-in, absent and undo
 * actions each send a status update; the reply to a sign-in or absent update returns to the
 * roll-call list. The reply to an undo instead reloads today's classes and makes both fragments
 * rebuild their lists. A single progress dialog covers every request and is dismissed on each
 * reply or failure.
 */
package calvivo.com.teacher.tab.home.items.rollcall.controller.calltestlisten;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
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
import calvivo.com.teacher.tab.home.items.rollcall.controller.segmented.RollCallSegmentedActivity;
import calvivo.com.teacher.tab.home.items.rollcall.model.calltestlisten.RollCallListenTestCell;
import calvivo.com.teacher.tab.home.items.rollcall.model.list.RollCallCell;

public class CallTestListenActiviety extends MyAppCompatActivity implements TabHost.OnTabChangeListener, View.OnClickListener {

    private TabHost mTabHost;

    private LinearLayout mLinearLayoutBottomBar;
    private Button mBtnSignIn;
    private Button mBtnAbsent;

    /**
     * Both tabs use CallTestListenFragment: the left one lists students not yet signed in, with
     * multi-select, and the right one lists students already marked.
     */
    private CallTestListenFragment mFragmentLeft;
    private CallTestListenFragment mFragmentRight;

    private MyHttpRequest mHttpRequestListenTestStatus;
    private MyHttpRequest mHttpRequestCancel;
    private MyHttpRequest mHttpRequestListenTest;

    private ProgressDialog mProgressDialog;

    /**
     * The same object is handed to both fragments, so replacing its consultList in parseTestListen
     * changes what both fragments read when they rebuild.
     */
    private RollCallCell mReceive;

    //    0: 直接返回，1: 清栈返回列表
    private int mGoBackStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rollcall_listentest);

        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);

        mEnableHideKeyboard = false;

        initNavigationBarTitle();

        mLinearLayoutBottomBar = (LinearLayout) findViewById(R.id.linearLayout_button);
        mBtnSignIn = (Button) findViewById(R.id.btnSignIn);
        mBtnAbsent = (Button) findViewById(R.id.btnAbsent);

        mTabHost = (TabHost) findViewById(R.id.tabhost);
        mTabHost.setup();
        addTab(mTabHost, "left", "签到", R.id.tab1);
        addTab(mTabHost, "right", "已签", R.id.tab2);
        mTabHost.setOnTabChangedListener(this);

        mBtnSignIn.setOnClickListener(this);
        mBtnAbsent.setOnClickListener(this);

        // The fragments read mIsChecking and mReceive when they build their lists, so both fields
        // are assigned here, right after the fragments are looked up.
        mFragmentLeft = (CallTestListenFragment) getSupportFragmentManager().findFragmentById(R.id.tab1);
        mFragmentRight = (CallTestListenFragment) getSupportFragmentManager().findFragmentById(R.id.tab2);
        mFragmentLeft.mIsChecking = true;
        mFragmentRight.mIsChecking = false;
        mReceive = (RollCallCell) getIntent().getSerializableExtra("TransferData");
        mFragmentLeft.mReceive = mReceive;
        mFragmentRight.mReceive = mReceive;

        mHttpRequestListenTestStatus = new MyHttpRequest(this);
        mHttpRequestCancel = new MyHttpRequest(this);
        mHttpRequestListenTest = new MyHttpRequest(this);
        // Only the status-update and undo requests are set to POST; the list request keeps
        // MyHttpRequest's default method.
        mHttpRequestListenTestStatus.mRequestMethod = "POST";
        mHttpRequestCancel.mRequestMethod = "POST";

        //实例ProgressDialog
        mProgressDialog = GlobalCode.newProgressDialog(this);
    }

    private void initNavigationBarTitle() {
        LinearLayout linearLayout_title = getSupportActionBar().getCustomView().findViewById(R.id.titleBar);
        linearLayout_title.removeAllViews();

        setNavigationBarColor(Color.argb(255, 0, 196, 208));

        TextView textView = new TextView(this);
        textView.setText("试听课签到表");
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        linearLayout_title.addView(textView);

        final ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.mipmap.audition);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.setMargins(GlobalCode.dpToPx(this, 6), 0, 0, 0);
        imageView.setLayoutParams(linearLayoutParams);
        linearLayout_title.addView(imageView);
    }

    //AddTab
    private void addTab(TabHost tabHost, String tag, String str, int id) {
        TabHost.TabSpec spec = tabHost.newTabSpec(tag);
        // The indicator is inflated against the TabWidget so it gets that parent's layout params,
        // but it is not attached, because addTab adds it itself.
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.segmented_listentest, (ViewGroup) tabHost.getTabWidget(), false);
        spec.setIndicator(tabIndicator).setContent(id);
        TextView textView = (TextView) tabIndicator.findViewById(R.id.title);
        textView.setText(str);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        tabHost.addTab(spec);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalCode.print("~ CallTestListenActiviety onDestroy");
        // All three requests are cancelled so that none of them reaches a callback of this
        // activity after it is destroyed.
        mHttpRequestListenTestStatus.requestCancel();
        mHttpRequestCancel.requestCancel();
        mHttpRequestListenTest.requestCancel();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void navigationBarLeft() {
        //获取选中学生
        SparseBooleanArray checkedList = mFragmentLeft.mListView.getCheckedItemPositions();
        int length = checkedList.size();
        List<RollCallListenTestCell> noteData = new ArrayList<RollCallListenTestCell>();
        for (int i = 0; i < length; i++) {
            int key = checkedList.keyAt(i);
            //item checked为true时 获取对象添加进数组
            if (checkedList.valueAt(i) == true) {
                // A checked position past the end of the adapter's data is skipped. The list has a
                // spacer footer whose position equals the data size, so this check keeps the
                // footer out.
                if (mFragmentLeft.mCheckingAdapter.mData.size() > key) {
                    noteData.add((RollCallListenTestCell) mFragmentLeft.mCheckingAdapter.getItem(key));
                }
            }
        }

        if (noteData.size() > 0) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("确认放弃点名？");
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    goBack();
                }
            });
            // setCancelable(false) blocks outside taps, and the key listener consumes BACK and
            // SEARCH, so the dialog can only be closed with one of its two buttons.
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    //点击返回键和搜索键使用对话框不消失
                    return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH;
                }
            });
            dialog.show();
        } else {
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


    //OnTabChangeListener
    @Override
    public void onTabChanged(String tabId) {
        switch (tabId) {
            case "left": {
                mLinearLayoutBottomBar.setVisibility(View.VISIBLE);

                // Only the left tab has the sign-in and absent buttons. On the right tab the bar
                // is made invisible and also given a height of 0, so it takes up no space;
                // switching back to the left tab restores the 55dp height.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLinearLayoutBottomBar.getLayoutParams();
                layoutParams.height = GlobalCode.dpToPx(this, 55);
                mLinearLayoutBottomBar.setLayoutParams(layoutParams);
                break;
            }
            case "right": {
                mLinearLayoutBottomBar.setVisibility(View.INVISIBLE);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLinearLayoutBottomBar.getLayoutParams();
                layoutParams.height = 0;
                mLinearLayoutBottomBar.setLayoutParams(layoutParams);
                break;
            }
        }
    }


    //签到，从checking到checked
    private void httpRequestListenTestStatus(String token, String teacherId, List<MyHttpParameters> parameters) {
        // The token and teacherId go first, and the caller's parameters (status and ids from
        // submit) follow in their given order.
        List<MyHttpParameters> list = new ArrayList();
        list.add(new MyHttpParameters("token", token));
        list.add(new MyHttpParameters("teacherId", teacherId));
        for (int i = 0; i < parameters.size(); i++) {
            list.add(parameters.get(i));
        }

        String string = "https://web.school.example/app/teacher/consult/ajax/updatelistenteststatus?" + MyHttpParameters.parameterstoString(list);
        mHttpRequestListenTestStatus.requestString(string);
    }

    //撤销，从checked到checking
    private void httpRequestCancel(String token, String teacherId, int id) {
        List<MyHttpParameters> list = new ArrayList();
        list.add(new MyHttpParameters("token", token));
        list.add(new MyHttpParameters("teacherId", teacherId));
        list.add(new MyHttpParameters("id", "" + id));
        // Status 0 is the value the fragments treat as not yet signed in, so undoing a record puts
        // that student back on the left tab.
        list.add(new MyHttpParameters("status", "" + 0));

        String string = "https://web.school.example/app/teacher/consult/ajax/updatelistenteststatus?" + MyHttpParameters.parameterstoString(list);
        mHttpRequestCancel.requestString(string);
    }

    //httpRequestTestListen
    private void httpRequestTestListen(String token, String teacherId, String today) {
        List<MyHttpParameters> list = new ArrayList();
        list.add(new MyHttpParameters("token", token));
        list.add(new MyHttpParameters("teacherId", teacherId));
        // The date is joined to the time with an already-encoded space. This gives a range from
        // the start to the end of that one day.
        list.add(new MyHttpParameters("startTime", "" + today + "%2000:00:00"));
        list.add(new MyHttpParameters("endTime", "" + today + "%2023:59:59"));

        String string = "https://web.school.example/app/teacher/consult/ajax/listlistentest?" + MyHttpParameters.parameterstoString(list);
        mHttpRequestListenTest.requestString(string);
    }


    @Override
    public void onStringFinishLoading(MyHttpRequest request, String string) {
        // The dialog is closed before dispatching because the undo handler may show it again for
        // its follow-up request.
        mProgressDialog.cancel();
        mProgressDialog.hide();


        // Replies are routed by the identity of the request object, which is why each kind of call
        // has its own MyHttpRequest.
        if (request.equals(mHttpRequestListenTestStatus)) {
            parserListenTestStatus(string);
        } else if (request.equals(mHttpRequestCancel)) {
            parserCancel(string);
        } else if (request.equals(mHttpRequestListenTest)) {
            parseTestListen(string);
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest request) {
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }


    private void parserListenTestStatus(String string) {
        try {
            JSONObject root = mJsonParser.error(string);
            // A null root ends handling here, so the screen stays open and the selection is kept.
            if (root == null) {
                return;
            }
            gotoList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parserCancel(String string) {
        try {
            JSONObject root = mJsonParser.error(string);
            if (root == null) {
                return;
            }

            // Once an undo has succeeded, leaving this screen in any way goes through gotoList and
            // clears the stack.
            mGoBackStatus = 1;

            Toast toast = Toast.makeText(this, "撤销成功", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            //重新获取今天的试听课数据
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            simpleDateFormat.setTimeZone(TimeZone.getDefault());
            String today = simpleDateFormat.format(new Date());
            httpRequestTestListen(GlobalCode.token, GlobalCode.teacherID, today);

            mProgressDialog.setMessage("加载中...");
            mProgressDialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseTestListen(String string) {
        List<Map<String, String>> dataArray = new ArrayList<Map<String, String>>();
        try {
            JSONObject root = mJsonParser.error(string);
            if (root == null) {
                return;
            }

            JSONArray data = root.getJSONArray("data");
            // Only the first element of the top-level data array is read; its own nested data
            // array holds the class entries. Each entry is flattened into a map of strings, so a
            // nested array such as consultList is kept as JSON text.
            if (data.length() > 0) {
                JSONArray jsonArray_data = data.getJSONObject(0).getJSONArray("data");
                for (int i = 0; i < jsonArray_data.length(); i++) {
                    JSONObject jsonObject = jsonArray_data.getJSONObject(i);
                    Map<String, String> hashMap = new HashMap<String, String>();

                    Iterator<String> iter = jsonObject.keys();
                    while (iter.hasNext()) {
                        String name = iter.next();
                        String value = GlobalCode.jsonGetString(jsonObject, name, null);
                        hashMap.put(name, value);
                    }
                    dataArray.add(hashMap);
                }
            }

            //更新当前试听课的学员列表
            for (Map<String, String> map : dataArray) {
                // Only the entry whose id matches this class replaces mReceive's list. If no entry
                // matches, mReceive is left unchanged, but both fragments still rebuild from it.
                if (GlobalCode.mapToInt(map, "id", 0) == mReceive.listentTestId) {
                    mReceive.consultList = getConsultList(map, "consultList", null);

                    if (mReceive.consultList != null) {
                        // The totals are recounted from the new list. For example, three students
                        // with statuses 0, 1 and 2 give clockInAll 3 and clockInCount 2, because
                        // every non-zero status counts.
                        mReceive.clockInAll = mReceive.consultList.size();
                        mReceive.clockInCount = 0;
                        for (Map<String, String> mapMini : mReceive.consultList) {
                            if (GlobalCode.mapToInt(mapMini, "status", 0) != 0) {
                                mReceive.clockInCount++;
                            }
                        }
                    }
                    break;
                }
            }

            // Both fragments are refreshed in update mode, which reuses their existing adapters
            // and clears the left list's selection.
            mFragmentLeft.onActivityCreatedCallBackLeft(true);
            mFragmentRight.onActivityCreatedCallBackRight(true);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void gotoList() {
        Intent intent = new Intent(this, RollCallSegmentedActivity.class);
        // CLEAR_TOP finishes every activity above an existing RollCallSegmentedActivity, so the
        // user lands on that instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        this.finish();
    }


    @Override
    public void onClick(View view) {
        if (view.equals(mBtnSignIn)) {
            //获取选中学生
            submit(1);
        } else if (view.equals(mBtnAbsent)) {
            submit(2);
        }
    }

    /**
     * tatus is sent as the new status: 1 from the sign-in button and 2 from the absent button. The
     * selected rows' studentListenTestId values are joined with commas, so ids 11 and 12 are sent
     * as "11,12". If nothing is selected, an alert is shown and no request goes out.
     */
    private void submit(int tatus) {
        //获取选中学生
        SparseBooleanArray checkedList = mFragmentLeft.mListView.getCheckedItemPositions();
        int length = checkedList.size();
        List<RollCallListenTestCell> noteData = new ArrayList<RollCallListenTestCell>();
        for (int i = 0; i < length; i++) {
            int key = checkedList.keyAt(i);
            //item checked为true时 获取对象添加进数组
            if (checkedList.valueAt(i) == true) {
                if (mFragmentLeft.mCheckingAdapter.mData.size() > key) {
                    noteData.add((RollCallListenTestCell) mFragmentLeft.mCheckingAdapter.getItem(key));
                }
            }
        }

        if (noteData.size() > 0) {
            List<String> idList = new ArrayList<String>();
            for (int i = 0; i < noteData.size(); i++) {
                idList.add("" + noteData.get(i).studentListenTestId);
            }
            String join = TextUtils.join(",", idList);

            List<MyHttpParameters> list = new ArrayList();
            list.add(new MyHttpParameters("status", "" + tatus));
            list.add(new MyHttpParameters("ids", "" + join));
            httpRequestListenTestStatus(GlobalCode.token, GlobalCode.teacherID, list);

            mProgressDialog.setMessage("加载中...");
            mProgressDialog.show();
        } else {
            GlobalCode.alert(this, "提示", "请选择学员!");
        }
    }

    //点击cancel
    public void cancel(int id) {
        httpRequestCancel(GlobalCode.token, GlobalCode.teacherID, id);

        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    /**
     * Parses the JSON-array text stored under key into a list of string maps. defaultValue is
     * returned only when the key is missing or maps to null. If parsing fails partway, the maps
     * built so far are returned rather than defaultValue.
     */
    private List<Map<String, String>> getConsultList(Map<String, String> inMap, String key, List<Map<String, String>> defaultValue) {
        List<Map<String, String>> mapList;
        if (inMap.get(key) != null) {
            String array = inMap.get(key);
            mapList = new ArrayList<Map<String, String>>();
            JSONArray jsonArray2 = null;
            try {
                jsonArray2 = new JSONArray(array);
                for (int i = 0; i < jsonArray2.length(); i++) {
                    JSONObject jsonObject = jsonArray2.getJSONObject(i);
                    Map<String, String> hashMap = new HashMap<String, String>();

                    Iterator<String> iter = jsonObject.keys();
                    while (iter.hasNext()) {
                        String name = iter.next();
                        String value = jsonObject.getString(name);
                        hashMap.put(name, value);
                    }
                    mapList.add(hashMap);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mapList = defaultValue;
        }
        return mapList;
    }

}
