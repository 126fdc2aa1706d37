/*
 * Lets the teacher pick one of the students passed in from the previous screen, then fills the
 * shared TransferAdd with that student's course details and opens the single-class add screen. On
 * start it loads the teacher's student list and keeps only the IDs given in "OptionStudentArr", in
 * that order. A tap resets transferAdd and starts a fixed chain in which each response handler
 * sends the next call: last-record request, then the student's courses, then the subject's
 * classrooms if they are needed, then gotoAdd. All four requests report to onStringFinishLoading,
 * which routes each reply by the request object it came from. When the add screen returns
 * RESULT_OK, this activity passes RESULT_OK to its own caller and closes.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.add;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.schedule.model.TransferAdd;

//选择学员
public class ScheduleSelectStuActivity extends MyAppCompatActivity implements AdapterView.OnItemClickListener {
    private ListView    mListView;
    private MyAdapter   mAdapter;       //所有的学员

    private ImageView mImageView_nodata;

    /**
     * Student ID strings from the intent extra; parser iterates them as Strings and uses their
     * order as the display order.
     */
    private List        mOptionStudentArr;   //选择的学员 student id

    /**
     * Shared result object: onItemClick resets it, the three later parsers fill it in turn, and
     * gotoAdd passes it on as the "TransferAdd" extra. It must come in with the starting intent,
     * because onItemClick and parserLast dereference it.
     */
    private TransferAdd transferAdd;

    private ProgressDialog mProgressDialog;

    /**
     * There is one request object per endpoint so that onStringFinishLoading can tell the replies
     * apart by identity.
     */
    private MyHttpRequest mHttpRequest;
    private MyHttpRequest mHttpRequestLast;
    private MyHttpRequest mHttpRequestClass;
    private MyHttpRequest mHttpRequestRoom;

    /**
     * Set by parserLast when the last-info reply holds an entry for the chosen student.
     * parserClass reads it to decide whether a course must match the remembered subject and level.
     */
    private boolean mIsHasLastRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_schedule_select);

        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarTitle.setText("选择学员");
        super.setNavigationBarColor(0xff8F7AEA);

        mListView = (ListView) findViewById(R.id.listView);
        mImageView_nodata = (ImageView) findViewById(R.id.imageView_nodata);

        mListView.setOnItemClickListener(this);

        transferAdd = (TransferAdd) getIntent().getSerializableExtra("TransferAdd");

        // getExtras() is dereferenced directly, so the starting intent must carry extras. A
        // missing "OptionStudentArr" falls back to an empty list, and the screen then shows the
        // no-data image.
        Object optionStudentArr = getIntent().getExtras().get("OptionStudentArr");
        if (optionStudentArr != null)
            mOptionStudentArr = (List) optionStudentArr;
        else
            mOptionStudentArr = new ArrayList();

        mHttpRequest       = new MyHttpRequest(this);
        mHttpRequestLast   = new MyHttpRequest(this);
        mHttpRequestClass  = new MyHttpRequest(this);
        mHttpRequestRoom   = new MyHttpRequest(this);
        mProgressDialog    = GlobalCode.newProgressDialog(this);

        // The dialog is shown after the request is sent; onStringFinishLoading or
        // onStringFailWithError hides it again.
        httpRequestStudent(GlobalCode.token, GlobalCode.teacherID);
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each request object is cancelled whether or not it was ever started, and the progress
        // dialog is dismissed last.
        mHttpRequest.requestCancel();
        mHttpRequestLast.requestCancel();
        mHttpRequestClass.requestCancel();
        mHttpRequestRoom.requestCancel();
        mProgressDialog.dismiss();
    }

    @Override
    public void goBack() {
        // Back navigation brings an existing ScheduleAddCourseActivity in the task to the front
        // with REORDER_TO_FRONT, then closes this screen.
        Intent intent = new Intent(this, ScheduleAddCourseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    /**
     * Builds the query from token, teacherId and a fixed classType of 1 and sends it on
     * mHttpRequest; parser handles the reply.
     */
    private void httpRequestStudent(String token, String teacherID) {
        List listParameter = new ArrayList<MyHttpParameters>();
        listParameter.add(new MyHttpParameters("token", token));
        listParameter.add(new MyHttpParameters("teacherId", teacherID));
        listParameter.add(new MyHttpParameters("classType", "1"));

        String url = "https://web.teacher-portal.example/app/teacher/ajax/liststudent?" + MyHttpParameters.parameterstoString(listParameter);
        mHttpRequest.requestString(url);
    }

    /**
     * Asks for the teacher's last schedule entries; parserLast uses the reply to prefill subject,
     * level and room for the tapped student.
     */
    private void httpRequestLast(String token, String teacherID) {
        List listParameter = new ArrayList<MyHttpParameters>();
        listParameter.add(new MyHttpParameters("token", token));
        listParameter.add(new MyHttpParameters("teacherId", teacherID));

        String url = "https://web.teacher-portal.example/app/teacher/classtimeschedule/ajax/listlastinfo?" + MyHttpParameters.parameterstoString(listParameter);
        mHttpRequestLast.requestString(url);
    }

    /**
     * Requests the courses of one student; the reply is handled by parserClass.
     */
    private void httpRequestClass(String token, String teacherID, String studentId) {
        List listParameter = new ArrayList<MyHttpParameters>();
        listParameter.add(new MyHttpParameters("token", token));
        listParameter.add(new MyHttpParameters("teacherId", teacherID));
        listParameter.add(new MyHttpParameters("studentId", studentId));

        String url = "https://web.teacher-portal.example/app/teacher/ajax/listsinglecourse?" + MyHttpParameters.parameterstoString(listParameter);
        mHttpRequestClass.requestString(url);
    }

    /**
     * Requests the active classrooms for one subject; parserClassRoom uses them only to turn
     * transferAdd.roomId into a room name.
     */
    private void httpRequestRoom(String token, String teacherID, String subjectID) {
        List listParameter = new ArrayList<MyHttpParameters>();
        listParameter.add(new MyHttpParameters("token", token));
        listParameter.add(new MyHttpParameters("teacherId", teacherID));
        listParameter.add(new MyHttpParameters("subjectId", subjectID));

        String url = "https://web.teacher-portal.example/app/teacher/classroom/ajax/listactive?" + MyHttpParameters.parameterstoString(listParameter);
        mHttpRequestRoom.requestString(url);
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest request, String string) {
        // The dialog is hidden before dispatch; any parser that sends the next request shows it
        // again.
        mProgressDialog.cancel();
        mProgressDialog.hide();

        // Replies are routed by which request object finished, so each endpoint must keep its own
        // MyHttpRequest.
        if (request.equals(mHttpRequest)) {//所有的学员
            parser(string);
        }
        else if (request.equals(mHttpRequestLast)) {//最后一节课
            parserLast(string);
        }
        else if (request.equals(mHttpRequestClass)) {//浏览学员课程
            parserClass(string);
        }
        else if (request.equals(mHttpRequestRoom)) {//教室
            parserClassRoom(string);
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest request) {
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    /**
     * Expects data[0].data to be an array of student objects. A null result from mJsonParser.error
     * leaves the screen unchanged.
     */
    private void parser(String string) {
        try {
            JSONObject jsonObject = mJsonParser.error(string);
            if (jsonObject == null)
                return ;

            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // If the top-level data array is empty, no adapter is set and the no-data image keeps
            // its current state.
            if (jsonArray.length() > 0) {

                JSONObject result = jsonArray.getJSONObject(0);

                //parser students
                List arrStudent = new ArrayList<Map<String, String>>();

                JSONArray jArr = result.getJSONArray("data");
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject jObj = jArr.getJSONObject(i);

                    Map<String, String> map = new HashMap<>();
                    // Every field is copied as a string, so a numeric ID such as 42 becomes "42";
                    // onItemClick later parses studentId back to an int.
                    Iterator<String> iterator = jObj.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = jObj.getString(key);
                        map.put(key, value);
                    }
                    arrStudent.add(map);
                }

                //keep only the selected students, in the selection order
                List selectStudent = new ArrayList<Map<String, String>>();
                // The outer loop over the selection keeps its order, and the break takes the first
                // server student with a matching ID. IDs not in the server list are dropped.
                // Example: selection ["7","3"] against server students 3, 5, 7 gives rows 7 then
                // 3.
                for (String o : (List<String>) mOptionStudentArr) {
                    for (Object student : arrStudent) {
                        String sId = (String) ((Map) student).get("studentId");
                        if (o.equals(sId)) {
                            selectStudent.add(student);
                            break;
                        }
                    }
                }

                // onItemClick indexes mAdapter.mData by the clicked position, so it must be this
                // same filtered list.
                mAdapter = new MyAdapter(this, selectStudent);
                mListView.setAdapter(mAdapter);

                //空数据
                if (mAdapter.mData.size() > 0)
                    mImageView_nodata.setVisibility(View.INVISIBLE);
                else
                    mImageView_nodata.setVisibility(View.VISIBLE);
            }
       }
       catch (JSONException e) {
           e.printStackTrace();
        }

    }

    /**
     * Unlike the other parsers, here data[0] is itself the array of last-record objects.
     */
    private void parserLast(String string) {
        // Reset on every call so that a record found for a previously tapped student cannot carry
        // over.
        mIsHasLastRecord = false;

        try {
            JSONObject jsonObject = mJsonParser.error(string);
            if (jsonObject != null) {

                JSONArray arrData = jsonObject.getJSONArray("data");
                JSONArray arrLast = arrData.length() > 0 ? arrData.getJSONArray(0) : new JSONArray();
                for (int i = 0; i < arrLast.length(); i++) {
                    JSONObject jObj = arrLast.getJSONObject(i);
                    // Entries without a studentId are skipped before getInt, which would otherwise
                    // throw and abort the whole parse.
                    if (jObj.isNull("studentId"))
                        continue;

                    int itemStudentID = jObj.getInt("studentId");
                    if (transferAdd.studentId == itemStudentID) {
                        transferAdd.subjectId = jObj.getInt("subjectId");
                        transferAdd.subjectLevelId = jObj.getInt("subjectLevelId");
                        // A missing classRoomId gives -1 and the label "不限制"; otherwise roomName
                        // stays null until parserClassRoom resolves it.
                        transferAdd.roomId = GlobalCode.jsonGetInt(jObj, "classRoomId", -1);
                        if (transferAdd.roomId == -1)
                            transferAdd.roomName = "不限制";

                        mIsHasLastRecord = true;
                        break;
                    }
                }


                // The course request is sent whether or not a last record was found. Only a null
                // parse result or a JSONException stops the chain here.
                httpRequestClass(GlobalCode.token, GlobalCode.teacherID, "" + transferAdd.studentId);
                mProgressDialog.setMessage("加载中...");
                mProgressDialog.show();
            }
        }
        catch (JSONException e) {
            GlobalCode.print("JSONException:" + e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Expects data[0].data to list the student's courses, each with a studentList that names the
     * attendees and whether each is an assistant.
     */
    private void parserClass(String string) {
        try {
            JSONObject jsonObject = mJsonParser.error(string);
            if (jsonObject == null)
                return ;

            JSONArray arrData = jsonObject.getJSONArray("data");
            if (arrData.length() > 0) {
                JSONObject data = arrData.getJSONObject(0);

                JSONArray arrClass = data.getJSONArray("data");
                if (arrClass.length() > 0) {
                    // Becomes true only when a last record exists and a matching course is found;
                    // only then is the classroom lookup needed.
                    boolean bHasClass = false;

                    for (int i = 0; i < arrClass.length(); i++) {
                        JSONObject objClass = arrClass.getJSONObject(i);

                        //check assistant
                        int isAssistant = 0;
                        // isAssistant stays 0 when the student is missing from this course's
                        // studentList, so such a course is treated as a regular one.
                        JSONArray arrStudent = objClass.getJSONArray("studentList");
                        for (int j = 0; j < arrStudent.length(); j++) {
                            JSONObject objStu = arrStudent.getJSONObject(j);
                            // IDs arrive as strings and go through Integer.parseInt. A non-numeric
                            // value throws NumberFormatException, which the JSONException handler
                            // does not catch.
                            int studentId = Integer.parseInt(objStu.getString("studentId"));
                            if (transferAdd.studentId == studentId) {//找到学生信息
                                isAssistant = Integer.parseInt(objStu.getString("isAssistant"));
                                break;
                            }
                        }

                        //跳过助教
                        if (isAssistant != 0)
                            continue;



                        //有最后一次记录



                        if (mIsHasLastRecord) {
                            // With a last record, only a course with the same subject and level is
                            // used; any other course is skipped and the loop goes on.
                            int subjectId      = Integer.parseInt(objClass.getString("subjectId"));
                            int subjectLevelId = Integer.parseInt(objClass.getString("subjectLevelId"));
                            if (subjectId != transferAdd.subjectId || subjectLevelId != transferAdd.subjectLevelId)
                                continue;

                            transferAdd.subjectMinutes = Integer.parseInt(objClass.getString("subjectHour"));  //上课时间改为一次课的时间
                            transferAdd.studentClassId = Integer.parseInt(objClass.getString("studentClassId"));

                            transferAdd.subjectName    = objClass.getString("subjectName");
                            transferAdd.subjectLevelName = objClass.getString("subjectLevelName");

                            transferAdd.isSubstitute   = Integer.parseInt(objClass.getString("isSubstitute"));   //是否替课 1 yes; 0 no
                            // For a substitute course (isSubstitute 1) the logged-in teacher
                            // becomes the main teacher; otherwise the course's own teacherId is
                            // used.
                            if (transferAdd.isSubstitute == 0)
                                transferAdd.mainTeacher = Integer.parseInt(objClass.getString("teacherId"));                      //主教
                            else
                                transferAdd.mainTeacher = Integer.parseInt(GlobalCode.teacherID); //主教

                            //assistantTeacher
                            transferAdd.assistantTeacherIds = new ArrayList<>();    //助教老师
                            String assistantTeacherIdsText = objClass.getString("assistantTeacherIds");
                            // Strips the first and last characters and keeps the IDs as strings.
                            // "[]" leaves an empty string, so no assistant is added; "[7]" gives
                            // the single ID "7".
                            if (assistantTeacherIdsText != null) {
                                //"[373,385,360]" => "373,385,360"
                                assistantTeacherIdsText = assistantTeacherIdsText.substring(1, assistantTeacherIdsText.length()-1);
                                if (!assistantTeacherIdsText.equals("")) {
                                    String[] assistantTeacher = assistantTeacherIdsText.split(",");
                                    for (int j = 0; j < assistantTeacher.length; j++)
                                        transferAdd.assistantTeacherIds.add(assistantTeacher[j]);
                                }
                            }

                            // The break keeps the first matching course and ignores later ones;
                            // the room chosen by parserLast is kept.
                            bHasClass = true;
                            break;
                        }
                        else {
                            // Without a last record, the first course in which the student is not
                            // an assistant is taken as it is, including its subject and level.
                            transferAdd.subjectId      = Integer.parseInt(objClass.getString("subjectId"));
                            transferAdd.subjectLevelId = Integer.parseInt(objClass.getString("subjectLevelId"));

                            transferAdd.subjectMinutes = Integer.parseInt(objClass.getString("subjectHour"));  //上课时间改为一次课的时间
                            transferAdd.studentClassId = Integer.parseInt(objClass.getString("studentClassId"));

                            transferAdd.subjectName    = objClass.getString("subjectName");
                            transferAdd.subjectLevelName = objClass.getString("subjectLevelName");

                            transferAdd.isSubstitute   = Integer.parseInt(objClass.getString("isSubstitute"));   //是否替课 1 yes; 0 no
                            if (transferAdd.isSubstitute == 0)
                                transferAdd.mainTeacher = Integer.parseInt(objClass.getString("teacherId"));                      //主教
                            else
                                transferAdd.mainTeacher = Integer.parseInt(GlobalCode.teacherID); //主教

                            //assistantTeacher
                            transferAdd.assistantTeacherIds = new ArrayList<>();    //助教老师
                            String assistantTeacherIdsText = objClass.getString("assistantTeacherIds");
                            if (assistantTeacherIdsText != null) {
                                //"[373,385,360]" => "373,385,360"
                                assistantTeacherIdsText = assistantTeacherIdsText.substring(1, assistantTeacherIdsText.length()-1);
                                if (!assistantTeacherIdsText.equals("")) {
                                    String[] assistantTeacher = assistantTeacherIdsText.split(",");
                                    for (int j = 0; j < assistantTeacher.length; j++)
                                        transferAdd.assistantTeacherIds.add(assistantTeacher[j]);
                                }
                            }

                            //no room restriction, so no room lookup is needed
                            transferAdd.roomId = -1;
                            transferAdd.roomName = "不限制";

                            // The loop stops at the first usable course. bHasClass stays false, so
                            // no room request follows.
                            break;
                        }

                    }

                    // Example: with a last record naming classRoomId 12 and a matching course, the
                    // subject's room list is fetched to fill roomName. Without a last record, or
                    // with no matching course, the add screen opens at once with whatever
                    // transferAdd holds.
                    if (bHasClass) {
                        httpRequestRoom(GlobalCode.token, GlobalCode.teacherID, "" + transferAdd.subjectId);
                        mProgressDialog.setMessage("加载中...");
                        mProgressDialog.show();
                    }
                    else {
                        gotoAdd();
                    }
                }
                else {
                    // An empty course list also opens the add screen, carrying the defaults from
                    // onItemClick plus anything parserLast prefilled.
                    gotoAdd();
                }

            }
       }
       catch (JSONException e) {
                e.printStackTrace();
        }
    }

    /**
     * Only resolves a name for transferAdd.roomId; the room ID itself is never changed here.
     */
    private void parserClassRoom(String string) {
        try {
            JSONObject jsonObject = mJsonParser.error(string);
            if (jsonObject == null)
                return ;

            JSONArray arrData = jsonObject.getJSONArray("data");
            if (arrData.length() > 0) {
                JSONObject data = arrData.getJSONObject(0);

                JSONArray arrRoom = data.getJSONArray("data");  //classroom
                if (arrRoom.length() > 0) {
                    for (int i = 0; i < arrRoom.length(); i++) {
                        JSONObject room = arrRoom.getJSONObject(i);
                        // If no room matches, roomName keeps its earlier value: null, or "不限制"
                        // when parserLast found no classroom.
                        int roomId = Integer.parseInt(room.getString("id"));

                        if (roomId == transferAdd.roomId) {
                            String roomName = room.getString("roomName");
                            transferAdd.roomName = roomName;
                            break;
                        }
                    }

                }

                // The add screen opens after the scan even without a match. It does not open when
                // data is empty or parsing fails.
                gotoAdd();
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //点击学员
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the filtered list built in parser, which matches the rows on screen.
        Map map = mAdapter.mData.get(position);

        //student info
        transferAdd.studentId = Integer.parseInt((String) map.get("studentId"));
        transferAdd.studentName = (String) map.get("studentName");
        // Clears everything from an earlier tap so the new student starts from defaults: no
        // subject, room -1, the logged-in teacher as main teacher and no assistants.
        transferAdd.subjectId = 0;
        transferAdd.subjectLevelId = 0;
        transferAdd.studentClassId = 0;
        transferAdd.roomId = -1;
        transferAdd.subjectName = null;
        transferAdd.subjectLevelName = null;
        transferAdd.roomName = null;
        transferAdd.mainTeacher = Integer.parseInt(GlobalCode.teacherID);
        transferAdd.assistantTeacherIds = new ArrayList<>();


        // Starts the chain: last record, then courses, then rooms if needed, then gotoAdd.
        httpRequestLast(GlobalCode.token, GlobalCode.teacherID);
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one gotoAdd uses. A successful add is passed back to this screen's
        // caller and this screen closes; any other result leaves it open for another choice.
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Sends the filled transferAdd as a serializable extra; request code 1 ties the result to
     * onActivityResult.
     */
    private void gotoAdd() {
        Intent intent = new Intent(ScheduleSelectStuActivity.this, ScheduleAddSingleActivity.class);
        intent.putExtra("TransferAdd", transferAdd);
        startActivityForResult(intent, 1);

        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Rows are maps of string fields built in parser; only studentName is shown.
     */
    private class MyAdapter extends BaseAdapter {
        public List<Map> mData;
        private LayoutInflater mInflater;

        public MyAdapter(Context context, List<Map> data){
            this.mData = data;
            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount(){
            return  mData.size();
        }
        public Object getItem(int arg0){
            return mData.get(arg0);
        }

        public long getItemId(int arg0){
            return arg0;
        }

        /**
         * Reuses a recycled row when one is given and only rebinds the name text.
         */
        public View getView(final int position, View view, ViewGroup viewGroup){
            if (view == null){
                view = mInflater.inflate(R.layout.listview_schedule_select_row1, viewGroup, false);
            }

            Map map = mData.get(position);

            TextView name = (TextView)view.findViewById(R.id.textView_name);
            name.setText((String)map.get("studentName"));


            return view;
        }


    }
}
