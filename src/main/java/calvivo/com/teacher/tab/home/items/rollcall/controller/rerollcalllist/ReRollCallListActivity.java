/*
 * Shows a teacher the roll calls still missing for one date, optionally narrowed to one student or
 * class, and opens the page that completes each one. onCreate reads the date and filters from the
 * intent and sends the list request. The string callback passes the reply to parserMiss, which
 * turns it into RollCallCell rows in mRowArr and hands them to CustomAdapter. Logs whose classType
 * is not 0 are merged into one single-lesson row, and each classType 0 log becomes its own group
 * row, ordered by start time. A tap starts the matching checking page for a result, and RESULT_OK
 * sends the same request again to refresh the list.
 */
package calvivo.com.teacher.tab.home.items.rollcall.controller.rerollcalllist;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import code.common.controller.MyAppCompatActivity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.rollcall.model.list.RollCallCell;
import calvivo.com.teacher.tab.home.items.rollcall.model.rerollcall.ReRollCallGroupCell;
import calvivo.com.teacher.tab.home.items.rollcall.model.rerollcall.ReRollCallSingleCell;

/**
 * Handles row taps itself, and receives the string callbacks of its own MyHttpRequest through the
 * overridden onStringFinishLoading and onStringFailWithError.
 */
public class ReRollCallListActivity extends MyAppCompatActivity implements AdapterView.OnItemClickListener {
    private ListView mListView;
    /**
     * Holds RollCallCell objects: at most one single-lesson cell first, then the group cells in
     * time order; the adapter keeps this same list reference.
     */
    private List mRowArr;
    private ImageView mImageView_nodata;
    private ProgressDialog mProgressDialog;
    private MyHttpRequest mHttpRequest;
    private CustomAdapter mAdapter;
    /**
     * The same value is sent as both startTime and endTime, so the request covers exactly this one
     * date.
     */
    private String mReceiveDate;
    /**
     * A value of -1 means no filter, and only other values are added to the query; the same holds
     * for mReceiveClassId.
     */
    private int mReceiveStudentId;
    private int mReceiveClassId;

    /**
     * Request codes for the two checking pages; onActivityResult looks only at the result code, so
     * a RESULT_OK from either page refreshes the list.
     */
    private final int kCHECKING_SINGLE = 201;
    private final int kCHECKING_GROUP = 202;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rerollcall_list);
        //设置导航条
        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);
        mNavigationBarTitle.setText("补点名");
        mEnableHideKeyboard = false;        //不需要
        //获取传值
        mReceiveDate = getIntent().getStringExtra("date");
        mReceiveStudentId = getIntent().getIntExtra("studentId", -1);
        mReceiveClassId = getIntent().getIntExtra("classId", -1);        //班级id，没有传值时为-1
        //ListView
        mListView = findViewById(R.id.listView);
        mListView.setOnItemClickListener(this);
        //其他成员赋值
        mImageView_nodata = findViewById(R.id.imageView_nodata);
        mRowArr = new ArrayList();
        mHttpRequest = new MyHttpRequest(this);
        mProgressDialog = GlobalCode.newProgressDialog(this);
        //请求数据
        httpRequestMiss(GlobalCode.token, GlobalCode.teacherID);
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalCode.print("~ ReRollCallListActivity onDestroy");
        // Cancels the list request that may still be pending and closes the dialog so it does not
        // outlive the window it belongs to.
        mHttpRequest.requestCancel();
        mProgressDialog.dismiss();
    }

    @Override
    public void goBack() {
        //将前一页面Activity传入FLAG_ACTIVITY_REORDER_TO_FRONT标志
        Intent intent = new Intent(this, ReRollCallFilterActivity.class);
        // The flag brings an existing filter page forward instead of stacking a new one, and then
        // this page finishes.
        setResult(RESULT_CANCELED);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        this.finish();
    }

    //请求缺点名
    private void httpRequestMiss(String token, String teacherId){
        // Builds the query from the shared token and teacher id plus the received date. For
        // example, with studentId 12 and classId -1, only studentId is appended. The first load
        // and every refresh use this same call.
        List<MyHttpParameters> parameters = new ArrayList<MyHttpParameters>();
        parameters.add(new MyHttpParameters("token", token));
        parameters.add(new MyHttpParameters("teacherId", teacherId));
        parameters.add(new MyHttpParameters("startTime", mReceiveDate));
        parameters.add(new MyHttpParameters("endTime", mReceiveDate));
        if (mReceiveStudentId != -1){
            parameters.add(new MyHttpParameters("studentId", "" + mReceiveStudentId));      //按学生过滤
        }
        if (mReceiveClassId != -1){
            parameters.add(new MyHttpParameters("classId", "" + mReceiveClassId));          //按班级过滤
        }
        mHttpRequest.requestString("https://web.school.example/app/teacher/clockinlog/ajax/listmiss?" + MyHttpParameters.parameterstoString(parameters));
    }

    /**
     *  MyHttpRequest
     */
    @Override
    public void onStringFinishLoading(MyHttpRequest httpRequest, String result) {
        // Both cancel and hide run on success and on failure alike, so the dialog closes whatever
        // the outcome.
        mProgressDialog.cancel();
        mProgressDialog.hide();
        // Only the reply to this page's own request is parsed; any other request object reaching
        // this callback is ignored.
        if (httpRequest.equals(mHttpRequest)) {
            parserMiss(result);
        }
    }
    @Override
    public void onStringFailWithError(MyHttpRequest httpRequest) {
        // On failure the rows and the no-data image keep their previous state.
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    //解析缺点名：单一授课合并为一组，集中授课每个日志一组
    private void parserMiss(String result) {
        try {
            // mJsonParser.error decides whether the reply holds usable data; when it returns null,
            // nothing on screen changes.
            JSONObject jsonObj = mJsonParser.error(result);
            if (jsonObj != null) {
                JSONArray responseArr = jsonObj.getJSONArray("data");
                // When data is empty, the list is cleared and the no-data image is shown.
                if (responseArr.length() > 0) {
                    // Only the first entry of the outer data array is read, and its own data array
                    // holds the attendance logs.
                    JSONObject dataObj = responseArr.getJSONObject(0);

                    //data里的data是[{日志1},{日志2}]，为1个或多个，考勤日志。先赋值给logs
                    List logs = new ArrayList();
                    JSONArray logs_jarray = dataObj.getJSONArray("data");
                    for (int j = 0; j < logs_jarray.length(); j++) {
                        JSONObject map_jobject = logs_jarray.getJSONObject(j);
                        // Every field is stored as a string, so numeric fields are read back later
                        // through Integer.parseInt or the GlobalCode map helpers.
                        Map logMap = new HashMap();		//用map存放日志
                        Iterator<String> it = map_jobject.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            String value = GlobalCode.jsonGetString(map_jobject, key, null);
                            logMap.put(key, value);
                        }
                        logs.add(logMap);
                    }

                    List rows_single = new ArrayList();		//单一授课
                    List rows_group = new ArrayList();		//集中授课

                    for (Map map : (ArrayList<Map>) logs) {
                        // A classType of 0 sends the log to the group rows, and any other value
                        // sends it to the single merged row. For example, types 0, 1, 0 give two
                        // group cells and one single cell holding one log.
                        int classType = Integer.parseInt((String) map.get("classType"));
                        if (classType == 0) {
                            rows_group.add(map);        //集中（每个日志都是一组）		classType == 0 集中授课
                        } else {
                            rows_single.add(map);       //单一（合并为一组）
                        }
                    }

                    //打散多个日志，分散为几个组
                    mRowArr.clear();
                    if (rows_single.size() > 0) {                   //单一打法
                        RollCallCell rollCallCell = new RollCallCell();
                        rollCallCell.courseType = RollCallCell.kTYPE_SINGLE;
                        // clockInAll ends as the number of merged logs, so three single logs give
                        // a count of 3, which the first row layout shows.
                        rollCallCell.clockInCount = 0;              //点名未操作
                        rollCallCell.clockInAll = 0;
                        rollCallCell.rowArr = new ArrayList();
                        for (Map map : (ArrayList<Map>) rows_single) {
                            rollCallCell.clockInAll++;
                            rollCallCell.rowArr.add(map);
                        }
                        mRowArr.add(rollCallCell);
                    }
                    if (rows_group.size() > 0) {                    //集中打法
                        List tempRowArr = new ArrayList();          //临时数组，需要按时间重新排列
                        for (Map map : (ArrayList<Map>) rows_group) {
                            //Section数据源			(classType == 0 集中授课)
                            int classTimeSchedulesId = Integer.parseInt((String) map.get("classTimeScheduleId"));
                            String className = (String) map.get("className");
                            String startTime = (String) map.get("startTime");
                            String classStartTime = (String) map.get("classStartTime");
                            String classEndTime = (String) map.get("classEndTime");
                            int classId = Integer.parseInt((String) map.get("classId"));
                            int clockUseLessonCount = GlobalCode.mapToInt(map, "clockUseLessonCount", 1);
                            List missStudent = GlobalCode.mapToArray(map, "missStudents", new ArrayList());
                            //每一个数据源存成一个rollCallCell
                            RollCallCell rollCallCell = new RollCallCell();
                            rollCallCell.courseType = RollCallCell.kTYPE_GROUP;
                            rollCallCell.classTimeScheduleId = classTimeSchedulesId;
                            rollCallCell.className = className;
                            rollCallCell.classStartTime = HHmmssToHHmm(classStartTime);     //去掉秒，方便显示
                            rollCallCell.classEndTime = HHmmssToHHmm(classEndTime);         //去掉秒，方便显示
                            rollCallCell.classId = classId;
                            rollCallCell.clockUseLessonCount = clockUseLessonCount;
                            rollCallCell.clockInAll = missStudent.size();
                            rollCallCell.rowArr = missStudent;
                            //打包需要传给下个页面的数据，存入ReRollCallGroupCell
                            rollCallCell.reRollCallGroupCell = new ReRollCallGroupCell();
                            rollCallCell.reRollCallGroupCell.classId = classId;
                            rollCallCell.reRollCallGroupCell.className = className;
                            rollCallCell.reRollCallGroupCell.classTimeScheduleId = GlobalCode.mapToInt(map, "classTimeScheduleId", -1);
                            rollCallCell.reRollCallGroupCell.subjectId = GlobalCode.mapToInt(map, "subjectId", -1);
                            rollCallCell.reRollCallGroupCell.subjectLevelId = GlobalCode.mapToInt(map, "subjectLevelId", -1);
                            rollCallCell.reRollCallGroupCell.mainTeacherId = GlobalCode.mapToInt(map, "teacherId", -1);
                            rollCallCell.reRollCallGroupCell.roomId = GlobalCode.mapToInt(map, "classRoomId", -1);
                            rollCallCell.reRollCallGroupCell.startTime = GlobalCode.formatDate(startTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                            rollCallCell.reRollCallGroupCell.classStartTime = HHmmssToHHmm(classStartTime);
                            rollCallCell.reRollCallGroupCell.classEndTime = HHmmssToHHmm(classEndTime);
                            rollCallCell.reRollCallGroupCell.assistantTeacherIds = GlobalCode.mapToString(map, "assistantTeacherIds", "");
                            rollCallCell.reRollCallGroupCell.substituteTeacher = GlobalCode.mapToInt(map, "substituteTeacher", -1);
                            tempRowArr.add(rollCallCell);
                        }
                        //重新按时间排列
                        for(int i=0; i<tempRowArr.size(); i++){         //交换法排序
                            for(int j=i; j<tempRowArr.size(); j++){
                                RollCallCell rollCallCell_i = (RollCallCell)tempRowArr.get(i);
                                RollCallCell rollCallCell_j = (RollCallCell)tempRowArr.get(j);
                                // Joins the day from startTime, the HH:mm class start and a fixed
                                // :00 into the yyyy-MM-dd HH:mm:ss text that StringToDate parses,
                                // so lessons on the same day are ordered by class start.
                                String startTime_str1 = rollCallCell_i.reRollCallGroupCell.startTime + " " + rollCallCell_i.classStartTime + ":00";
                                String startTime_str2 = rollCallCell_j.reRollCallGroupCell.startTime + " " + rollCallCell_j.classStartTime + ":00";
                                Date startTime_date1 = StringToDate(startTime_str1);
                                Date startTime_date2 = StringToDate(startTime_str2);
                                if(startTime_date1.after(startTime_date2)){
                                    Collections.swap(tempRowArr, i, j);
                                }
                            }
                        }
                        // Group cells are appended after the single cell, so the single row, when
                        // present, is always at position 0.
                        mRowArr.addAll(tempRowArr);
                    }

                    /*	设置adapter给ListView	*/
                    mAdapter = new CustomAdapter(this, mRowArr);
                    mListView.setAdapter(mAdapter);
                    // The list is empty here only when the inner log array had no entries, and in
                    // that case the no-data image is shown.
                    if (mAdapter.mData.size() > 0) {
                        mImageView_nodata.setVisibility(View.INVISIBLE);
                    } else {
                        mImageView_nodata.setVisibility(View.VISIBLE);
                    }
                } else {
                    mRowArr.clear();
                    mAdapter = new CustomAdapter(this, mRowArr);
                    mListView.setAdapter(mAdapter);
                    mImageView_nodata.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // mData is the list the adapter displays, so position indexes straight into the tapped
        // RollCallCell.
        RollCallCell rollCallCell = (RollCallCell)mAdapter.mData.get(position);
        if(rollCallCell.courseType == RollCallCell.kTYPE_SINGLE){
            //跳转到单独页面     将rowArr转换为ReRollCallSingleCell列表交给intent
            List list = new ArrayList();
            ReRollCallSingleCell cell;
            // Each merged log becomes one ReRollCallSingleCell. The log's startTime and endTime go
            // to classStartTime and classEndTime, a missing lesson count defaults to 1, and the
            // remark starts empty.
            for(Map rowCheckingArr_map : (List<Map>)rollCallCell.rowArr){
                cell = new ReRollCallSingleCell();
                cell.classTimeScheduleId = GlobalCode.mapToInt(rowCheckingArr_map, "classTimeScheduleId", -1);
                cell.studentClassId = GlobalCode.mapToInt(rowCheckingArr_map, "studentClassId", -1);
                cell.studentId = GlobalCode.mapToInt(rowCheckingArr_map, "studentId", -1);
                cell.studentName = GlobalCode.mapToString(rowCheckingArr_map, "studentName", "");
                cell.subjectId = GlobalCode.mapToInt(rowCheckingArr_map, "subjectId", -1);
                cell.subjectName = GlobalCode.mapToString(rowCheckingArr_map, "subjectName", "");
                cell.subjectLevelId = GlobalCode.mapToInt(rowCheckingArr_map, "subjectLevelId", -1);
                cell.subjectLevelName = GlobalCode.mapToString(rowCheckingArr_map, "subjectLevelName", "");
                cell.mainTeacherId = GlobalCode.mapToInt(rowCheckingArr_map, "teacherId", -1);
                cell.assistantTeacherIds = GlobalCode.mapToString(rowCheckingArr_map, "assistantTeacherIds", "");
                cell.roomId = GlobalCode.mapToInt(rowCheckingArr_map, "classRoomId", -1);
                cell.classStartTime = GlobalCode.mapToString(rowCheckingArr_map, "startTime", "");
                cell.classEndTime = GlobalCode.mapToString(rowCheckingArr_map, "endTime", "");
                cell.substituteTeacher = GlobalCode.mapToInt(rowCheckingArr_map, "substituteTeacher", -1);
                cell.clockUseLessonCount = GlobalCode.mapToInt(rowCheckingArr_map, "clockUseLessonCount", 1);
                cell.clockInLogRemark = "";
                list.add(cell);
            }
            Intent intent = new Intent(this, ReRollCallCheckingSingleActivity.class);
            // The cells are sorted by start time before they are sent, and putExtra needs the list
            // as Serializable, which the ArrayList from sortOrderSingle is.
            intent.putExtra("rowCheckingArr", (Serializable) this.sortOrderSingle(list));
            startActivityForResult(intent, kCHECKING_SINGLE);
        } else if (rollCallCell.courseType == RollCallCell.kTYPE_GROUP) {
            //跳转到单独页面     将Section对象直接交给intent进行Serializable打包处理
            Intent intent = new Intent(this, ReRollCallCheckingGroupActivity.class);
            // The group cell is passed unchanged, carrying its missing students and the
            // ReRollCallGroupCell built in parserMiss.
            intent.putExtra("TransferData",  (Serializable) rollCallCell);
            startActivityForResult(intent, kCHECKING_GROUP);
        }
        // Runs for both kinds of row and slides the new page in from the right.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /*	辅助方法 :  HH:mm:ss 转为 HH:mm	*/
    private String HHmmssToHHmm(String dateStr){
        // Parses HH:mm:ss text and formats it again as HH:mm, so 08:30:00 becomes 08:30.
        DateFormat df1 = new SimpleDateFormat("HH:mm:ss");
        Date date = null;
        try {
            date = df1.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DateFormat df2 = new SimpleDateFormat("HH:mm");
        return df2.format(date);
    }

    /*	辅助方法 :  按时间排序		*/
    private List sortOrderSingle(List list){
        // Works on a copy, so the caller's list keeps its order. It uses the same swap passes as
        // the group rows. classStartTime here holds the log's full startTime, which must fit
        // yyyy-MM-dd HH:mm:ss for StringToDate.
        List tempRowArr = new ArrayList(list);          //临时数组，需要按时间重新排列
        //重新按时间排列
        for(int i=0; i<tempRowArr.size(); i++){         //交换法排序
            for(int j=i; j<tempRowArr.size(); j++){
                ReRollCallSingleCell rollCallCell_i = (ReRollCallSingleCell)tempRowArr.get(i);
                ReRollCallSingleCell rollCallCell_j = (ReRollCallSingleCell)tempRowArr.get(j);
                String startTime_str1 = rollCallCell_i.classStartTime;
                String startTime_str2 = rollCallCell_j.classStartTime;
                Date startTime_date1 = StringToDate(startTime_str1);
                Date startTime_date2 = StringToDate(startTime_str2);
                if(startTime_date1.after(startTime_date2)){
                    Collections.swap(tempRowArr, i, j);
                }
            }
        }
        return tempRowArr;
    }

    /*  辅助方法 : String转Date */
    private Date StringToDate(String dateStr){
        // Creates a new SimpleDateFormat on every call. When the text does not fit the pattern,
        // the stack trace is printed and null is returned.
        DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = df1.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either checking page returning RESULT_OK reloads the whole list with the same filters
        // and shows the loading dialog again; any other result keeps the current rows.
        if (resultCode == RESULT_OK) {
            //刷新界面
            httpRequestMiss(GlobalCode.token, GlobalCode.teacherID);
            mProgressDialog.setMessage("加载中...");
            mProgressDialog.show();
        }
    }

    /**
     *  CustomAdapter			<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
     */
    private class CustomAdapter extends BaseAdapter{
        private LayoutInflater mInflater = null;
        /**
         * Keeps the list passed in rather than a copy, so it reflects mRowArr directly.
         */
        public List mData = null;

        //构造函数
        public CustomAdapter(Context context, List data) {
            mInflater = LayoutInflater.from(context);
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public int getViewTypeCount() {
            // ListView needs each view type to lie between 0 and this count minus 1, so the
            // courseType values returned by getItemViewType must stay within 0 and 1.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            RollCallCell rollCallCell = (RollCallCell)mData.get(position);
            return rollCallCell.courseType;      //单一为1，集中为0
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; onItemClick uses the position, not this id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RollCallCell section = (RollCallCell)mData.get(position);
            int type = getItemViewType(position);
            // Each layout has its own view type, so a recycled convertView always comes from the
            // matching layout and the findViewById lookups below find their views.
            if(type == RollCallCell.kTYPE_SINGLE){
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.listview_rerollcall_row1, parent, false);
                }
                TextView count = (TextView)convertView.findViewById(R.id.textView_count);
                count.setText(""+section.clockInAll);
            } else if(type == RollCallCell.kTYPE_GROUP){
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.listview_rerollcall_row2, parent, false);
                }
                TextView title = (TextView)convertView.findViewById(R.id.textView_title);
                TextView time = (TextView)convertView.findViewById(R.id.textView_time);
                TextView count = (TextView)convertView.findViewById(R.id.textView_count);
                title.setText(section.className);
                // Group rows show the class name, the HH:mm start and end joined by a tilde, for
                // example 08:30~09:15, and the missing-student count.
                time.setText(String.format("%s~%s", section.classStartTime, section.classEndTime));
                count.setText(""+section.clockInAll);
            }
            return convertView;
        }
    }

}
