/*
 * Lets a teacher pick students from other classes and one-to-one groups to join one class session,
 * then sends the result as a schedule update. onCreate starts three requests: attendance for the
 * session, all of the teacher's students, and per-class student id lists. onStringFinishLoading
 * stores each parsed list, and once all three flags are set, loadSourceCallback builds
 * mClassOptionList, the master model of groups and students. resetTableView derives the visible
 * rows from a filtered copy of that model, so onItemClick and onActivityResult change
 * mClassOptionList and then rebuild the rows. onSubmit collects the selected students, and
 * submitTransfer merges them with earlier entries from TransferData into one encoded JSON array
 * for the update, whose reply parserSubmit handles.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.add;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleClassActivity;
import calvivo.com.teacher.tab.home.items.schedule.model.AddTransferCell;
import calvivo.com.teacher.tab.home.items.schedule.model.AddTransferClassData;
import calvivo.com.teacher.tab.home.items.schedule.model.AddTransferStudentData;
import calvivo.com.teacher.tab.home.items.schedule.model.TransferAdd;
import calvivo.com.teacher.tab.home.items.schedule.model.TransferData;
import calvivo.com.teacher.tab.home.items.schedule.view.AddTransferAdapter;

/**
 * Acts as its own list-item and view click listener. onStringFinishLoading and
 * onStringFailWithError are base-activity overrides that receive the replies of every
 * MyHttpRequest created with this activity.
 */
public class ScheduleSelectTransferActivity extends MyAppCompatActivity implements
        AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * Each load flag is cleared when its request is sent and set when its reply arrives;
     * loadSourceCallback runs only when all three are true together.
     */
    private boolean mIsLoadClockinlist = false;
    private boolean mIsLoadListAllStudent = false;
    private boolean mIsLoadListAllClassStudentCount = false;
    /**
     * Parsed replies, each a list of maps from JSON key to string value (via
     * GlobalCode.jsonGetString). Each stays null until its request answers.
     */
    private List mDataClockinlist = null;
    private List mDataListAllStudent = null;
    private List mDataListAllClassStudentCount = null;

    /**
     * Launch parameters read from the intent in onCreate; later steps dereference both without
     * null checks, so the caller must supply them.
     */
    private TransferAdd mTransferAdd;
    private TransferData mTransferData;
    /**
     * Master model of AddTransferClassData groups holding AddTransferStudentData rows; their
     * mSelected, mDisabled and mIsExpand flags persist across table rebuilds.
     */
    private List mClassOptionList;
    /**
     * Student ids of the class named by mTransferAdd.classId, taken from the class student list;
     * it becomes an empty list when that class is absent.
     */
    private List mCurrentClassStudents;
    /**
     * Name substring filter; null or empty shows every student.
     */
    private String mSearchStudentName;
    /**
     * Subject filter id; -1 turns subject filtering off in resetTableView.
     */
    private int mSearchSubjectId;
    private String mSearchSubjectName;

    /**
     * One request object per call, so onStringFinishLoading can tell the replies apart by
     * identity.
     */
    private MyHttpRequest mHttpRequest_clockinlist;
    private MyHttpRequest mHttpRequest_listallstudent;
    private MyHttpRequest mHttpRequest_listallclassstudentcount;
    private MyHttpRequest mHttpRequestSubmit;

    private ListView mListView;
    private AddTransferAdapter mAdapter;

    private TextView mTextView_search_student;
    private TextView mTextView_search_subject;
    private LinearLayout mLinearLayout_search_subject;
    private ImageView mImageView_nodata;

    private ProgressDialog mProgressDialog;

    /**
     * Request codes that route ScheduleSearchActivity results in onActivityResult.
     */
    public static final int kREQUEST_CODE_SEARCH_STUDENT = 0;
    public static final int kREQUEST_CODE_SEARCH_SUBJECT = 1;

    // 生命周期
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_select_transfer);

        // 导航栏
        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);
        mNavigationBarTitle.setText("插班学员");
        setNavigationBarColor(Color.parseColor("#ff52af00"));

        // 输入框
        mEnableHideKeyboard = false;

        // 传递参数
        mTransferAdd = (TransferAdd) getIntent().getSerializableExtra("TransferAdd");
        mTransferData = (TransferData) getIntent().getSerializableExtra("TransferData");

        // 右按钮
        mNavigationBarRight.setVisibility(View.VISIBLE);
        // A non-null classTimeScheduleId selects the submit icon, otherwise the finish icon;
        // either button leads to onSubmit through navigationBarRight.
        if(mTransferAdd.classTimeScheduleId != null) {
            mNavigationBarRight.setImageResource(R.mipmap.submit_icon_n); // 提交
        }
        else {
            mNavigationBarRight.setImageResource(R.mipmap.finish_icon_n); // 完成
        }

        mListView = (ListView)findViewById(R.id.listView);
        mTextView_search_student = (TextView)findViewById(R.id.textView_search_student);
        mTextView_search_subject = (TextView)findViewById(R.id.textView_search_subject);
        mLinearLayout_search_subject = (LinearLayout)findViewById(R.id.linearLayout_search_subject);

        mListView.setOnItemClickListener(this);
        mTextView_search_student.setOnClickListener(this);
        mTextView_search_subject.setOnClickListener(this);

        mImageView_nodata = (ImageView)findViewById(R.id.imageView_nodata);

        mHttpRequest_clockinlist                    = new MyHttpRequest(this);
        mHttpRequest_listallstudent                 = new MyHttpRequest(this);
        mHttpRequest_listallclassstudentcount       = new MyHttpRequest(this);
        mHttpRequestSubmit                          = new MyHttpRequest(this);
        // Only the submit request is marked POST, yet its parameters still travel in the URL query
        // string that httpRequestSubmit builds.
        mHttpRequestSubmit.mRequestMethod           = "POST";
        mProgressDialog                             = GlobalCode.newProgressDialog(this);

        // The adapter starts empty; resetTableView refills its mData list in place and notifies
        // it.
        mAdapter = new AddTransferAdapter(this, new ArrayList());
        mListView.setAdapter(mAdapter);

        mSearchStudentName = null;
        // The subject filter starts at the subject carried in TransferData, so the first table
        // only shows groups whose mSubjectId matches it.
        mSearchSubjectName = mTransferData.subjectName;
        mSearchSubjectId = mTransferData.subjectId;

        if(mSearchSubjectName != null && !mSearchSubjectName.equals("")) {
            mTextView_search_subject.setText(mSearchSubjectName);
            mTextView_search_subject.setTextColor(0xff666666);
        }
        else {
            mTextView_search_subject.setText("搜索科目");
            mTextView_search_subject.setTextColor(0xffcfcfcf);
        }

        // With cross-subject transfer off, the subject search row is hidden and the filter stays
        // fixed at the initial subject.
        if(GlobalCode.teacherAppCanTransferCrossSubject == 0) {
            // 关闭跨科目插班设置，隐藏跨科目设置
            mLinearLayout_search_subject.setVisibility(View.GONE);
        }

        // loadSource only sends the requests. The table is built later, when the last of the three
        // replies arrives, and the dialog shown below is hidden then or on any failure.
        loadSource();

        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    // 生命周期
    @Override
    protected void onDestroy() {
        super.onDestroy();

        GlobalCode.print("~ ScheduleSelectTransferActivity onDestroy");

        // Each pending request is cancelled and the progress dialog dismissed as the activity is
        // torn down.
        mHttpRequest_clockinlist.requestCancel();
        mHttpRequest_listallstudent.requestCancel();
        mHttpRequest_listallclassstudentcount.requestCancel();
        mHttpRequestSubmit.requestCancel();

        mProgressDialog.dismiss();
    }

    // 返回上一层
    @Override
    public void goBack() {
        // Returns to ScheduleClassActivity when a classTimeScheduleId exists, otherwise to
        // ScheduleAddClassActivity. REORDER_TO_FRONT brings an existing instance forward instead
        // of stacking a new one, and RESULT_CANCELED tells the caller nothing was submitted.
        super.goBack();

        Intent intent;

        if(mTransferAdd.classTimeScheduleId != null) {
            intent = new Intent(this, ScheduleClassActivity.class);
        }
        else {
            intent = new Intent(this, ScheduleAddClassActivity.class);
        }

        setResult(RESULT_CANCELED);

        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    // 设置右导航按钮
    @Override
    public void navigationBarRight() {
        // The right button submits without overriding conflicts; a conflict reply comes back here
        // through the dialog in parserSubmit, this time with ignoreConflict true.
        onSubmit(false);
    }

    // 加载数据
    private void loadSource() {
        // The three requests are sent together and may answer in any order.
        httpRequest_clockinlist(GlobalCode.username,
                GlobalCode.token,
                GlobalCode.teacherID,
                mTransferAdd.classId,
                mTransferAdd.classTimeScheduleId);

        httpRequest_listallstudent(GlobalCode.token,
                GlobalCode.token,
                GlobalCode.teacherID);

        httpRequest_listallclassstudentcount(GlobalCode.token,
                GlobalCode.token,
                GlobalCode.teacherID);
    }

    // 考勤列表
    private void httpRequest_clockinlist(String username, String token, String teacherId, int classId, String classTimeScheduleId) {
        // Clearing the flag and data first means loadSourceCallback waits for a fresh reply from
        // this request.
        mIsLoadClockinlist = false;
        mDataClockinlist = null;

        List parameters = new ArrayList();
        parameters.add(new MyHttpParameters("token", token));
        parameters.add(new MyHttpParameters("teacherId", teacherId));
        parameters.add(new MyHttpParameters("classId", classId + ""));
        parameters.add(new MyHttpParameters("classTimeScheduleId", classTimeScheduleId));

        String urlString = "https://web.school.example/app/teacher/ajax/listschedulegroupcoursedetail";
        // parameterstoString builds the query text appended after the question mark.
        urlString += "?" + MyHttpParameters.parameterstoString(parameters);

        mHttpRequest_clockinlist.requestString(urlString);
    }

    // 学员列表 --老师所有的学员
    private void httpRequest_listallstudent(String username, String token, String teacherId) {
        mIsLoadListAllStudent = false;
        mDataListAllStudent = null;

        List parameters = new ArrayList();
        parameters.add(new MyHttpParameters("token", token));
        parameters.add(new MyHttpParameters("teacherId", teacherId));

        String urlString = "https://web.school.example/app/teacher/student/ajax/list";
        urlString += "?" + MyHttpParameters.parameterstoString(parameters);

        mHttpRequest_listallstudent.requestString(urlString);
    }

    // 班级学员人数列表
    private void httpRequest_listallclassstudentcount(String username, String token, String teacherId) {
        mIsLoadListAllClassStudentCount = false;
        mDataListAllClassStudentCount = null;

        List parameters = new ArrayList();
        parameters.add(new MyHttpParameters("token", token));
        parameters.add(new MyHttpParameters("teacherId", teacherId));

        String urlString = "https://web.school.example/app/teacher/class/ajax/listallclassstudentcount";
        urlString += "?" + MyHttpParameters.parameterstoString(parameters);

        mHttpRequest_listallclassstudentcount.requestString(urlString);
    }

    // 提交
    private void httpRequestSubmit(String username,
                                   String token,
                                   String teacherId,
                                   String id,
                                   int classId, int subjectId, int subjectLevelId, int classRoomId,
                                   String classStartTime, String classEndTime,
                                   String startDate, int weekDay, int validWeek, int substituteTeacher,
                                   String classTimeScheduleTmps, String assistantTeacherIds, boolean ignoreConflict) {

        // Builds the schedule update as query parameters. weekPeriod 1, classType 0 and updateType
        // 1 are fixed, and submitTransfer passes validWeek as 1.
        List parameters = new ArrayList();

        parameters.add(new MyHttpParameters("token", token));
        parameters.add(new MyHttpParameters("teacherId", teacherId));
        parameters.add(new MyHttpParameters("id", id));
        parameters.add(new MyHttpParameters("classId", classId + ""));
        parameters.add(new MyHttpParameters("subjectId", subjectId + ""));
        parameters.add(new MyHttpParameters("subjectLevelId", subjectLevelId + ""));
        parameters.add(new MyHttpParameters("weekDay", weekDay + ""));
        // %20 is an encoded space, so startTime becomes the yyyy-MM-dd day followed by a midnight
        // time. The two class times gain seconds, turning HH:mm into HH:mm:ss.
        parameters.add(new MyHttpParameters("startTime", startDate + "%2000:00:00"));
        parameters.add(new MyHttpParameters("weekPeriod", "1"));
        parameters.add(new MyHttpParameters("classStartTime", classStartTime + ":00"));
        parameters.add(new MyHttpParameters("classEndTime", classEndTime + ":00"));
        parameters.add(new MyHttpParameters("validWeek", validWeek + ""));
        parameters.add(new MyHttpParameters("classType", "0"));
        parameters.add(new MyHttpParameters("substituteTeacher", substituteTeacher + ""));
        parameters.add(new MyHttpParameters("assistantTeacherIds", assistantTeacherIds + ""));
        parameters.add(new MyHttpParameters("updateType", "1"));

        // -1 marks no room, so the parameter is left out rather than sent.
        if(classRoomId != -1) {
            parameters.add(new MyHttpParameters("classRoomId", classRoomId + ""));
        }

        // classTimeScheduleTmps arrives already URI-encoded from submitTransfer, or null when
        // there is nothing to send.
        if(classTimeScheduleTmps != null) {
            parameters.add(new MyHttpParameters("classTimeScheduleTmps", classTimeScheduleTmps));
        }

        // The flag is sent only when true, which happens after the user confirms the conflict
        // dialog.
        if(ignoreConflict) {
            parameters.add(new MyHttpParameters("ignoreConflict", "true"));
        }

        String urlString = "https://web.school.example/app/teacher/classtimeschedule/ajax/update";
        urlString += "?" + MyHttpParameters.parameterstoString(parameters);

        mHttpRequestSubmit.requestString(urlString);
    }

    // 网络请求回调
    @Override
    public void onStringFinishLoading(MyHttpRequest request, String data) {
        // Replies are handled under the activity lock, so each flag update and the all-done check
        // happen together.
        synchronized (this) {
            // The submit reply is handled on its own and does not touch the load flags.
            if (request.equals(mHttpRequestSubmit)) {
                // 提交
                mProgressDialog.cancel();
                mProgressDialog.hide();
                parserSubmit(data);
            } else {
                if (request.equals(mHttpRequest_clockinlist)) {
                    mIsLoadClockinlist = true;

                    if (mDataClockinlist != null) {
                        mDataClockinlist = null;
                    }

                    // The new list replaces any earlier one; a reply that fails to parse still
                    // sets the flag and leaves an empty or partial list.
                    mDataClockinlist = parserClockInList(data);
                }
                else if (request.equals(mHttpRequest_listallstudent)) {
                    mIsLoadListAllStudent = true;

                    if (mDataListAllStudent != null) {
                        mDataListAllStudent = null;
                    }

                    mDataListAllStudent = parserListAllStudent(data);
                }
                else if (request.equals(mHttpRequest_listallclassstudentcount)) {
                    mIsLoadListAllClassStudentCount = true;

                    if (mDataListAllClassStudentCount != null) {
                        mDataListAllClassStudentCount = null;
                    }

                    mDataListAllClassStudentCount = parserListAllClassStudentCount(data);
                }

                // The model is built only when all three lists are present, because
                // loadSourceCallback and its helpers read every one of them.
                if(mIsLoadClockinlist && mIsLoadListAllStudent && mIsLoadListAllClassStudentCount) {
                    mProgressDialog.cancel();
                    mProgressDialog.hide();

                    loadSourceCallback();
                }
            }
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest request) {
        // A failed request only hides the dialog. Its load flag stays false, so loadSourceCallback
        // does not run and the table stays as it was.
        synchronized (this) {
            mProgressDialog.cancel();
            mProgressDialog.hide();
        }
    }

    // 解析「考勤列表」返回的数据
    private List parserClockInList(String data) {
        // Turns each object of the first inner data array into a key-to-string map. When
        // mJsonParser.error yields null, or parsing throws, the rows gathered so far are returned.
        List list = new ArrayList();
        JSONObject jsonObject;
        try {
            jsonObject = mJsonParser.error(data);
            if (jsonObject != null) {
                // Attendance rows are nested one level down, as data[0][i]; later code reads their
                // studentId and check fields.
                JSONArray array = jsonObject.getJSONArray("data").getJSONArray(0);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    Map map = new HashMap();
                    Iterator it = object.keys();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        String keyValue = GlobalCode.jsonGetString(object, key, null);
                        map.put(key, keyValue);
                    }

                    list.add(map);
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    // 解析「学员列表」返回的数据 --老师所有的学员
    private List parserListAllStudent(String data) {
        // Student rows sit under data[0].data instead; an empty outer array yields an empty list
        // rather than an exception.
        List list = new ArrayList();
        JSONObject jsonObject;
        try {
            jsonObject = mJsonParser.error(data);
            if (jsonObject != null) {
                JSONArray array_array = jsonObject.getJSONArray("data");
                if(array_array.length() > 0) {
                    JSONArray array = array_array.getJSONObject(0).getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);

                        Map map = new HashMap();
                        Iterator it = object.keys();
                        while (it.hasNext()) {
                            String key = (String) it.next();
                            String keyValue = GlobalCode.jsonGetString(object, key, null);
                            map.put(key, keyValue);
                        }

                        list.add(map);
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    // 解析「班级学员列表」返回的数据 --老师所有班级的学员列表
    private List parserListAllClassStudentCount(String data) {
        // Same data[0][i] shape as the attendance reply. Later code reads each row's type,
        // classId, studentIds text, subject and level ids and names, class name and teacher
        // fields.
        List list = new ArrayList();
        JSONObject jsonObject;
        try {
            jsonObject = mJsonParser.error(data);
            if (jsonObject != null) {
                JSONArray array = jsonObject.getJSONArray("data").getJSONArray(0);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    Map map = new HashMap();
                    Iterator it = object.keys();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        String keyValue = GlobalCode.jsonGetString(object, key, null);
                        map.put(key, keyValue);
                    }

                    list.add(map);
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    // 解析「提交」返回的数据
    private void parserSubmit(String data) {
        // Reads the numeric error field: 0 is success, 11001 opens the conflict dialog, and any
        // other code leaves the screen unchanged.
        JSONObject jsonObject;
        try {
            jsonObject = mJsonParser.error(data);
            if (jsonObject != null) {
                int error = jsonObject.getInt("error");
                if(error == 0) {
                    Intent intent;

                    // On success the result is RESULT_OK, and ScheduleClassActivity is brought
                    // forward before this screen finishes.
                    intent = new Intent(this, ScheduleClassActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    setResult(RESULT_OK);

                    startActivity(intent);
                    finish();
                }
                else if(error == 11001) {
                    // 上课时间冲突

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("提示");
                    // The server's message text becomes the dialog body.
                    builder.setMessage(jsonObject.getString("msg"));
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                    // Confirming resubmits from the current selections with ignoreConflict true;
                    // cancelling does nothing and keeps the selections.
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onSubmit(true);
                                }
                            });

                    // The dialog cannot be cancelled, so the user must press one of the two
                    // buttons.
                    builder.setCancelable(false);
                    builder.show();
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 加载数据回调
    private void loadSourceCallback() {
        // Builds mClassOptionList in display order, marks earlier transfers as selected, computes
        // disabled flags, then draws the table.
        if(mClassOptionList != null) {
            mClassOptionList.clear();
        }
        else {
            mClassOptionList = new ArrayList();
        }

        // Both helpers read mDataListAllClassStudentCount and mDataListAllStudent, which are set
        // by the time this runs.
        List singleClassList = singleStudentList();
        List groupClassList = groupStudentList();

        // 主班
        for(Object item : groupClassList) {
            AddTransferClassData singleClass = (AddTransferClassData)item;
            if(singleClass.mIsMain) {
                mClassOptionList.add(singleClass);
                break;
            }
        }

        // 1对1
        for(Object item : singleClassList) {
            AddTransferClassData singleClass = (AddTransferClassData)item;
            mClassOptionList.add(singleClass);
        }

        // 副班
        for(Object item : groupClassList) {
            AddTransferClassData singleClass = (AddTransferClassData)item;
            if(!singleClass.mIsMain) {
                mClassOptionList.add(singleClass);
            }
        }

        // 已经增班的选中
        if(mTransferData.classTimeScheduleTmp != null) {
            for(Object obj : mTransferData.classTimeScheduleTmp) {
                Map map = (Map)obj;
                int classType   = GlobalCode.mapToInt(map, "classType", 0);
                int type        = GlobalCode.mapToInt(map, "type", 0);
                if(type == 1 || type == 3) {
                    // 插班学员
                    int subjectLevelId = GlobalCode.mapToInt(map, "subjectLevelId", 0);
                    int classId = GlobalCode.mapToInt(map, "classId", 0);
                    int studentId = GlobalCode.mapToInt(map, "studentId", 0);

                    for(Object item : mClassOptionList) {
                        AddTransferClassData data = (AddTransferClassData)item;
                        // Group ids differ by type: a one-to-one group's mId is a subjectLevelId,
                        // while an ordinary class's mId is a classId. For example, an entry with
                        // classType 1, subjectLevelId 8, classId 40 and studentId 7 selects the
                        // row with mClassId 40 and mStudentId 7 inside the group whose mId is 8.
                        if(classType == data.mType) {
                            if(classType == 1 && subjectLevelId == data.mId
                                    || classType == 0 && classId == data.mId) {
                                for(Object item2 : data.mStudentList) {
                                    AddTransferStudentData data2 = (AddTransferStudentData)item2;
                                    if(classId == data2.mClassId && studentId == data2.mStudentId) {
                                        // 选中，展开
                                        data.mIsExpand = true;
                                        data2.mSelected = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // 当前班级的学员列表
        for(Object object : mDataListAllClassStudentCount) {
            Map map = (Map)object;
            int classId = GlobalCode.mapToInt(map, "classId", 0);

            if(classId == mTransferAdd.classId) {
                String studentIds = (String)map.get("studentIds");
                mCurrentClassStudents = GlobalCode.stringToIntArray(studentIds);
                break;
            }
        }

        // Falls back to an empty list when the class is missing from the reply or its id text
        // yields null.
        if(mCurrentClassStudents == null) {
            mCurrentClassStudents = new ArrayList();
        }

        // 计算学员是否禁用
        for(Object item : mClassOptionList) {
            AddTransferClassData data = (AddTransferClassData)item;
            for(Object item2 : data.mStudentList) {
                AddTransferStudentData data2 = (AddTransferStudentData)item2;
                data2.mDisabled = getStudentDisabled(data2);
            }
        }

        resetTableView();

        // The no-data image shows when the filters left no rows.
        if(mAdapter.mData.size() > 0) {
            mImageView_nodata.setVisibility(View.INVISIBLE);
        }
        else {
            mImageView_nodata.setVisibility(View.VISIBLE);
        }
    }

    // 搜索过滤学员
    private boolean filterStudent(String studentName) {
        // Returns true when no name search is active. Otherwise the name must contain the search
        // text as a case-sensitive substring, so a search for ab keeps xaby and drops xAby, and an
        // empty name is dropped.
        if(mSearchStudentName != null && !mSearchStudentName.equals("")) {
            if(studentName.equals("")) {
                return false;
            }

            // 匹配学员名称
            int pos = studentName.indexOf(mSearchStudentName);
            if(pos == -1) {
                return false;
            }
        }

        return true;
    }

    // 一对一学员列表
    private List singleStudentList() {
        // Builds one AddTransferClassData per subject level, pooling the students of every
        // one-to-one class at that level. The classes are the reply rows with type 1 plus
        // one-to-one classes added by earlier transfers in TransferData.
        List resultList = new ArrayList();

        List singleClassList = new ArrayList();

        // 学员所在的一对一班级
        for(Object item : mDataListAllClassStudentCount) {
            Map map = (Map)item;
            int type = GlobalCode.mapToInt(map, "type", 0);
            if(type == 1) {
                // 一对一班级
                singleClassList.add(map);
            }
        }

        // 加上增班增加的学员
        if(mTransferData.classTimeScheduleTmp != null) {
            // The transfer entries are read through shallow copies of the TransferData maps.
            List classTimeScheduleTmp2 = new ArrayList();
            for(Object obj : mTransferData.classTimeScheduleTmp) {
                Map map = new HashMap((Map)obj);
                classTimeScheduleTmp2.add(map);
            }

            for (Object obj : classTimeScheduleTmp2) {
                Map map = (Map)obj;
                int classId = GlobalCode.mapToInt(map, "classId", 0);
                int studentId = GlobalCode.mapToInt(map, "studentId", 0);
                int classType = GlobalCode.mapToInt(map, "classType", 0);
                int type = GlobalCode.mapToInt(map, "type", 0);

                // Only transfers into one-to-one classes (classType 1) of type 1 or 3 are merged
                // here; groupStudentList handles classType 0.
                if(classType == 1
                        && (type == 1 || type == 3)) {
                    boolean needAdd = true;

                    for (Object obj2 : singleClassList) {
                        Map map2 = (Map)obj2;
                        int classId2 = GlobalCode.mapToInt(map2, "classId", 0);
                        List studentList2 = GlobalCode.stringToIntArray((String) map2.get("studentIds"));

                        // For a known class the student is merged into its ids through a set, so
                        // transferring a student already there adds nothing. For example, ids 3
                        // and 5 plus studentId 5 give the set {3, 5}, written back as the
                        // bracketed list text of the set.
                        if(classId == classId2 && studentList2 != null) {
                            // 一对一班级已有
                            needAdd = false;

                            // 找到学员，移除重复
                            HashSet hash = new HashSet();
                            for(Object obj3 : studentList2) {
                                hash.add((Integer)obj3);
                            }
                            hash.add(studentId);
                            String studentIds = Arrays.asList(hash.toArray()).toString();

                            map2.put("studentIds", studentIds);
                        }
                    }

                    // A class missing from the reply is synthesized from the transfer entry, with
                    // one student and null teacher fields, so that student still appears.
                    if(needAdd) {
                        // 新的一对一班级
                        Map singleClassMap = new HashMap();
                        singleClassMap.put("classId", classId + "");
                        singleClassMap.put("className", GlobalCode.mapToString(map, "className", ""));
                        singleClassMap.put("count", "1");
                        singleClassMap.put("studentIds", Arrays.asList(studentId).toString());
                        singleClassMap.put("subjectId", GlobalCode.mapToString(map, "subjectId", "0"));
                        singleClassMap.put("subjectLevelId", GlobalCode.mapToString(map, "subjectLevelId", "0"));
                        singleClassMap.put("subjectLevelName", GlobalCode.mapToString(map, "subjectLevelName", ""));
                        singleClassMap.put("subjectName", GlobalCode.mapToString(map, "subjectName", ""));
                        singleClassMap.put("teacherId", null);
                        singleClassMap.put("teacherName", null);
                        singleClassMap.put("type", "1");
                        singleClassList.add(singleClassMap);
                    }
                }
            }
        }

        // 科目id列表
        HashSet hash = new HashSet();
        for(Object item : mDataListAllClassStudentCount) {
            Map map = (Map)item;
            int subjectLevelId = GlobalCode.mapToInt(map, "subjectLevelId", 0);
            hash.add(subjectLevelId);
        }

        // 科目id去重
        List subjectLevelList = Arrays.asList(hash.toArray());

        // 科目列表
        List subjectLevelList2 = new ArrayList();
        {
            // For each level, the subject and level names come from the first one-to-one class at
            // that level.
            for (Object item : subjectLevelList) {
                // The set holds Integer values, which this cast unboxes.
                int subjectLevelId = (int)item;
                for (Object obj : singleClassList) {
                    Map map = (Map)obj;
                    int subjectLevelId2 = GlobalCode.mapToInt(map, "subjectLevelId", 0);
                    if(subjectLevelId2 == subjectLevelId) {
                        int subjectId = GlobalCode.mapToInt(map, "subjectId", 0);
                        String subjectName = GlobalCode.mapToString(map, "subjectName", "");
                        String subjectLevelName = GlobalCode.mapToString(map, "subjectLevelName", "");

                        // 科目
                        Map subject = new HashMap();
                        subject.put("subjectId", subjectId + "");
                        subject.put("subjectLevelId", subjectLevelId + "");
                        subject.put("subjectName", subjectName);
                        subject.put("subjectLevelName", subjectLevelName);
                        subjectLevelList2.add(subject);
                        break;
                    }
                }
            }
        }

        // Each level becomes a group with one row per student of each one-to-one class at that
        // level, so a student in two such classes gets two rows.
        for(Object item : subjectLevelList2) {
            Map map = (Map)item;
            int subjectId = GlobalCode.mapToInt(map, "subjectId", 0);
            int subjectLevelId = GlobalCode.mapToInt(map, "subjectLevelId", 0);
            String subjectName = GlobalCode.mapToString(map, "subjectName", "");
            String subjectLevelName = GlobalCode.mapToString(map, "subjectLevelName", "");

            // 科目下的学员
            List studentList = new ArrayList();

            for(Object obj : singleClassList) {
                Map map2 = (Map)obj;
                int subjectLevelId2 = GlobalCode.mapToInt(map2, "subjectLevelId", 0);
                if(subjectLevelId2 == subjectLevelId) {
                    List studentIds = GlobalCode.stringToIntArray((String) map2.get("studentIds"));
                    if(studentIds != null) {
                        // 一对一班级下的学员
                        for (int i2 = 0; i2 < studentIds.size(); i2++) {
                            AddTransferStudentData data = new AddTransferStudentData();
                            data.mClassId = GlobalCode.mapToInt(map2, "classId", 0);
                            data.mStudentId = (Integer) studentIds.get(i2);
                            data.mStudentName = getStudnetName(data.mStudentId);
                            data.mTeacherId = GlobalCode.mapToInt(map2, "teacherId", 0);
                            data.mTeacherName = GlobalCode.mapToString(map2, "teacherName", "");
                            data.mSubjectLevelId = GlobalCode.mapToInt(map2, "subjectLevelId", 0);
                            data.mIsSame = false;
                            studentList.add(data);
                        }
                    }
                }
            }

            // 允许一个学员在不同班级显示
            for(Object item2 : studentList) {
                AddTransferStudentData data = (AddTransferStudentData)item2;
                for(Object item3 : studentList) {
                    AddTransferStudentData data2 = (AddTransferStudentData)item3;
                    if(data.mClassId != data2.mClassId && data.mStudentId == data2.mStudentId) {
                        data.mIsSame = true;
                        break;
                    }
                }
            }

            // Levels with no students are dropped. The group name joins subject and level names
            // with two dashes, and the group starts collapsed.
            if(studentList.size() > 0) {
                // 科目
                AddTransferClassData singleClass = new AddTransferClassData();
                singleClass.mId = subjectLevelId;
                singleClass.mSubjectId = subjectId;
                singleClass.mName = String.format("%s--%s", subjectName, subjectLevelName);
                singleClass.mStudentList = studentList;
                singleClass.mType = 1;
                singleClass.mIsExpand = false;
                singleClass.mIsMain = false;

                resultList.add(singleClass);
            }
        }

        return resultList;
    }

    // 班级学员列表
    private List groupStudentList() {
        // Builds one AddTransferClassData per ordinary class (row type 0), including classes added
        // by earlier transfers. The class matching mTransferAdd.classId gets the current-class
        // label and the mIsMain flag.
        List resultList = new ArrayList();

        List groupClassList = new ArrayList();

        // 学员所在的班级
        for(Object item : mDataListAllClassStudentCount) {
            Map map = (Map)item;
            int type = GlobalCode.mapToInt(map, "type", 0);
            if(type == 0) {
                // 班级
                groupClassList.add(map);
            }
        }

        // 加上增班增加的学员
        if(mTransferData.classTimeScheduleTmp != null) {
            List classTimeScheduleTmp2 = new ArrayList();
            for(Object obj : mTransferData.classTimeScheduleTmp) {
                Map map = new HashMap((Map)obj);
                classTimeScheduleTmp2.add(map);
            }

            for (Object obj : classTimeScheduleTmp2) {
                Map map = (Map)obj;
                int classId = GlobalCode.mapToInt(map, "classId", 0);
                int studentId = GlobalCode.mapToInt(map, "studentId", 0);
                int classType = GlobalCode.mapToInt(map, "classType", 0);
                int type = GlobalCode.mapToInt(map, "type", 0);

                // Mirrors the one-to-one merge: a classType 0 transfer of type 1 or 3 either
                // extends a known class's studentIds through a set or adds a synthesized
                // one-student class.
                if(classType == 0
                        && (type == 1 || type == 3)) {
                    boolean needAdd = true;

                    for (Object obj2 : groupClassList) {
                        Map map2 = (Map)obj2;
                        int classId2 = GlobalCode.mapToInt(map2, "classId", 0);
                        List studentList2 = GlobalCode.stringToIntArray((String) map2.get("studentIds"));

                        if(classId == classId2 && studentList2 != null) {
                            // 班级已有
                            needAdd = false;

                            // 找到学员，移除重复
                            HashSet hash = new HashSet();
                            for(Object obj3 : studentList2) {
                                hash.add((Integer)obj3);
                            }
                            hash.add(studentId);
                            String studentIds = Arrays.asList(hash.toArray()).toString();

                            map2.put("studentIds", studentIds);
                        }
                    }

                    if(needAdd) {
                        // 新的班级
                        Map groupClassMap = new HashMap();
                        groupClassMap.put("classId", classId + "");
                        groupClassMap.put("className", GlobalCode.mapToString(map, "className", ""));
                        groupClassMap.put("count", "1");
                        groupClassMap.put("studentIds", Arrays.asList(studentId).toString());
                        groupClassMap.put("subjectId", GlobalCode.mapToString(map, "subjectId", "0"));
                        groupClassMap.put("subjectLevelId", GlobalCode.mapToString(map, "subjectLevelId", "0"));
                        groupClassMap.put("subjectLevelName", GlobalCode.mapToString(map, "subjectLevelName", ""));
                        groupClassMap.put("subjectName", GlobalCode.mapToString(map, "subjectName", ""));
                        groupClassMap.put("teacherId", null);
                        groupClassMap.put("teacherName", null);
                        groupClassMap.put("type", "0");
                        groupClassList.add(groupClassMap);
                    }
                }
            }
        }

        // 班级下的学员
        for(Object item : groupClassList) {
            Map map = (Map)item;
            int classId = GlobalCode.mapToInt(map, "classId", 0);
            int subjectId = GlobalCode.mapToInt(map, "subjectId", 0);

            // The ids come from the studentIds text, which the merge above may have rewritten.
            List<Integer> studentIds = GlobalCode.stringToIntArray((String) map.get("studentIds"));

            // 班级
            AddTransferClassData groupClass = new AddTransferClassData();
            groupClass.mId = classId;
            groupClass.mSubjectId = subjectId;
            groupClass.mType = 0;
            groupClass.mName = classId == mTransferAdd.classId ? "当前班级" : GlobalCode.mapToString(map, "className", "");
            groupClass.mStudentList = new ArrayList();
            groupClass.mIsExpand = false;
            groupClass.mIsMain = classId == mTransferAdd.classId;

            for(Integer studentId : studentIds) {
                AddTransferStudentData data = new AddTransferStudentData();
                data.mClassId = classId;
                data.mStudentId = studentId;
                data.mStudentName = getStudnetName(data.mStudentId);
                // Teacher and level come from the class row; synthesized classes carry null
                // teacher fields.
                data.mTeacherId = GlobalCode.mapToInt(map, "teacherId", 0);
                data.mTeacherName = GlobalCode.mapToString(map, "teacherName", "");
                data.mSubjectLevelId = GlobalCode.mapToInt(map, "subjectLevelId", 0);
                data.mIsSame = false;
                groupClass.mStudentList.add(data);
            }

            // Classes with no students are left out of the result.
            if(groupClass.mStudentList.size() > 0) {
                resultList.add(groupClass);
            }
        }

        GlobalCode.print("classList:" + resultList.size());

        return resultList;
    }

    // 取得学员姓名
    private String getStudnetName(int studentId) {
        // Searches the teacher's student list linearly by id. It returns an empty string when the
        // list is missing or the id is absent, and filterStudent drops such rows while a name
        // search is active.
        if(mDataListAllStudent == null) {
            return "";
        }

        for(Object item : mDataListAllStudent) {
            Map map = (Map)item;

            // Ids arrive as strings from jsonGetString and are parsed for each comparison.
            int id = Integer.parseInt((String)map.get("id"));

            if(id == studentId) {
                String name = (String)map.get("name");
                return name;
            }
        }

        return "";
    }

    // 重新加载表
    private void resetTableView() {
        // Rebuilds the adapter rows from mClassOptionList, returning early when no model exists
        // yet. It filters a copy of every group and student, so filtering can shrink student lists
        // without losing anything from the master model.
        if(mClassOptionList == null) {
            return;
        }
        mAdapter.mData.clear();

        List classOptionList2 = new ArrayList();
        for(Object item : mClassOptionList) {
            AddTransferClassData data = (AddTransferClassData)item;
            AddTransferClassData data2 = new AddTransferClassData();

            data2.mId = data.mId;
            data2.mSubjectId = data.mSubjectId;
            data2.mName = data.mName;
            data2.mType = data.mType;
            data2.mStudentList = new ArrayList();
            data2.mIsExpand = data.mIsExpand;
            data2.mIsMain = data.mIsMain;

            for(Object item2 : data.mStudentList) {
                AddTransferStudentData data3 = (AddTransferStudentData)item2;

                AddTransferStudentData data4 = new AddTransferStudentData();
                data4.mClassId = data3.mClassId;
                data4.mStudentId = data3.mStudentId;
                data4.mStudentName = data3.mStudentName;
                data4.mTeacherId = data3.mTeacherId;
                data4.mTeacherName = data3.mTeacherName;
                data4.mSubjectLevelId = data3.mSubjectLevelId;
                data4.mIsSame = data3.mIsSame;
                data4.mSelected = data3.mSelected;
                data4.mDisabled = data3.mDisabled;

                data2.mStudentList.add(data4);
            }

            classOptionList2.add(data2);
        }

        List classOptionList3 = new ArrayList();

        // 根据科目过滤
        for(Object item : classOptionList2) {
            AddTransferClassData data = (AddTransferClassData)item;
            if(mSearchSubjectId == -1 || data.mSubjectId == mSearchSubjectId) {
                classOptionList3.add(data);
            }
        }

        List classOptionList4 = new ArrayList();

        // 根据学员姓名过滤
        for(Object item : classOptionList3) {
            AddTransferClassData data = (AddTransferClassData)item;

            List studentList3 = new ArrayList();

            for(Object item2 : data.mStudentList) {
                AddTransferStudentData data2 = (AddTransferStudentData)item2;

                // 根据学员过滤
                if(filterStudent(data2.mStudentName)) {
                    studentList3.add(data2);
                }
            }

            // A group whose students are all filtered out is hidden entirely, header included.
            if(studentList3.size() > 0) {
                data.mStudentList.clear();
                data.mStudentList.addAll(studentList3);

                classOptionList4.add(data);
            }
        }

        // 生成列表单元
        for(Object item : classOptionList4) {
            AddTransferClassData data = (AddTransferClassData)item;

            // The class cell carries the group id and type, so onItemClick can find the group
            // again.
            AddTransferCell parentCell = new AddTransferCell(
                    data.mId,
                    data.mName,
                    data.mType,
                    data.mIsExpand);

            mAdapter.mData.add(parentCell);

            if(parentCell.mExpand && data.mStudentList != null) {
                for(Object item2 : data.mStudentList) {
                    AddTransferStudentData data2 = (AddTransferStudentData)item2;

                    String name = data2.mStudentName;

                    // Rows flagged mIsSame show the teacher name after the student name.
                    if(data2.mIsSame) {
                        name = String.format("%s -- %s", data2.mStudentName, data2.mTeacherName);
                    }

                    // Student cells carry the group id first, since onItemClick finds the student
                    // inside the group with that id.
                    AddTransferCell cell = new AddTransferCell(
                            data.mId,
                            data2.mClassId,
                            data2.mStudentId,
                            name,
                            data2.mSelected,
                            data2.mDisabled);

                    mAdapter.mData.add(cell);
                }
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    // 计算学员是否禁用
    private boolean getStudentDisabled(AddTransferStudentData data2) {
        // 只看该学员的第一条记录，状态为 0、4、2 时禁用
        if(mTransferData.badgeDetail != null) {
            for (Object badge : mTransferData.badgeDetail) {
                Map map = (Map)badge;
                int studentId2 = GlobalCode.mapToInt(map, "studentId", 0);
                int type2 = GlobalCode.mapToInt(map, "classTimeScheduleTmp", 0);

                if(studentId2 == data2.mStudentId) {
                    if(type2 == 0 || type2 == 4 || type2 == 2) {
                        return true;
                    }
                    // After a first badge entry with another value, later badge entries are
                    // ignored, but the remaining rules are still checked.
                    break;
                }
            }
        }

        // 已选中的学员
        for(Object item2 : mClassOptionList) {
            AddTransferClassData data3 = (AddTransferClassData)item2;
            for (Object item4 : data3.mStudentList) {
                AddTransferStudentData data4 = (AddTransferStudentData) item4;
                if(data4.mSelected) {
                    if(data2.mClassId != data4.mClassId && data2.mStudentId == data4.mStudentId) {
                        // 同一学员已在其他班级选中
                        return true;
                    }
                }
            }
        }

        // 已经签到的学员
        for(Object object : mDataClockinlist) {
            Map map = (Map)object;
            int studentId = GlobalCode.mapToInt(map, "studentId", 0);
            int check = GlobalCode.mapToInt(map, "check", 0);
            if(studentId == data2.mStudentId) {
                if(check == 1) {
                    return true;
                }
            }
        }

        return false;
    }

    // 单击事件
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Taps change state in mClassOptionList, not in the adapter cells, and then rebuild the
        // rows; the cell only supplies the ids used to find the model entry.
        AddTransferAdapter adapter = (AddTransferAdapter)adapterView.getAdapter();
        // position indexes the adapter's flat cell list, which mixes class cells and student
        // cells.
        AddTransferCell adapterCell = adapter.mData.get(position);

        if(adapterCell.mCellType == AddTransferCell.kTYPE_CLASS) {
            // 展开+关闭
            for(Object object : mClassOptionList) {
                AddTransferClassData data = (AddTransferClassData)object;
                // Only the first group whose mId equals the cell id is toggled.
                if(data.mId == adapterCell.mId) {
                    data.mIsExpand = !data.mIsExpand;
                    break;
                }
            }

            // Collapsing hides the group's student cells but keeps their selections.
            resetTableView();
        }
        else if(adapterCell.mCellType == AddTransferCell.kTYPE_STUDENT) {
            // 选择+取消
            for(Object object : mClassOptionList) {
                AddTransferClassData data = (AddTransferClassData)object;
                if(data.mId == adapterCell.mId) {
                    for(Object item2 : data.mStudentList) {
                        AddTransferStudentData data2 = (AddTransferStudentData)item2;
                        if(data2.mClassId == adapterCell.mClassId && data2.mStudentId == adapterCell.mStudentId) {
                            data2.mSelected = !data2.mSelected;
                            break;
                        }
                    }
                }
            }

            // 计算学员是否禁用
            for(Object item : mClassOptionList) {
                AddTransferClassData data = (AddTransferClassData)item;
                for(Object item2 : data.mStudentList) {
                    AddTransferStudentData data2 = (AddTransferStudentData)item2;
                    data2.mDisabled = getStudentDisabled(data2);
                }
            }

            resetTableView();
        }
    }

    // 提交选中的学员
    private void onSubmit(boolean ignoreConflict) {
        // 选中的一对一和班级
        if(mClassOptionList == null) {
            return;
        }
        List selectedStudents = new ArrayList();
        for(Object object : mClassOptionList) {
            AddTransferClassData data = (AddTransferClassData)object;
            int type = 1;
            if(data.mStudentList != null) {
                for(Object item : data.mStudentList) {
                    AddTransferStudentData data2 = (AddTransferStudentData)item;
                    if(data2.mSelected) {
                        // type is reset for each group, so every selected row in the main class
                        // gets 3 and rows in other groups keep 1.
                        if(data.mIsMain) {
                            type = 3;
                        }

                        Map selectedStudent = new HashMap();
                        selectedStudent.put("studentId", data2.mStudentId + "");
                        selectedStudent.put("classId", data2.mClassId + "");
                        selectedStudent.put("type", type + "");

                        selectedStudents.add(selectedStudent);
                    }
                }
            }
        }

        // 提交
        submitTransfer(selectedStudents, ignoreConflict);
    }

    // 提交
    private void submitTransfer(List transferList, boolean ignoreConflict) {
        // Checks the session times, then builds the classTimeScheduleTmps JSON array from the
        // selected rows plus the type 2 and type 4 entries kept in TransferData, and sends the
        // update.
        int weekDay;
        String startDate;
        // mTransferAdd.date is expected as yyyy-MM-dd HH:mm:ss; only its HH:mm part is kept as the
        // start time.
        String startTime = GlobalCode.formatDate(mTransferAdd.date,
                "yyyy-MM-dd HH:mm:ss",
                "HH:mm");

        // The end time is the start plus subjectMinutes, wrapping past midnight.
        String endTime = getEndTime(startTime, mTransferAdd.subjectMinutes);

        // 开始时间早于结束时间 正确
        if(!isStartEarly(startTime, endTime)) {
            GlobalCode.alert(this, "提示", "时长不足，添加失败！");
            return;
        }

        // startDate keeps only the day part, which httpRequestSubmit extends to midnight.
        startDate = GlobalCode.formatDate(mTransferAdd.date,
                "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd");

        // 周日为 0 时改为 7
        weekDay = mTransferAdd.week == 0 ? 7 : mTransferAdd.week;

        // 代课
        int substituteTeacher = mTransferAdd.isSubstitute == 1 ? 1 : 0;

        // Holds pieces of JSON text that are later joined into one array.
        List classTimeScheduleTmps = new ArrayList();

        // 选中的一对一和班级
        if(transferList.size() > 0) {
            // All selected rows go into one element of comma-joined objects, which the final join
            // flattens into the same array. For example, class 40 with students 7 and 9 gives
            // {"classId":40,"studentId":7},{"classId":40,"studentId":9}.
            String classList = "";

            for(Object object : transferList) {
                Map map = (Map)object;

                String classId = (String)map.get("classId");
                String studentId = (String)map.get("studentId");

                if(!classList.equals("")) {
                    classList += ",";
                }
                classList += String.format("{\"classId\":%s,\"studentId\":%s}", classId, studentId);
            }

            classTimeScheduleTmps.add(String.format("%s", classList));
        }

        // 已经增班、离开、补课、等其他的插班操作
        if(mTransferData.classTimeScheduleTmp != null) {
            // Earlier transfers of type 1 or 3 are not copied here; they were preselected in
            // loadSourceCallback and reach the request only if still selected. Type 2 entries
            // (make-up lessons) and type 4 entries are passed through as they are.
            for(Object item : mTransferData.classTimeScheduleTmp) {
                Map map = (Map)item;
                int type        = GlobalCode.mapToInt(map, "type", 0);
                int studentId   = GlobalCode.mapToInt(map, "studentId", 0);

                if(type == 2) {
                    // 补课

                    int missClassTimeScheduleId = GlobalCode.mapToInt(map, "missClassTimeScheduleId", 0);

                    String string = String.format("\"missClassTimeScheduleId\":%d, \"studentId\":%d, \"type\":2",
                            missClassTimeScheduleId, studentId);

                    string = String.format("{%s}", string);

                    classTimeScheduleTmps.add(string);
                }
                else if(type == 4) {
                    int classId = GlobalCode.mapToInt(map, "classId", 0);

                    String string = String.format("\"classId\":%d, \"studentId\":%d, \"type\":4",
                            classId, studentId);

                    string = String.format("{%s}", string);

                    classTimeScheduleTmps.add(string);
                }
            }
        }

        // Continuing the example with a type 4 entry for class 3 and student 5, the text before
        // encoding is [{"classId":40,"studentId":7},{"classId":40,"studentId":9},{"classId":3,
        // "studentId":5, "type":4}]. Uri.encode escapes it for the query string; with no pieces
        // the value stays null and httpRequestSubmit omits the parameter.
        String classTimeScheduleTmps2 = null;
        if(classTimeScheduleTmps.size() > 0) {
            classTimeScheduleTmps2 = TextUtils.join(",", classTimeScheduleTmps);
            classTimeScheduleTmps2 = String.format("[%s]", classTimeScheduleTmps2);
            classTimeScheduleTmps2 = Uri.encode(classTimeScheduleTmps2);
        }

        // validWeek is fixed at 1, and the assistant teacher ids are joined with commas.
        httpRequestSubmit(GlobalCode.username,
                GlobalCode.token,
                GlobalCode.teacherID,
                mTransferAdd.classTimeScheduleId,
                mTransferAdd.classId,
                mTransferAdd.subjectId,
                mTransferAdd.subjectLevelId,
                mTransferAdd.roomId,
                startTime,
                endTime,
                startDate,
                weekDay,
                1,
                substituteTeacher,
                classTimeScheduleTmps2,
                TextUtils.join(",", mTransferAdd.assistantTeacherIds),
                ignoreConflict);

        // The dialog stays up until onStringFinishLoading or onStringFailWithError handles the
        // submit reply.
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    // 取得结束时间
    private String getEndTime(String startTime, int minute) {
        // Parses HH:mm onto a default day and adds the minutes with Calendar, so the result wraps
        // after 23:59; returns an empty string when parsing fails.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        Date date = null;
        try {
            date = sdf.parse(startTime);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        if(date == null) {
            return "";
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, minute);

        String endTime = sdf.format(calendar.getTime());
        return endTime;
    }

    // 开始时间早于结束时间 正确
    private boolean isStartEarly(String startTime, String endTime) {
        // Compares hours, then minutes, and counts equal times as valid. For example, 09:00 and
        // 09:45 give true, while 23:30 and 00:30 give false because hour 23 is greater than 0. A
        // string without a colon, such as an empty end time, gives false.
        String[] start = startTime.split(":");
        String[] end = endTime.split(":");

        if(start.length < 2 || end.length < 2) {
            return false;
        }

        int hour1   = Integer.parseInt(start[0]);
        int minute1 = Integer.parseInt(start[1]);

        int hour2   = Integer.parseInt(end[0]);
        int minute2 = Integer.parseInt(end[1]);

        if(hour1 > hour2) {
            // 1点比2点晚
            return false;
        }

        if(hour1 == hour2) {
            // 1点、2点同样的点

            if(minute1 > minute2) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the two search fields are wired to this handler; each opens ScheduleSearchActivity
        // with its own request code.
        if(v.equals(mTextView_search_student)) {
            gotoSearchStudent();
        }
        else if(v.equals(mTextView_search_subject)) {
            gotoSearchSubject();
        }
    }

    // 搜索学员
    private void gotoSearchStudent() {
        // Sends every student as an id and name map, with the current search text and searchType
        // 0; it returns without opening the screen when the student list has not loaded.
        Intent intent = new Intent(this, ScheduleSearchActivity.class);
        intent.putExtra("title", "搜索学员");

        if(mDataListAllStudent == null) {
            return;
        }
        ArrayList list = new ArrayList();
        for(Object object : mDataListAllStudent) {
            Map map = (Map)object;
            // Ids are converted from the parsed string to Integer for the search screen.
            int id = Integer.parseInt((String)map.get("id"));
            String name = (String)map.get("name");

            Map map2 = new HashMap();
            map2.put("id", new Integer(id));
            map2.put("name", name);
            list.add(map2);
        }

        intent.putExtra("searchList", list);
        intent.putExtra("searchName", mSearchStudentName);
        intent.putExtra("searchType", 0);

        startActivityForResult(intent, kREQUEST_CODE_SEARCH_STUDENT);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    // 搜索科目
    private void gotoSearchSubject() {
        // Offers one entry per distinct subjectId across all class rows, named from the first row
        // with that id, and skips ids whose name is empty. It returns without opening the screen
        // when the class list has not loaded.
        Intent intent = new Intent(this, ScheduleSearchActivity.class);
        intent.putExtra("title", "搜索科目");

        if(mDataListAllClassStudentCount == null) {
            return;
        }
        HashSet hash = new HashSet();
        for(Object item : mDataListAllClassStudentCount) {
            Map map = (Map)item;
            int subjectId = GlobalCode.mapToInt(map, "subjectId", 0);
            hash.add(subjectId);
        }

        // 科目id去重
        List subjectList3 = Arrays.asList(hash.toArray());

        ArrayList list = new ArrayList();
        for(Object item : subjectList3) {
            int id = (int)item;

            String name = null;
            for(Object obj : mDataListAllClassStudentCount) {
                Map map = (Map)obj;
                int id2 = GlobalCode.mapToInt(map, "subjectId", 0);
                if(id == id2) {
                    name = GlobalCode.mapToString(map, "subjectName", "");
                    break;
                }
            }

            if(name == null || name.equals("")) {
                continue;
            }

            Map map2 = new HashMap();
            map2.put("id", new Integer(id));
            map2.put("name", name);

            list.add(map2);
        }

        intent.putExtra("searchList", list);
        intent.putExtra("searchName", mSearchSubjectName);
        intent.putExtra("searchType", 1);

        startActivityForResult(intent, kREQUEST_CODE_SEARCH_SUBJECT);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled search leaves the filters untouched. On OK the returned id defaults to -1,
        // which for the subject search means no subject filter.
        if(resultCode == RESULT_OK) {
            int id = data.getIntExtra("searchId", -1);
            String name = data.getStringExtra("searchName");

            if(requestCode == kREQUEST_CODE_SEARCH_STUDENT) {
                // The student search uses only the returned name; an empty or missing name clears
                // the filter and restores the placeholder.
                if(name != null && !name.equals("")) {
                    mTextView_search_student.setText(name);
                    mTextView_search_student.setTextColor(0xff666666);
                }
                else {
                    mTextView_search_student.setText("搜索学员");
                    mTextView_search_student.setTextColor(0xffcfcfcf);
                }

                mSearchStudentName = name;
            }
            else if(requestCode == kREQUEST_CODE_SEARCH_SUBJECT) {
                if(name != null && !name.equals("")) {
                    mTextView_search_subject.setText(name);
                    mTextView_search_subject.setTextColor(0xff666666);
                }
                else {
                    mTextView_search_subject.setText("搜索科目");
                    mTextView_search_subject.setTextColor(0xffcfcfcf);
                }

                mSearchSubjectName = name;
                mSearchSubjectId = id;
            }

            // Filters only affect the rebuilt rows, so selections in mClassOptionList survive any
            // change of search.
            resetTableView();
        }
    }
}
