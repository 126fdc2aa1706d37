/*
 * Lets the teacher pick what kind of lesson to add and passes the shared TransferAdd on to the
 * next screen. At start it fetches single-course rows and collects distinct non-assistant student
 * ids from them. It then fetches group courses and lists one single-course entry followed by one
 * entry per group course. Picking a group fills TransferAdd, then fetches last schedule info and,
 * when the class has an entry, the active rooms, before the add-class screen opens. Four request
 * objects share one callback, so each chained request starts only after the previous response is
 * parsed.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.add;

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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.myclasses.model.list.ClassListCell;
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleActivity;
import calvivo.com.teacher.tab.home.items.schedule.model.TransferAdd;
import calvivo.com.teacher.tab.home.items.schedule.view.ClassListAdapter;

public class ScheduleAddCourseActivity extends MyAppCompatActivity implements AdapterView.OnItemClickListener, MyHttpCallback {

    /**
     * Comes in from the caller's intent and is filled here before being passed on; its class,
     * subject and room fields are overwritten on each selection.
     */
    private TransferAdd transferAdd;
    private ListView mListView;
    private ImageView mImageView_nodata;
    private ProgressDialog mProgressDialog;
    /**
     * One map per single-course row, with every value kept as a string; parserSingle rebuilds it.
     */
    private List mRowSingleArr;
    private MyHttpRequest mHttpRequestSingle;
    /**
     * Distinct studentId strings from the single-course rows, handed to student selection as a
     * serializable extra; its size is the count shown on the single entry.
     */
    private List mOptionStudentArr;
    private ClassListAdapter mCustomAdapter;

    /**
     * Each request has its own object because onStringFinishLoading picks the parser by which
     * object answered.
     */
    private MyHttpRequest mHttpRequestGroup;
    private MyHttpRequest mHttpRequestLast;
    private MyHttpRequest mHttpRequestRoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_schedule_select_course);

        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarTitle.setText("加课类型");

        mEnableHideKeyboard = false;

        Intent intent = getIntent();
        // The click and parse paths all write into this object, so the caller has to supply it
        // under the TransferAdd key.
        transferAdd = (TransferAdd)intent.getSerializableExtra("TransferAdd");

        mListView = (ListView) findViewById(R.id.listView);
        mImageView_nodata = (ImageView) findViewById(R.id.imageView_nodata);
        mListView.setOnItemClickListener(this);

        mHttpRequestSingle = new MyHttpRequest(this);
        mHttpRequestGroup = new MyHttpRequest(this);
        mHttpRequestLast = new MyHttpRequest(this);
        mHttpRequestRoom = new MyHttpRequest(this);

        mRowSingleArr = new ArrayList();
        mOptionStudentArr = new ArrayList();

        mProgressDialog = GlobalCode.newProgressDialog(this);

        // Starts the chain: single courses first, and group courses only after those are parsed.
        httpRequestSingle(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);

        // The dialog is shown after the request is queued and is closed by whichever callback
        // arrives.
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels whichever of the four requests may still be pending, then drops the dialog.
        mHttpRequestSingle.requestCancel();
        mHttpRequestGroup.requestCancel();
        mHttpRequestLast.requestCancel();
        mHttpRequestRoom.requestCancel();
        mProgressDialog.dismiss();
    }

    /**
     * Returns to the schedule screen by bringing its existing instance forward rather than
     * stacking a new one, and reports RESULT_CANCELED.
     */
    public void goBack() {

        Intent intent = new Intent(this, ScheduleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        setResult(RESULT_CANCELED);
        startActivity(intent);
        finish();

    }

    /**
     * Only token and teacherId go into the query string; the username argument is not sent.
     */
    private void httpRequestSingle(String username, String token, String teacherID)
    {
        String url;
        List requestParams = new ArrayList<>();
        requestParams.add(new MyHttpParameters("token", token));
        requestParams.add(new MyHttpParameters("teacherId", teacherID));
        url = "https://app-server.example/app/teacher/ajax/listsinglecourse?" + MyHttpParameters.parameterstoString(requestParams);
        mHttpRequestSingle.requestString(url);
    }

    private void httpRequestGroup(String username, String token, String teacherID)
    {
        String url;
        List requestParams = new ArrayList<>();
        requestParams.add(new MyHttpParameters("token", token));
        requestParams.add(new MyHttpParameters("teacherId", teacherID));
        url = "https://app-server.example/app/teacher/ajax/listgroupcourse?" + MyHttpParameters.parameterstoString(requestParams);
        mHttpRequestGroup.requestString(url);
    }

    /**
     * Asks for this teacher's last schedule info, which parserLast searches for the chosen class.
     */
    private void httpRequestLast(String token, String teacherId)
    {
        String url;
        List parameters = new ArrayList();
        parameters.add(new MyHttpParameters("token", token));
        parameters.add(new MyHttpParameters("teacherId", teacherId));
        url = "https://app-server.example/app/teacher/classtimeschedule/ajax/listlastinfo?" + MyHttpParameters.parameterstoString(parameters);

        mHttpRequestLast.requestString(url);
    }

    /**
     * Active classrooms are requested per subject, so the subject of the chosen group course must
     * already be in transferAdd.
     */
    private void httpRequestRoom(String token, String teacherId, String subjectId)
    {
        String url;
        List requestParams = new ArrayList<>();
        requestParams.add(new MyHttpParameters("token", token));
        requestParams.add(new MyHttpParameters("teacherId", teacherId));
        requestParams.add(new MyHttpParameters("subjectId", subjectId));
        url = "https://app-server.example/app/teacher/classroom/ajax/listactive?" + MyHttpParameters.parameterstoString(requestParams);
        mHttpRequestRoom.requestString(url);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Cells come from parserGroup: position 0 is the single-course cell, and later positions
        // are group cells carrying their row map.
        ClassListCell cell = (ClassListCell)mCustomAdapter.mData.get(position);

        if (cell.type == ClassListCell.kTYPE_SINGLE)
        {
            Intent intent = new Intent(this, ScheduleSelectStuActivity.class);

            // A single lesson has no class or subject yet, so values left from an earlier group
            // choice are reset before the object is passed on.
            transferAdd.classId = 0;
            transferAdd.className = null;
            transferAdd.subjectId = 0;
            transferAdd.subjectName = null;
            transferAdd.subjectLevelId = 0;
            transferAdd.subjectLevelName = null;
            transferAdd.subjectMinutes = 0;

            intent.putExtra("TransferAdd", this.transferAdd);
            Bundle bundle = new Bundle();
            // The student ids travel as their own extra, so the next screen can offer the students
            // found in single-course rows.
            bundle.putSerializable("OptionStudentArr", (Serializable)mOptionStudentArr);
            intent.putExtras(bundle);
            // Request code 1 lets onActivityResult close this screen when student selection ends
            // with RESULT_OK.
            startActivityForResult(intent, 1);

            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
        else if (cell.type == ClassListCell.kTYPE_GROUP)
        {
            Map map = cell.map;

            // Group rows hold every field as a string, so numeric fields are parsed back here; the
            // row's subjectHour value goes into subjectMinutes.
            transferAdd.classId = Integer.parseInt((String) map.get("classId"));;
            transferAdd.className = (String) map.get("className");;
            transferAdd.subjectId = Integer.parseInt((String) map.get("subjectId"));
            transferAdd.subjectName = (String) map.get("subjectName");
            transferAdd.subjectLevelId = Integer.parseInt((String) map.get("subjectLevelId"));
            transferAdd.subjectLevelName = (String) map.get("subjectLevelName");
            transferAdd.subjectMinutes = Integer.parseInt((String) map.get("subjectHour"));
            transferAdd.isSubstitute =  Integer.parseInt((String) map.get("isSubstitute"));

            // A fresh group lesson has no existing schedule entry and no transferred students.
            transferAdd.classTimeScheduleId = null;
            transferAdd.transferStudents = new ArrayList();

            // When the teacher is not substituting, the row's own teacherId is the main teacher;
            // otherwise the logged-in teacher takes that role.
            if (transferAdd.isSubstitute == 0) {
                transferAdd.mainTeacher = Integer.parseInt((String) map.get("teacherId"));
            } else {
                transferAdd.mainTeacher = Integer.parseInt(GlobalCode.teacherID);
            }

            // assistantTeacherIds comes as a bracketed, comma-separated list
            transferAdd.assistantTeacherIds = new ArrayList();
            String strAssistantTeacherIds = (String)map.get("assistantTeacherIds");
            if (strAssistantTeacherIds != null) {
                // Drops the first and last characters, then splits on commas: "[3,7]" gives "3"
                // and "7", while "[]" leaves an empty string and adds nothing. The ids stay
                // strings.
                strAssistantTeacherIds = strAssistantTeacherIds.substring(1, strAssistantTeacherIds.length() - 1);
                if (!strAssistantTeacherIds.equals("")) {
                    String strArr[] = strAssistantTeacherIds.split(",");
                    for (int i = 0; i < strArr.length; i++) {
                        transferAdd.assistantTeacherIds.add(strArr[i]);
                    }
                }
            }

            // Room lookup comes next; the add-class screen opens only from parserLast or
            // parserClassRoom.
            httpRequestLast(GlobalCode.token, GlobalCode.teacherID);
            mProgressDialog.setMessage("加载中...");
            mProgressDialog.show();
        }
    }

    public void onStringFinishLoading(MyHttpRequest myHttpRequest, String responseData)
    {
        // The dialog closes on every response; a parser that chains another request shows it
        // again.
        mProgressDialog.cancel();
        mProgressDialog.hide();

        // The answering request object decides the parser, and a response matching none of the
        // four is ignored.
        if (myHttpRequest.equals(mHttpRequestSingle)) {
            parserSingle(responseData);
        } else if (myHttpRequest.equals(mHttpRequestGroup)) {
            parserGroup(responseData);
        } else if (myHttpRequest.equals(mHttpRequestLast)) {
            parserLast(responseData);
        } else if (myHttpRequest.equals(mHttpRequestRoom)) {
            parserClassRoom(responseData);
        }
    }

    /**
     * A failed request only closes the dialog, so the chain stops at that step and no next screen
     * opens.
     */
    public void onStringFailWithError(MyHttpRequest myHttpRequest)
    {
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    /**
     * Expects data[0].data to be an array of row objects. When data is empty nothing is parsed and
     * group courses are never requested, so the list stays unset.
     */
    private void parserSingle(String responseData)
    {
        try
        {
            JSONArray jsonArray;
            JSONObject jsonObject = mJsonParser.error(responseData);
            if (jsonObject != null) {
                jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length() > 0) {
                    jsonObject = jsonArray.getJSONObject(0);

                    mRowSingleArr.clear();
                    jsonArray = jsonObject.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        jsonObject = jsonArray.getJSONObject(i);

                        // Every field is copied as a string, including nested values such as
                        // studentList, which is parsed again below.
                        Map paramsMap = new HashMap();
                        Iterator<String> keyIterator = jsonObject.keys();
                        while (keyIterator.hasNext()) {
                            String key = keyIterator.next();
                            paramsMap.put(key, jsonObject.getString(key));
                        }

                        mRowSingleArr.add(paramsMap);
                    }

                    // A set keeps each student once even when they appear in several rows. Only
                    // entries whose isAssistant is "0" count: rows listing students 5 and 8, then
                    // 5 and 9, give three ids.
                    Set studentListSet = new HashSet();
                    String studentList;
                    for (Object obj:mRowSingleArr) {
                        Map map = (Map)obj;

                        studentList = (String)map.get("studentList");
                        JSONArray studentListArray = new JSONArray(studentList);
                        for (int j = 0; j < studentListArray.length(); j++)
                        {
                             JSONObject studentObject = studentListArray.getJSONObject(j);

                             String studentID = studentObject.getString("studentId");
                             String isAssistant = studentObject.getString("isAssistant");
                            if (isAssistant != null) {
                                if (isAssistant.equals("0")) {
                                    studentListSet.add(studentID);
                                }
                            }
                        }
                    }

                    // A HashSet has no defined order, so the order of the student ids passed on is
                    // arbitrary.
                    mOptionStudentArr.clear();
                    Object[] arrSet = studentListSet.toArray();
                    List<Object> list = Arrays.asList(arrSet);
                    for (Object obj:list) {
                        mOptionStudentArr.add(obj);
                    }



                    // Group courses are fetched only now because the single entry built in
                    // parserGroup needs the student count computed above.
                    httpRequestGroup(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
                    mProgressDialog.setMessage("加载中...");
                    mProgressDialog.show();
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same data[0].data layout as parserSingle, and rows whose isAssistant is not "0" are
     * left out of the list.
     */
    private void parserGroup(String responseData)
    {
        try
        {
            JSONArray jsonArray;
            JSONObject jsonObject = mJsonParser.error(responseData);
            if (jsonObject != null) {
                jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length() > 0) {
                    jsonObject = jsonArray.getJSONObject(0);

                    List rowGroupArr = new ArrayList();
                    jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);

                        String isAssistant = jsonObject.getString("isAssistant");
                        if (isAssistant != null) {
                            if (isAssistant.equals("0")) {


                                Map paramsMap = new HashMap();
                                Iterator<String> keyIterator = jsonObject.keys();
                                while (keyIterator.hasNext()) {
                                    String key = keyIterator.next();
                                    paramsMap.put(key, jsonObject.getString(key));
                                }
                                rowGroupArr.add(paramsMap);
                            }
                        }
                    }

                    List arr = new ArrayList();

                    // The single-course cell always comes first and carries only the distinct
                    // student count, as a string.
                    int studentCount = mOptionStudentArr.size();
                    Map map = new HashMap();
                    map.put("studentCount", String.valueOf(studentCount));

                    ClassListCell listCell = new ClassListCell(ClassListCell.kTYPE_SINGLE, map);
                    arr.add(listCell);

                    for (Object obj:rowGroupArr
                            ) {
                        ClassListCell listCell1 = new ClassListCell(ClassListCell.kTYPE_GROUP, (Map) obj);
                        arr.add(listCell1);
                    }

                    // The adapter is created here, so items to click, and with them onItemClick,
                    // exist only once this parse has run.
                    mCustomAdapter = new ClassListAdapter(this, arr);
                    mListView.setAdapter(mCustomAdapter);

                    if (mCustomAdapter.mData.size() > 0) {
                        mImageView_nodata.setVisibility(View.INVISIBLE);
                    } else {
                        mImageView_nodata.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other parsers, data[0] here is itself an array of entries. The first entry whose
     * classId equals the chosen class supplies the room id, and entries with a null classId are
     * skipped.
     */
    private void parserLast(String responseData)
    {
        try {

            JSONObject jsonObject = mJsonParser.error(responseData);
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                boolean foundLastInfo = false;

                    // The first element of data must itself be an array. An empty data array
                    // counts as no entry for any class.
                    jsonArray = jsonArray.length() > 0 ? jsonArray.getJSONArray(0) : new JSONArray();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);

                        if (jsonObject.isNull("classId"))
                            continue;
                        int classId = jsonObject.getInt("classId");
                        if (transferAdd.classId == classId) {
                            // The room name starts as a fixed placeholder, and parserClassRoom
                            // replaces it only if it finds a room with this id.
                            transferAdd.roomId = GlobalCode.jsonGetInt(jsonObject, "classRoomId", -1);
                            transferAdd.roomName = "不限制";

                            foundLastInfo = true;

                            break;
                        }
                    }

                // With a match, the room name is looked up before moving on; without one, the
                // add-class screen opens straight away.
                if (foundLastInfo) {
                    httpRequestRoom(GlobalCode.token, GlobalCode.teacherID, String.valueOf(transferAdd.subjectId));
                    mProgressDialog.setMessage("加载中...");
                    mProgressDialog.show();
                } else {
                    // No entry for this class: the next screen opens with no room chosen.
                    transferAdd.roomId = -1;
                    transferAdd.roomName = null;
                    gotoAddClass();
                }
            }
        }
        catch (JSONException e) {

            // After a parse error no next screen opens.
            GlobalCode.print("JSONException:" + e.toString());

            e.printStackTrace();
        }

    }

    /**
     * Scans data[0].data for the room whose id, parsed from a string, equals transferAdd.roomId.
     * If none matches, roomName keeps the placeholder set in parserLast. The add-class screen
     * opens whenever the outer data array is non-empty.
     */
    private void parserClassRoom(String responseData)
    {
        try {
            JSONArray jsonArray;
            JSONObject jsonObject = mJsonParser.error(responseData);
            if (jsonObject != null) {
                jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length() > 0) {
                    jsonObject = jsonArray.getJSONObject(0);

                    jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);

                            int roomId = Integer.parseInt(jsonObject.getString("id"));
                            if (roomId == transferAdd.roomId) {
                                transferAdd.roomName = jsonObject.getString("roomName");
                                break;
                            }
                        }
                    }

                    gotoAddClass();
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void gotoAddClass()
    {
        Intent intent = new Intent(this, ScheduleAddClassActivity.class);

        intent.putExtra("TransferAdd", transferAdd);
        // Request code 2 is matched in onActivityResult.
        startActivityForResult(intent, 2);

        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both next screens lead to the same outcome: on RESULT_OK this screen passes RESULT_OK up
        // and closes, and any other result leaves it open for another choice.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == 1)
            {
                setResult(RESULT_OK);
                finish();
            }
            else if (requestCode == 2)
            {
                setResult(RESULT_OK);
                finish();
            }
        }
    }


}
