/*
 * Shows the teacher's roll-call list for today's date. It sends three HTTP requests in parallel:
 * one for single-student lessons, one for group classes and one for trial/assessment lessons. Each
 * JSON response is parsed into a list of string maps. When all three requests have finished, by
 * success or failure, the results are merged into RollCallCell rows for the adapter. Loading
 * starts from onActivityCreated only if mIsAutoRequest was set beforehand, or later through
 * autoHttpRequest. Tapping a row opens the roll-call screen that matches its course type.
 */
package calvivo.com.teacher.tab.home.items.rollcall.controller.segmented;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import code.common.controller.MyFragment;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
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
import calvivo.com.teacher.tab.home.items.rollcall.controller.callgroup.CallGroupActivity;
import calvivo.com.teacher.tab.home.items.rollcall.controller.callsingle.CallSingleActivity;
import calvivo.com.teacher.tab.home.items.rollcall.controller.calltestlisten.CallTestListenActiviety;
import calvivo.com.teacher.tab.home.items.rollcall.model.callsingle.RollCallSingleCell;
import calvivo.com.teacher.tab.home.items.rollcall.model.list.RollCallCell;
import calvivo.com.teacher.tab.home.items.rollcall.view.list.RollCallListAdapter;

public class RollCallListFragment extends MyFragment implements AdapterView.OnItemClickListener {

    private View mView;
    /**
     * Guards autoHttpRequest, stopHttpRequest and onDestroy, because the requests, dialog and
     * adapter exist only after onActivityCreated has run.
     */
    private boolean mInitialized = false;
    /**
     * Merged rows, rebuilt from scratch by loadSourceCallback and then copied into the adapter's
     * own data list.
     */
    private List mRowArr;
    private ListView mListView;
    private ImageView mImageView_nodata;
    private RollCallListAdapter mAdapter;
    private ProgressDialog mProgressDialog;

    /**
     * One request object per course kind; the shared callbacks tell responses apart by comparing
     * the finished request against these three.
     */
    private MyHttpRequest mHttpRequestSingle;
    private MyHttpRequest mHttpRequestGroup;
    private MyHttpRequest mHttpRequestListentTest;
    /**
     * Completion flags. Each is reset to false when its request is sent and set to true on success
     * or failure; the merge runs only once all three are true.
     */
    private boolean mIsLoadSingle = false;
    private boolean mIsLoadGroup = false;
    private boolean mIsLoadListentTest = false;
    /**
     * Parsed results. Null means the request failed or has not answered yet, and
     * loadSourceCallback then skips that section.
     */
    private List mDataSingle = null;
    private List mDataGroup = null;
    private List mDataListentTest = null;
    /**
     * Set by the host activity before this fragment's onActivityCreated, so that the first load
     * starts right after setup.
     */
    public boolean mIsAutoRequest = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout here; the child views are looked up in onActivityCreated.
        mView = inflater.inflate(R.layout.fragment_rollcall_list_segmented, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListView = mView.findViewById(R.id.listView);
        mListView.setOnItemClickListener(this);
        mImageView_nodata = mView.findViewById(R.id.imageView_nodata);
        //数据源
        mRowArr = new ArrayList();
        //Http请求及处理
        mHttpRequestSingle = new MyHttpRequest(this);
        mHttpRequestGroup = new MyHttpRequest(this);
        mHttpRequestListentTest = new MyHttpRequest(this);
        mProgressDialog = GlobalCode.newProgressDialog(getActivity());
        //初始化列表
        List arr = new ArrayList();
        // The adapter starts empty; loadSourceCallback later replaces the contents of its mData.
        mAdapter = new RollCallListAdapter(getContext(), arr);
        mListView.setAdapter(mAdapter);
        //其它初始化，后面不能添加业务逻辑；若要添加，请使用下面的自动刷新mIsAutoRequest逻辑
        mInitialized = true;
        //自动请求数据
        if (mIsAutoRequest) {
            // mInitialized must already be true at this point, because autoHttpRequest does
            // nothing while it is false.
            autoHttpRequest();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skips cleanup when the fragment is destroyed before onActivityCreated, since the
        // requests and the dialog are still null then.
        if (mInitialized) {
            mHttpRequestSingle.requestCancel();
            mHttpRequestGroup.requestCancel();
            mHttpRequestListentTest.requestCancel();
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes the adapter's mData, which holds a copy of mRowArr from the last merge.
        RollCallCell cell = (RollCallCell)mAdapter.mData.get(position);
        // All single-student lessons share one cell, with the raw row maps in rowArr. Each map
        // becomes a RollCallSingleCell and is split into a called list and a not-called list.
        if (cell.courseType == RollCallCell.kTYPE_SINGLE) {
            //单人课
            Intent intent = new Intent(getContext(), CallSingleActivity.class);
            List rowCheckingArr = new ArrayList();
            List rowCheckedArr = new ArrayList();
            for (Map<String, String> row : (List<Map<String, String>>)cell.rowArr) {
                // Each row must carry a numeric clockInCount, because Integer.parseInt throws
                // otherwise; the other fields are read with explicit defaults.
                int clockInCount = Integer.parseInt(row.get("clockInCount"));
                String missReAddClassTimeScheduleId = row.get("missReAddClassTimeScheduleId");
                RollCallSingleCell rollCallSingleCell = new RollCallSingleCell();
                rollCallSingleCell.classTimeScheduleId = GlobalCode.mapToInt(row, "id", 0);
                rollCallSingleCell.studentId = GlobalCode.mapToInt(row, "studentId", 0);
                rollCallSingleCell.clockUseLessonCount = GlobalCode.mapToInt(row, "clockUseLessonCount", 1);
                rollCallSingleCell.studentName = GlobalCode.mapToString(row, "studentName", "");
                rollCallSingleCell.subjectName = GlobalCode.mapToString(row, "subjectName", "");
                rollCallSingleCell.subjectLevelName = GlobalCode.mapToString(row, "subjectLevelName", "");
                rollCallSingleCell.studentClassLeftCount = GlobalCode.mapToInt(row, "studentClassLeftCount", 0);
                rollCallSingleCell.classStartTime = GlobalCode.mapToString(row, "classStartTime", "");
                rollCallSingleCell.classEndTime = GlobalCode.mapToString(row, "classEndTime", "");
                rollCallSingleCell.substituteTeacher = GlobalCode.mapToInt(row, "substituteTeacher", 0);
                rollCallSingleCell.clockInLogId = GlobalCode.mapToInt(row, "clockInLogId", 0);
                rollCallSingleCell.clockInLogRemark = GlobalCode.mapToString(row, "clockInLogRemark", "");
                String studentOffworkStatus = row.get("studentOffworkStatus");
                // Only the exact string "1" marks the student as off work; a null or any other
                // value gives 0.
                if (studentOffworkStatus != null && studentOffworkStatus.equals("1")) {
                    rollCallSingleCell.studentOffwork = 1;
                }
                else {
                    rollCallSingleCell.studentOffwork = 0;
                }
                rollCallSingleCell.clockInType = GlobalCode.mapToInt(row, "clockInType", 0);
                rollCallSingleCell.missReAddClassTimeScheduleId = missReAddClassTimeScheduleId;
                // Any clockInCount other than 1, for example 0 or 2, puts the lesson in the
                // not-called list.
                if (clockInCount == 1) {
                    //已点名
                    rowCheckedArr.add(rollCallSingleCell);
                }
                else {
                    //未点名
                    rowCheckingArr.add(rollCallSingleCell);
                }
            }
            //排序
            rowCheckingArr = sortOrderSingle(rowCheckingArr);
            // Both lists are ordered by start time before they are handed to the activity.
            rowCheckedArr = sortOrderSingle(rowCheckedArr);
            //数据源
            intent.putExtra("rowCheckingArr", (Serializable)rowCheckingArr);
            intent.putExtra("rowCheckedArr", (Serializable)rowCheckedArr);
            startActivity(intent);
        }
        else if (cell.courseType == RollCallCell.kTYPE_GROUP) {
            //小组课
            Intent intent = new Intent(getContext(), CallGroupActivity.class);
            // Group and trial lessons pass the whole RollCallCell to the next screen.
            intent.putExtra("TransferData", cell);
            startActivity(intent);
        }
        else if (cell.courseType == RollCallCell.kTYPE_LISTENT_TEST) {
            //测评课/试听课
            Intent intent = new Intent(getContext(), CallTestListenActiviety.class);
            intent.putExtra("TransferData", cell);
            startActivity(intent);
        }
        // The transition animation is applied after every branch, even for a course type that
        // starts no activity.
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    //MARK: - 数据请求及处理
    public void autoHttpRequest() {
        if (mInitialized) {
            synchronized (mListView) {
                // Clears the visible rows at once, so the previous results are not shown while the
                // new requests are pending.
                mAdapter.mData.clear();
                mAdapter.notifyDataSetChanged();
                loadSource();
                //等待
                mProgressDialog.setMessage("加载中...");
                // The dialog is dismissed in the response callbacks.
                mProgressDialog.show();
            }
        }
    }
    public void stopHttpRequest() {
        // The host calls this on every tab switch. Cancelling leaves the completion flags and the
        // data fields as they were.
        if (mInitialized) {
            mHttpRequestSingle.requestCancel();
            mHttpRequestGroup.requestCancel();
            mHttpRequestListentTest.requestCancel();
        }
    }
    private void loadSource() {
        //日期
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        // The date is formatted in the device's default time zone, so "today" means the local
        // calendar day.
        f.setTimeZone(TimeZone.getDefault());
        String date = f.format(new Date());
        // The three requests run in parallel; the order of the responses does not matter, because
        // completion is tracked by the flags.
        httpRequestSingle(GlobalCode.token, GlobalCode.teacherID, date);
        httpRequestGroup(GlobalCode.token, GlobalCode.teacherID, date);
        httpRequestTestListen(GlobalCode.token, GlobalCode.teacherID, date);
    }
    private void httpRequestSingle(String token, String teacherId, String startTime) {
        // Clears the flag and the old result before sending, so the merge waits for this new
        // response.
        mIsLoadSingle = false;
        mDataSingle = null;
        List arr = new ArrayList();
        arr.add(new MyHttpParameters("token", token));
        arr.add(new MyHttpParameters("teacherId", teacherId));
        arr.add(new MyHttpParameters("startTime", startTime));
        String URI = "https://api.example/app/teacher/ajax/listschedulesinglecourse?" + MyHttpParameters.parameterstoString(arr);
        mHttpRequestSingle.requestString(URI);
    }
    private void httpRequestGroup(String token, String teacherId, String startTime) {
        mIsLoadGroup = false;
        mDataGroup = null;
        List arr = new ArrayList();
        arr.add(new MyHttpParameters("token", token));
        arr.add(new MyHttpParameters("teacherId", teacherId));
        arr.add(new MyHttpParameters("startTime", startTime));
        String URI = "https://api.example/app/teacher/ajax/listschedulegroupcourse?" + MyHttpParameters.parameterstoString(arr);
        mHttpRequestGroup.requestString(URI);
    }
    private void httpRequestTestListen(String token, String teacherId, String date) {
        mIsLoadListentTest = false;
        mDataListentTest = null;
        List arr = new ArrayList();
        arr.add(new MyHttpParameters("token", token));
        arr.add(new MyHttpParameters("teacherId", teacherId));
        // Trial lessons are queried over a whole day. The %20 is the percent-encoded space between
        // the date and the time of day, giving a range from midnight to 23:59:59.
        arr.add(new MyHttpParameters("startTime", date + "%2000:00:00"));
        arr.add(new MyHttpParameters("endTime", date + "%2023:59:59"));
        String URI = "https://api.example/app/teacher/consult/ajax/listlistentest?" + MyHttpParameters.parameterstoString(arr);
        mHttpRequestListentTest.requestString(URI);
    }
    @Override
    public void onStringFinishLoading(MyHttpRequest httpRequest, String response) {
        // Updates the flag and the parsed data under one lock, so the all-done check sees a
        // consistent state.
        synchronized (this) {
            if (httpRequest.equals(mHttpRequestSingle)) {
                mIsLoadSingle = true;
                if (mDataSingle != null) {
                    mDataSingle.clear();
                }
                mDataSingle = parseSingle(response);
            }
            else if (httpRequest.equals(mHttpRequestGroup)) {
                mIsLoadGroup = true;
                if (mDataGroup != null) {
                    mDataGroup.clear();
                }
                mDataGroup = parserGroup(response);
            }
            else if (httpRequest.equals(mHttpRequestListentTest)) {
                mIsLoadListentTest = true;
                if (mDataListentTest != null) {
                    mDataListentTest.clear();
                }
                mDataListentTest = parserListenTest(response);
            }
            //单人课、小组课和测评课/试听课都已拿完
            if (mIsLoadSingle && mIsLoadGroup && mIsLoadListentTest) {
                loadSourceCallback();
                mProgressDialog.cancel();
                mProgressDialog.hide();
            }
        }
    }
    @Override
    public void onStringFailWithError(MyHttpRequest httpRequest) {
        synchronized (this) {
            if (httpRequest.equals(mHttpRequestSingle)) {
                // A failure counts as finished. Its data field stays null from when the request
                // was sent, so that section is left out of the merge.
                mIsLoadSingle = true;
            }
            else if (httpRequest.equals(mHttpRequestGroup)) {
                mIsLoadGroup = true;
            }
            else if (httpRequest.equals(mHttpRequestListentTest)) {
                mIsLoadListentTest = true;
            }
            if (mIsLoadSingle && mIsLoadGroup && mIsLoadListentTest) {
                loadSourceCallback();
            }
            // The dialog is closed on any failure, even while other requests are still pending;
            // their later successes still trigger the merge.
            mProgressDialog.cancel();
            mProgressDialog.hide();
        }
    }
    private List parseSingle(String response) {
        List arr = new ArrayList();
        try {
            // A null result from mJsonParser.error leaves the list empty.
            JSONObject json_result = mJsonParser.error(response);
            if (json_result != null) {
                // Rows are read from the first inner array of "data". Every value is stored as a
                // string, or null, so later code reads them through mapToInt, mapToString or
                // parseInt. On a JSONException the rows collected so far are returned.
                JSONArray jsonArr_0 = json_result.getJSONArray("data").getJSONArray(0);
                for (int i = 0; i < jsonArr_0.length(); i++) {
                    JSONObject json = jsonArr_0.getJSONObject(i);
                    Map map = new HashMap();
                    Iterator<String> iter1 = json.keys();
                    while (iter1.hasNext()) {
                        String k1 = iter1.next();
                        String v1 = GlobalCode.jsonGetString(json, k1, null);
                        map.put(k1, v1);
                    }
                    arr.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arr;
    }
    private List parserGroup(String response) {
        List arr = new ArrayList();
        try {
            JSONObject json_result = mJsonParser.error(response);
            if (json_result != null) {
                // Reads the same response shape as parseSingle.
                JSONArray jsonArr_0 = json_result.getJSONArray("data").getJSONArray(0);
                for (int i = 0; i < jsonArr_0.length(); i++) {
                    JSONObject json = jsonArr_0.getJSONObject(i);
                    Map map = new HashMap();
                    Iterator<String> iter1 = json.keys();
                    while (iter1.hasNext()) {
                        String k1 = iter1.next();
                        String v1 = GlobalCode.jsonGetString(json, k1, null);
                        map.put(k1, v1);
                    }
                    arr.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arr;
    }
    private List parserListenTest(String response) {
        List arr = new ArrayList();
        try {
            JSONObject json_result = mJsonParser.error(response);
            if (json_result != null) {
                // Reads a different shape: "data" is an array of objects, and the rows sit in the
                // first object's own "data" array. An empty outer array yields an empty list.
                JSONArray json_data = json_result.getJSONArray("data");
                if (json_data.length() > 0) {
                    JSONObject json_0 = json_data.getJSONObject(0);
                    JSONArray json_arr = json_0.getJSONArray("data");
                    for (int i = 0; i < json_arr.length(); i++) {
                        JSONObject json = json_arr.getJSONObject(i);
                        Map map = new HashMap();
                        Iterator<String> iter1 = json.keys();
                        while (iter1.hasNext()) {
                            String k1 = iter1.next();
                            String v1 = GlobalCode.jsonGetString(json, k1, null);
                            map.put(k1, v1);
                        }
                        arr.add(map);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arr;
    }
    private void loadSourceCallback() {
        //清空
        mRowArr.clear();
        //单人课
        if (mDataSingle != null) {
            // All single lessons collapse into one row whose counters give called over total. For
            // example, rows with clockInCount 1, 0 and 1 give clockInCount 2 and clockInAll 3. The
            // row is added only when there is at least one lesson.
            RollCallCell course = new RollCallCell();
            course.courseType = RollCallCell.kTYPE_SINGLE;
            course.clockInCount = 0;
            course.clockInAll = 0;
            course.rowArr = new ArrayList();
            for (Map<String, String> row : (List<Map<String, String>>)mDataSingle) {
                int clockInCount = GlobalCode.mapToInt(row, "clockInCount", 0);
                if (clockInCount == 1) {
                    course.clockInCount++;
                }
                course.clockInAll++;
                course.rowArr.add(row);
            }
            if (course.clockInAll > 0) {
                mRowArr.add(course);
            }
        }
        //小组课
        if (mDataGroup != null) {
            // Classes with no students have already been dropped, and the rest arrive sorted by
            // start time.
            List<RollCallCell> group = group_course(mDataGroup);
            for (RollCallCell obj: group) {
                mRowArr.add(obj);
            }
        }
        //测评课/试听课
        if (mDataListentTest != null) {
            for (Map<String, String> row : (List<Map<String, String>>)mDataListentTest) {
                String startTime = row.get("startTime");
                String endTime = row.get("endTime");
                RollCallCell course = new RollCallCell();
                course.courseType = RollCallCell.kTYPE_LISTENT_TEST;
                course.listentTestId = GlobalCode.mapToInt(row, "id", 0);
                course.subjectName = GlobalCode.mapToString(row, "subjectName", "");
                course.clockInCount = 0;
                course.clockInAll = 0;
                // Times are shortened from a full date-time such as "yyyy-MM-dd HH:mm:ss" to
                // "HH:mm" for display.
                course.classStartTime = GlobalCode.formatDate(startTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
                course.classEndTime = GlobalCode.formatDate(endTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
                // consultList is a JSON array string inside the row. clockInAll is its size, and
                // every consult with a nonzero status counts as called: statuses 0, 2 and 1 give 2
                // of 3. A lesson without a consultList, or with an empty one, is not listed.
                course.consultList = getConsultList(row, "consultList", null);
                if (course.consultList != null) {
                    course.clockInAll = course.consultList.size();
                    for (Map<String, String> consult : course.consultList) {
                        int status = GlobalCode.mapToInt(consult, "status", 0);
                        if (status != 0) {
                            course.clockInCount++;
                        }
                    }
                }
                if (course.clockInAll > 0) {
                    mRowArr.add(course);
                }
            }
        }
        //更新列表数据并刷新
        mAdapter.mData.clear();
        mAdapter.mData.addAll(mRowArr);
        mAdapter.notifyDataSetChanged();
        //无数据NoDataImage
        if (mAdapter.mData.size() > 0) {
            mImageView_nodata.setVisibility(View.INVISIBLE);
        }
        else {
            mImageView_nodata.setVisibility(View.VISIBLE);
        }
    }
    private List<RollCallCell> group_course(List mData) {
        List<RollCallCell> arr = new ArrayList<RollCallCell>();
        for (Map<String, String> data : (List<Map<String, String>>)mData) {
            // totalStudent, id, classId, check and substituteTeacher are read with
            // Integer.parseInt and must be present and numeric; only clockUseLessonCount falls
            // back to 1.
            int totalStudent = Integer.parseInt(data.get("totalStudent"));
            if (totalStudent > 0) {
                int id = Integer.parseInt(data.get("id"));
                String className = data.get("className");
                String classStartTime = data.get("classStartTime");
                String classEndTime = data.get("classEndTime");
                int classId = Integer.parseInt(data.get("classId"));
                int check = Integer.parseInt(data.get("check"));
                int substituteTeacher = Integer.parseInt(data.get("substituteTeacher"));
                int clockUseLessonCount = GlobalCode.mapToInt(data, "clockUseLessonCount", 1);
                RollCallCell course = new RollCallCell();
                course.courseType = RollCallCell.kTYPE_GROUP;
                course.classTimeScheduleId = id;
                course.className = className;
                // Shortens the time, for example "09:30:00" becomes "09:30".
                course.classStartTime = HHmmssToHHmm(classStartTime);
                course.classEndTime = HHmmssToHHmm(classEndTime);
                course.classId = classId;
                course.clockUseLessonCount = clockUseLessonCount;
                course.clockInAll = totalStudent;
                course.clockInCount = check;
                course.substituteTeacher = substituteTeacher;
                arr.add(course);
            }
        }
        //排序
        List<RollCallCell> arr_order = new ArrayList<RollCallCell>(arr);
        for (int i = 0; i < arr_order.size(); i++) {
            for (int j = i; j < arr_order.size(); j++) {
                RollCallCell rollCall = arr_order.get(i);
                RollCallCell rollCall1  = arr_order.get(j);
                String classStartTime = rollCall.classStartTime + ":00";
                String classStartTime1 = rollCall1.classStartTime + ":00";
                if (StringToDate(classStartTime).after(StringToDate(classStartTime1))) {
                    Collections.swap(arr_order, i, j);
                }
            }
        }
        return arr_order;
    }
    private List getConsultList(Map<String, String> data, String key, List def) {
        // Returns def (null from the only caller) when the key is absent. On a parse error, the
        // consults parsed so far are returned, which may be an empty list.
        if (data.get(key) != null) {
            String consultListStr = data.get(key);
            JSONArray consultList;
            List arr = new ArrayList();
            try {
                consultList = new JSONArray(consultListStr);
                for (int i = 0; i < consultList.length(); i++) {
                    JSONObject consultJson = consultList.getJSONObject(i);
                    Map map_obj = new HashMap();
                    Iterator<String> iter = consultJson.keys();
                    while (iter.hasNext()) {
                        String k = iter.next();
                        String v = consultJson.getString(k);
                        map_obj.put(k, v);
                    }
                    arr.add(map_obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return arr;
        }
        else {
            return def;
        }
    }
    private String HHmmssToHHmm(String classStartTime) {
        //先将字符串转换为Date对象
        DateFormat f = new SimpleDateFormat("HH:mm:ss");
        Date date = null;
        try {
            date = f.parse(classStartTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //将Date类型转换为指定类型的字符串
        SimpleDateFormat date_f = new SimpleDateFormat("HH:mm");
        return date_f.format(date);
    }
    private List sortOrderSingle(List arr) {
        // Sorts a copy of the list with the same ordering as group_course; the single-lesson start
        // times are already in HH:mm:ss.
        List<RollCallSingleCell> arr_order = new ArrayList<RollCallSingleCell>(arr);
        for (int i = 0; i < arr_order.size(); i++) {
            for (int j = i; j < arr_order.size(); j++) {
                RollCallSingleCell rollCall = arr_order.get(i);
                RollCallSingleCell rollCall1  = arr_order.get(j);
                String classStartTime = rollCall.classStartTime;
                String classStartTime1 = rollCall1.classStartTime;
                if (StringToDate(classStartTime).after(StringToDate(classStartTime1))) {
                    Collections.swap(arr_order, i, j);
                }
            }
        }
        return arr_order;
    }
    private Date StringToDate(String classStartTime) {
        // Returns null when the text does not match HH:mm:ss.
        DateFormat f = new SimpleDateFormat("HH:mm:ss");
        Date date = null;
        try {
            date = f.parse(classStartTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

}
