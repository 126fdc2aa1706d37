/*
 * Builds a per-class summary of a teacher's lessons for a date range and shows it as a list.
 * onCreate reads the start and end dates from the intent, fires three HTTP requests (group
 * courses, then class-time details with substituteTeacher 0 and 1) and shows a progress dialog.
 * Each response arrives in onStringFinishLoading, which marks that request done and parses its
 * JSON into a list of string maps. When all three are in, loadSourceCallback merges the lists by
 * classId into ClassListCell rows for the ListView. Tapping a row opens ClassRecordActivity with
 * that class and the same dates.
 */
package calvivo.com.teacher.tab.home.items.myclasses.controller.list;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpCallback;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.myclasses.controller.record.ClassRecordActivity;
import calvivo.com.teacher.tab.home.items.myclasses.controller.segmented.SalarySegmentedActivity;
import calvivo.com.teacher.tab.home.items.myclasses.model.list.ClassListCell;
import calvivo.com.teacher.tab.home.items.myclasses.model.list.TransferDataClass;
import calvivo.com.teacher.tab.home.items.myclasses.view.list.ClassListAdapter;

public class ClassListActivity extends MyAppCompatActivity implements AdapterView.OnItemClickListener, MyHttpCallback {
    /**
     * Each flag turns true when its response arrives and is never reset. All three must be true
     * before the list is built.
     */
    private boolean mIsLoadGroup = false;
    private boolean mIsLoadSubstituteTeacher0 = false;
    private boolean mIsLoadSubstituteTeacher1 = false;
    private MyHttpRequest mHttpRequestGroup;
    private MyHttpRequest mHttpRequestSubstituteTeacher0;
    private MyHttpRequest mHttpRequestSubstituteTeacher1;
    private ProgressDialog mProgressDialog;

    /**
     * Parsed responses, each a list of Map<String, String>. They stay null until their request
     * completes, and loadSourceCallback reads all three.
     */
    private List mDataGroup = null;
    private List mDataSubstituteTeacher0 = null;
    private List mDataSubstituteTeacher1 = null;

    /**
     * Taken from the "startData" and "endData" extras. They are sent as startTime and endTime on
     * both detail requests and passed on to ClassRecordActivity.
     */
    private String mTransferStartDate;
    private String mTransferEndDate;

    private ListView mListView;
    private ImageView mImageView_nodata;//暂无数据图片
    private ClassListAdapter mCustomAdapter;//列表的适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState);setContentView(R.layout.activity_class_list);
        /* 设置导航条文字 */
        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);
        mNavigationBarTitle.setText("我的课时");
        mEnableHideKeyboard = false;
        /* 获取传递过来的数据 */
        Intent it = getIntent();
        // The extra keys are "startData" and "endData", so the starting activity must use exactly
        // these names.
        mTransferStartDate = it.getStringExtra("startData");
        mTransferEndDate = it.getStringExtra("endData");
        /* 创建视图 */
        mListView = (ListView) findViewById(R.id.listView);
        mImageView_nodata = (ImageView) findViewById(R.id.imageView_nodata);
        /* 设置监听器 */
        mListView.setOnItemClickListener(this);
        /* 加载数据 */
        mHttpRequestGroup = new MyHttpRequest(this); //小组课
        // Each request gets its own MyHttpRequest object because onStringFinishLoading tells the
        // responses apart by comparing against these fields.
        mHttpRequestSubstituteTeacher0 = new MyHttpRequest(this);
        mHttpRequestSubstituteTeacher1 = new MyHttpRequest(this);
        mProgressDialog = GlobalCode.newProgressDialog(ClassListActivity.this); //等待动画
        loadSource();
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();

    }

    /**
     * Cancels all three requests and dismisses the dialog, including requests that have already
     * finished.
     */
    @Override
    public void onDestroy() { super.onDestroy();
        /* 释放资源 */
        mHttpRequestGroup.requestCancel();
        mHttpRequestSubstituteTeacher0.requestCancel();
        mHttpRequestSubstituteTeacher1.requestCancel();
        mProgressDialog.dismiss();
        GlobalCode.print("~ ClassListActivity onDestroy");
    }

    @Override
    public void goBack() {
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing SalarySegmentedActivity instance
        // forward instead of stacking a new one. This activity then finishes.
        Intent it = new Intent(ClassListActivity.this, SalarySegmentedActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(it);
        this.finish();
    }



    /* 加载数据 */
    private void loadSource() {
        // All three requests use the same global credentials and run independently. They can
        // complete in any order, which is why completion is tracked by flags instead of by
        // sequence.
        httpRequestGroup(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
        httpRequestSubstituteTeacher0(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
        httpRequestSubstituteTeacher1(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
    }

    /*  拉取小组课数据  */
    private void httpRequestGroup(String username,String password,String teacherid)
    {
        // The username argument is unused, and the password argument is sent as "token". No date
        // range is sent, so group entries are not limited to the chosen period.
        List<MyHttpParameters> params = new ArrayList<MyHttpParameters>();
        params.add(new MyHttpParameters("token", password));
        params.add(new MyHttpParameters("teacherId", teacherid));
        mHttpRequestGroup.requestString("https://web.campus.example/app/teacher/ajax/listgroupcourse?"+MyHttpParameters.parameterstoString(params));
    }
    /**
     * The two detail requests differ only in substituteTeacher ("0" or "1"). Both read token and
     * teacherID from GlobalCode rather than from their arguments, and both fix classType at "0".
     */
    private void httpRequestSubstituteTeacher0(String username,String password,String teacherid)
    {
        List<MyHttpParameters> params = new ArrayList<MyHttpParameters>();
        params.add(new MyHttpParameters("token", GlobalCode.token));
        params.add(new MyHttpParameters("teacherId", GlobalCode.teacherID));
        params.add(new MyHttpParameters("startTime", mTransferStartDate));
        params.add(new MyHttpParameters("endTime", mTransferEndDate));
        params.add(new MyHttpParameters("substituteTeacher", "0"));
        params.add(new MyHttpParameters("classType", "0"));
        mHttpRequestSubstituteTeacher0.requestString("https://web.campus.example/app/teacher/ajax/listclasstimedetail?"+MyHttpParameters.parameterstoString(params));
    }
    private void httpRequestSubstituteTeacher1(String username,String password,String teacherid)
    {
        List<MyHttpParameters> params = new ArrayList<MyHttpParameters>();
        params.add(new MyHttpParameters("token", GlobalCode.token));
        params.add(new MyHttpParameters("teacherId", GlobalCode.teacherID));
        params.add(new MyHttpParameters("startTime", mTransferStartDate));
        params.add(new MyHttpParameters("endTime", mTransferEndDate));
        params.add(new MyHttpParameters("substituteTeacher", "1"));
        params.add(new MyHttpParameters("classType", "0"));
        mHttpRequestSubstituteTeacher1.requestString("https://web.campus.example/app/teacher/ajax/listclasstimedetail?"+MyHttpParameters.parameterstoString(params));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's mData, which is the list built in loadSourceCallback.
        // Each row's map therefore carries classId as a decimal string.
        ClassListCell item = (ClassListCell) mCustomAdapter.mData.get(position);
        /* 跳转过程 */
        Intent intent = new Intent(ClassListActivity.this, ClassRecordActivity.class);
        /* 构造要传递的参数数据 */
        Map<String, String> tempMap = item.map;
        String tempString = tempMap.get("className");
        // For example, a row whose map holds classId "12" produces TransferDataClass(12, its
        // className, start date, end date).
        int tempInt = Integer.parseInt(tempMap.get("classId"));
        TransferDataClass transferData = new TransferDataClass(tempInt, tempString, mTransferStartDate, mTransferEndDate);
        intent.putExtra("TransferData", transferData);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest request, String str) {
        // Locks on the activity so that the flag updates and the all-done check stay consistent if
        // callbacks arrive on different threads.
        synchronized (this){
            /* 判断当前是几请求几完成的请求 */
            if (request.equals(mHttpRequestGroup)) {
                mIsLoadGroup = true;
                // 清理数据
                if(mDataGroup != null)
                {
                    mDataGroup = null;
                }
                mDataGroup = parserJson(str);
            }
            else if (request.equals(mHttpRequestSubstituteTeacher0)) {
                mIsLoadSubstituteTeacher0 = true;
                // 清理数据
                if(mDataSubstituteTeacher0 != null)
                {
                    mDataSubstituteTeacher0 = null;
                }
                mDataSubstituteTeacher0 = parserJson(str);
            }
            else if (request.equals(mHttpRequestSubstituteTeacher1)) {
                mIsLoadSubstituteTeacher1 = true;
                // 清理数据
                if(mDataSubstituteTeacher1 != null)
                {
                    mDataSubstituteTeacher1 = null;
                }
                mDataSubstituteTeacher1 = parserJson(str);
            }
            /* 如果其中三个请求都完成了, 将需要的数据拿出来进行展示 */
            if(mIsLoadGroup && mIsLoadSubstituteTeacher0 && mIsLoadSubstituteTeacher1)
            {
                mProgressDialog.cancel();
                mProgressDialog.hide();
                loadSourceCallback();
            }
        }
    }
    @Override
    public void onStringFailWithError(MyHttpRequest request)
    {
        // Hides the dialog on the first failure, even while the other requests are still pending.
        synchronized (this){
            mProgressDialog.cancel();
            mProgressDialog.hide();
        }
    }

    /* 将Json解析为List<Map<String, String>> */
    private List parserJson(String jsonString)
    {
        // Reads only the first element of the top-level "data" array, then that element's own
        // "data" array. For example, {"data":[{"data":[{"classId":"5","className":"A"}]}]} yields
        // one map holding classId and className.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        try {
            JSONObject object = mJsonParser.error(jsonString);
            // When mJsonParser.error returns null, the list is returned empty, and the other steps
            // treat it as a response with no rows.
            if(object != null)
            {
                JSONArray jsonArray = object.getJSONArray("data");
                if(jsonArray.length() > 0)
                {
                    JSONObject itemObjectData = jsonArray.getJSONObject(0);
                    JSONArray jsonArrayData = itemObjectData.getJSONArray("data");
                    for (int i = 0; i < jsonArrayData.length(); i++) {
                        JSONObject temp = jsonArrayData.getJSONObject(i);
                        /* 赋值 */
                        Map<String, String> tempMap = new HashMap<String, String>();
                        Iterator iterator = temp.keys();
                        while(iterator.hasNext()){
                            String tempKey = (String)iterator.next();
                            // Every key of each item is copied, with its value read through
                            // GlobalCode.jsonGetString with a null fallback.
                            tempMap.put(tempKey, GlobalCode.jsonGetString(temp, tempKey, null));
                        }
                        list.add(tempMap);
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException stops parsing, but the maps already added are still returned, so the
            // list can be partial.
            e.printStackTrace();
        }
        return list;
    }

    /* 获得了数据之后, 进行下面的操作 */
    private void loadSourceCallback()
    {
        /* 创建一个返回的List */
        List mData = new ArrayList();
        /* 计算三段数据中之后多少班号 */
        HashSet tempData = new HashSet();
        // First pass: the distinct class ids from all three lists are collected into a set. Rows
        // without classId are skipped, and a non-numeric classId throws NumberFormatException.
        for (Iterator iter = mDataGroup.iterator(); iter.hasNext();) {
            Map tempMap = (Map) iter.next();
            String tempString2 = (String) tempMap.get("classId");
            if (tempString2 != null) tempData.add(Integer.parseInt(tempString2));
        }
        for (Iterator iter = mDataSubstituteTeacher0.iterator(); iter.hasNext();) {
            Map tempMap = (Map) iter.next();
            String tempString2 = (String) tempMap.get("classId");
            if (tempString2 != null) tempData.add(Integer.parseInt(tempString2));
        }
        for (Iterator iter = mDataSubstituteTeacher1.iterator(); iter.hasNext();) {
            Map tempMap = (Map) iter.next();
            String tempString2 = (String) tempMap.get("classId");
            if (tempString2 != null) tempData.add(Integer.parseInt(tempString2));
        }
        // Rows come out in HashSet iteration order, so the list is not sorted by id or by name.
        for (Iterator iter = Arrays.asList(tempData.toArray()).iterator(); iter.hasNext();) {
            int classID = (int)iter.next();
            /* 在三段数据中获得班名 */
            String className = null;
            // The name is looked up in the group list first, then in substitute 0, then in
            // substitute 1, and the first match wins. It stays null only if the matching rows lack
            // className.
            for (Iterator iter2 = mDataGroup.iterator(); iter2.hasNext(); ) {
                Map tempMap = (Map) iter2.next();
                if (tempMap.get("classId") != null && classID == Integer.parseInt((String) tempMap.get("classId"))) {
                    className = (String) tempMap.get("className");
                    break;
                }
            }
            if(className == null) {
                for (Iterator iter2 = mDataSubstituteTeacher0.iterator(); iter2.hasNext(); ) {
                    Map tempMap = (Map) iter2.next();
                    if (tempMap.get("classId") != null && classID == Integer.parseInt((String) tempMap.get("classId"))) {
                        className = (String) tempMap.get("className");
                        break;
                    }
                }
            }
            if(className == null) {
                for (Iterator iter2 = mDataSubstituteTeacher1.iterator(); iter2.hasNext(); ) {
                    Map tempMap = (Map) iter2.next();
                    if (tempMap.get("classId") != null && classID == Integer.parseInt((String) tempMap.get("classId"))) {
                        className = (String) tempMap.get("className");
                        break;
                    }
                }
            }
            /* 课程展示 */
            int lessonMainCount = 0;
            int lessonAssistantCount = 0;
            int classTimeCount = 0;
            int clockUseLessonCount = 0;
            HashSet tempData2 = new HashSet();
            for (Iterator iter2 = mDataSubstituteTeacher0.iterator(); iter2.hasNext(); ) {
                Map tempMap = (Map) iter2.next();
                if (tempMap.get("classId") != null && classID == Integer.parseInt((String) tempMap.get("classId"))) {
                    // A row counts as an assistant lesson when isAssistant is 1 and as a main
                    // lesson otherwise. Its classTimeScheduleId goes into a set so that repeated
                    // schedules count once.
                    if(GlobalCode.mapToInt(tempMap, "isAssistant", 0) == 1) lessonAssistantCount++;
                    else lessonMainCount++;
                    tempData2.add(Integer.parseInt((String) tempMap.get("classTimeScheduleId")));
                }
            }
            for (Iterator iter2 = mDataSubstituteTeacher1.iterator(); iter2.hasNext(); ) {
                Map tempMap = (Map) iter2.next();
                if (tempMap.get("classId") != null && classID == Integer.parseInt((String) tempMap.get("classId"))) {
                    if(GlobalCode.mapToInt(tempMap, "isAssistant", 0) == 1) lessonAssistantCount++;
                    else lessonMainCount++;
                    tempData2.add(Integer.parseInt((String) tempMap.get("classTimeScheduleId")));
                }
            }
            // For example, three rows for class 7 with schedule ids 100, 100, 101 and isAssistant
            // 0, 1, 0 give main 2, assistant 1 and classTimeCount 2.
            classTimeCount = Arrays.asList(tempData2.toArray()).size();
            // Sums clockUseLessonCount over the same matching rows in both detail lists. A missing
            // value counts as 0.
            for (Iterator iter2 = mDataSubstituteTeacher0.iterator(); iter2.hasNext(); ) {
                Map tempMap = (Map) iter2.next();
                if (tempMap.get("classId") != null && classID == Integer.parseInt((String) tempMap.get("classId"))) {
                    clockUseLessonCount += GlobalCode.mapToInt(tempMap, "clockUseLessonCount", 0);
                }
            }
            for (Iterator iter2 = mDataSubstituteTeacher1.iterator(); iter2.hasNext(); ) {
                Map tempMap = (Map) iter2.next();
                if (tempMap.get("classId") != null && classID == Integer.parseInt((String) tempMap.get("classId"))) {
                    clockUseLessonCount += GlobalCode.mapToInt(tempMap, "clockUseLessonCount", 0);
                }
            }

            /* 将数据加入到mData中 */
            if(lessonMainCount > 0 || lessonAssistantCount > 0) {
                HashMap tempHashMap = new HashMap();
                // All values are stored as strings. onItemClick later parses classId back with
                // Integer.parseInt.
                tempHashMap.put("classId", "" + classID);
                tempHashMap.put("className", className);
                tempHashMap.put("lessonMainCount", "" + lessonMainCount);
                tempHashMap.put("lessonAssistantCount", "" + lessonAssistantCount);
                tempHashMap.put("classTimeCount", "" + classTimeCount);
                tempHashMap.put("clockUseLessonCount", "" + clockUseLessonCount);
                // Every row is created with kTYPE_GROUP, whichever list the class came from.
                mData.add(new ClassListCell(ClassListCell.kTYPE_GROUP, tempHashMap));
            }
        }

        /* 进行展示 */
        mCustomAdapter = new ClassListAdapter(ClassListActivity.this, mData);
        mListView.setAdapter(mCustomAdapter);
        // The no-data image is hidden only when at least one class has lessons.
        if(mCustomAdapter.mData.size() > 0) mImageView_nodata.setVisibility(View.INVISIBLE);
        else mImageView_nodata.setVisibility(View.VISIBLE);
    }
}
