/*
 * Lets the teacher pick a course for a single lesson being scheduled, or a classroom for single or
 * recurring scheduling, moving or roll call, and hands the choice back to the screen that opened
 * it. onCreate reads the mode and a transfer object from the intent and sends one of two HTTP
 * requests. onStringFinishLoading routes the response to the matching parser, which flattens each
 * JSON record into a string map for MyAdapter. onItemClick copies the tapped map's fields into the
 * same transfer object and brings the caller forward with it; goBack brings the caller forward
 * without changes. The mode is fixed for the life of the activity, and every branch keys off it.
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
import calvivo.com.teacher.tab.home.items.schedule.controller.move.ScheduleMoveClassActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.move.ScheduleMoveSingleActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.rollcall.ScheduleRollCallActivity;
import calvivo.com.teacher.tab.home.items.schedule.model.TransferAdd;
import calvivo.com.teacher.tab.home.items.schedule.model.TransferMove;

public class ScheduleSelectActivity extends MyAppCompatActivity implements AdapterView.OnItemClickListener {
    private ProgressDialog mProgressDialog;
    private MyHttpRequest mHttpRequestClass;
    private MyHttpRequest mHttpRequestRoom;

    private ListView mListView;
    private ImageView mImageView_nodata;

    /**
     * Read once from the "RequestType" extra. The default 0 matches none of the constants below,
     * so no request is sent and no title is set, but the loading dialog is still shown.
     */
    private int mRequestType; //0:null 1:排课选课程 2:排课选教室 ...
    /**
     * The constants are distinct powers of two, but they are only compared with ==, so exactly one
     * mode applies at a time. Only the subject mode loads courses; every other mode loads rooms.
     */
    public static final int kTYPE_SINGLE_ADD_SUBJECT = 1; //单次排课选课程
    public static final int kTYPE_SINGLE_ADD_ROOM    = 2; //单次排课选教室
    public static final int kTYPE_SINGLE_MOVE_ROOM   = 4; //单次调课选教室
    public static final int kTYPE_CLASS_ADD_ROOM     = 8; //周期排课选教室
    public static final int kTYPE_CLASS_MOVE_ROOM    = 16; //周期调课选教室
    public static final int kTYPE_SINGLE_ROLLCALL_ROOM = 32; //单次点名选教室
    public static final int kTYPE_CLASS_ROLLCALL_ROOM  = 64; //周期点名选教室
    
    //排课才需要, 相互传递
    private TransferAdd transferAdd;
    /**
     * Used instead of transferAdd in the move and roll-call modes; each mode sets only one of the
     * two fields.
     */
    private TransferMove transferMove;

    /**
     * Rebuilt by each parser. onItemClick reads the tapped row from its mData by list position,
     * which matches the order the parser built the maps in.
     */
    private MyAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_select);

        mNavigationBarLeft.setVisibility(View.VISIBLE);

        mListView = (ListView)findViewById(R.id.listView);
        mImageView_nodata = (ImageView)findViewById(R.id.imageView_nodata);

        mListView.setOnItemClickListener(this);

        mRequestType = getIntent().getIntExtra("RequestType", 0);

        //请求网络对象
        mHttpRequestClass = new MyHttpRequest(this);
        mHttpRequestRoom = new MyHttpRequest(this);

        //进度对话框
        mProgressDialog = GlobalCode.newProgressDialog(this);

        // Each branch sets the title and bar colour, takes the transfer object and sends the
        // request keyed by an id from that object. Single-lesson modes share one colour and
        // recurring modes another. Courses are keyed by student id; rooms are keyed by subject id.
        if (mRequestType == kTYPE_SINGLE_ADD_SUBJECT) {
            mNavigationBarTitle.setText("选择课程");
            super.setNavigationBarColor(0xff8f7aea);

            transferAdd = (TransferAdd)getIntent().getSerializableExtra("TransferAdd");

            httpRequestClass(GlobalCode.token, GlobalCode.teacherID, "" + transferAdd.studentId);

        } else if (mRequestType == kTYPE_SINGLE_ADD_ROOM) {
            mNavigationBarTitle.setText("选择教室");
            super.setNavigationBarColor(0xff8f7aea);

            transferAdd = (TransferAdd)getIntent().getSerializableExtra("TransferAdd");

            httpRequestRoom(GlobalCode.token, GlobalCode.teacherID, "" + transferAdd.subjectId);

        } else if (mRequestType == kTYPE_SINGLE_MOVE_ROOM) {
            mNavigationBarTitle.setText("选择教室");
            super.setNavigationBarColor(0xff8f7aea);

            transferMove = (TransferMove)getIntent().getSerializableExtra("TransferMove");

            httpRequestRoom(GlobalCode.token, GlobalCode.teacherID, "" + transferMove.subjectId);

        } else if (mRequestType == kTYPE_CLASS_ADD_ROOM) {
            mNavigationBarTitle.setText("选择教室");
            super.setNavigationBarColor(0xff52af00);

            transferAdd = (TransferAdd)getIntent().getSerializableExtra("TransferAdd");

            httpRequestRoom(GlobalCode.token, GlobalCode.teacherID, "" + transferAdd.subjectId);

        } else if (mRequestType == kTYPE_CLASS_MOVE_ROOM) {
            mNavigationBarTitle.setText("选择教室");
            super.setNavigationBarColor(0xff52af00);

            transferMove = (TransferMove)getIntent().getSerializableExtra("TransferMove");

            httpRequestRoom(GlobalCode.token, GlobalCode.teacherID, "" + transferMove.subjectId);

        } else if (mRequestType == kTYPE_SINGLE_ROLLCALL_ROOM) {
            mNavigationBarTitle.setText("选择教室");
            super.setNavigationBarColor(0xff8f7aea);

            transferMove = (TransferMove)getIntent().getSerializableExtra("TransferMove");

            httpRequestRoom(GlobalCode.token, GlobalCode.teacherID, "" + transferMove.subjectId);

        } else if (mRequestType == kTYPE_CLASS_ROLLCALL_ROOM) {
            mNavigationBarTitle.setText("选择教室");
            super.setNavigationBarColor(0xff52af00);

            transferMove = (TransferMove)getIntent().getSerializableExtra("TransferMove");

            httpRequestRoom(GlobalCode.token, GlobalCode.teacherID, "" + transferMove.subjectId);
        }

        // Shown after the request is sent, and closed in either network callback or in onDestroy.
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //取消请求
        mHttpRequestClass.requestCancel();
        mHttpRequestRoom.requestCancel();

        mProgressDialog.dismiss();
    }

    //请求class
    private void httpRequestClass(String token, String teacherId, String studentId) {
        // The three pairs are turned into a query by MyHttpParameters.parameterstoString and
        // appended after the '?' of the course-list URL. The response arrives in
        // onStringFinishLoading.
        List<MyHttpParameters> parametersList = new ArrayList<>();
        parametersList.add(new MyHttpParameters("token", token));
        parametersList.add(new MyHttpParameters("teacherId", teacherId));
        parametersList.add(new MyHttpParameters("studentId", studentId));

        mHttpRequestClass.requestString("https://app-server.example/app/teacher/ajax/listsinglecourse?" + MyHttpParameters.parameterstoString(parametersList));
    }
    //请求教室
    private void httpRequestRoom(String token, String teacherId, String subjectId) {
        // Same shape as httpRequestClass, but keyed by subject id against the active-classroom
        // endpoint, so the rooms offered depend on the subject being scheduled.
        List<MyHttpParameters> parametersList = new ArrayList<>();
        parametersList.add(new MyHttpParameters("token", token));
        parametersList.add(new MyHttpParameters("teacherId", teacherId));
        parametersList.add(new MyHttpParameters("subjectId", subjectId));

        mHttpRequestRoom.requestString("https://app-server.example/app/teacher/classroom/ajax/listactive?" + MyHttpParameters.parameterstoString(parametersList));
    }

    //网络请求完成后的回调
    @Override
    public void onStringFinishLoading(MyHttpRequest request, String resultString) {
        mProgressDialog.cancel();
        mProgressDialog.hide();

        // Both responses come through this one callback, so they are told apart by which request
        // object sent them.
        if (request.equals(mHttpRequestClass)) {
            parserClass(resultString);
            
        } else if (request.equals(mHttpRequestRoom)) {
            parserClassRoom(resultString);
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest request) {
        // On failure only the dialog closes. No adapter is set, so the list stays empty and the
        // no-data image keeps whatever visibility the layout gave it.
        mProgressDialog.cancel();
        mProgressDialog.hide();

    }

    private void parserClass(String resultString) {
        try {
            // A null result from mJsonParser.error is treated as failure, and nothing on screen
            // changes.
            JSONObject jsonObject = mJsonParser.error(resultString);
            if (jsonObject != null) {
                //获取data字典信息
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // The payload is nested: the first element of the outer "data" array holds the
                // real course list under its own "data" key. An empty outer array leaves both the
                // list and the no-data image untouched.
                if (jsonArray.length() > 0) {
                    jsonObject = jsonArray.getJSONObject(0);

                    List<Map> dataList = new ArrayList<>();
                    jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);

                        JSONArray jsonArrayStudent = jsonObject.getJSONArray("studentList");
                        // A course is dropped only when the chosen student appears in its
                        // studentList with a nonzero isAssistant. If the student is absent,
                        // isAssistant stays 0 and the course is kept. Example: with
                        // transferAdd.studentId 7 and studentList [{studentId "7", isAssistant
                        // "1"}], isAssistant becomes 1 and the course is skipped; a list holding
                        // only studentId "8" keeps it.
                        int isAssistant = 0;
                        for (int j = 0; j < jsonArrayStudent.length(); j++) {
                            JSONObject jsonObjectStudent = jsonArrayStudent.getJSONObject(j);
                            int studentId = Integer.parseInt(jsonObjectStudent.getString("studentId"));

                            // transferAdd is set here, because this parser runs only for responses
                            // to mHttpRequestClass, and that request is only sent in the subject
                            // mode.
                            if (transferAdd.studentId == studentId) {
                                isAssistant = Integer.parseInt(jsonObjectStudent.getString("isAssistant"));
                                break;
                            }
                        }

                        if (isAssistant == 0) {
                            Map<String, String> map = new HashMap<>();
                            // Every key is copied as a string, so nested values such as
                            // studentList become their JSON text. onItemClick later parses numbers
                            // back out with Integer.parseInt.
                            for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                                String key = iterator.next();
                                String value = jsonObject.getString(key);
                                map.put(key, value);
                            }
                            dataList.add(map);
                        }
                    }

                    mAdapter = new MyAdapter(this, dataList);
                    mListView.setAdapter(mAdapter);

                    // If filtering removed every course, the no-data image is shown instead of a
                    // blank list.
                    if (mAdapter.mData.size() > 0) {
                        mImageView_nodata.setVisibility(View.INVISIBLE);
                    } else {
                        mImageView_nodata.setVisibility(View.VISIBLE);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parserClassRoom(String resultString) {
        try {
            JSONObject jsonObject = mJsonParser.error(resultString);
            if (jsonObject != null) {
                //获取data字典信息
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length() > 0) {
                    jsonObject = jsonArray.getJSONObject(0);

                    List<Map> dataList = new ArrayList<>();

                    //不限制一项
                    Map<String, String> map = new HashMap<>();
                    // This "no restriction" row with id "-1" is always first, so picking it sends
                    // roomId -1 back to the caller. It also means the list is never empty once the
                    // outer array has an element, so the no-data image is hidden in that case.
                    map.put("id", "-1");
                    map.put("roomName", "不限制");
                    map.put("position", "");
                    dataList.add(map);

                    //room list
                    jsonArray = jsonObject.getJSONArray("data");
                    // Room records are copied key by key like courses. getView and onItemClick
                    // read "id", "roomName" and "position" from these maps.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);

                        map = new HashMap<>();
                        for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                            String key = iterator.next();
                            String value = jsonObject.getString(key);
                            map.put(key, value);
                        }
                        dataList.add(map);
                    }

                    mAdapter = new ScheduleSelectActivity.MyAdapter(this, dataList);
                    mListView.setAdapter(mAdapter);

                    if (mAdapter.mData.size() > 0) {
                        mImageView_nodata.setVisibility(View.INVISIBLE);
                    } else {
                        mImageView_nodata.setVisibility(View.VISIBLE);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void goBack() {
        super.goBack();

        // Chooses the caller for the mode. Both single-add modes go to ScheduleAddSingleActivity,
        // and both roll-call modes go to ScheduleRollCallActivity.
        Intent intent = null;

        if (mRequestType == kTYPE_SINGLE_ADD_SUBJECT) {
            intent = new Intent(this, ScheduleAddSingleActivity.class);
            
        } else if (mRequestType == kTYPE_SINGLE_ADD_ROOM) {
            intent = new Intent(this, ScheduleAddSingleActivity.class);

        } else if (mRequestType == kTYPE_SINGLE_MOVE_ROOM) {
            intent = new Intent(this, ScheduleMoveSingleActivity.class);

        } else if (mRequestType == kTYPE_CLASS_ADD_ROOM) {
            intent = new Intent(this, ScheduleAddClassActivity.class);

        } else if (mRequestType == kTYPE_CLASS_MOVE_ROOM) {
            intent = new Intent(this, ScheduleMoveClassActivity.class);

        } else if (mRequestType == kTYPE_SINGLE_ROLLCALL_ROOM) {
            intent = new Intent(this, ScheduleRollCallActivity.class);
            
        } else if (mRequestType == kTYPE_CLASS_ROLLCALL_ROOM) {
            intent = new Intent(this, ScheduleRollCallActivity.class);
        }
        
        // Leaving is reported as RESULT_CANCELED, and no transfer object is attached, so the
        // caller comes forward with its own state unchanged.
        setResult(RESULT_CANCELED);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); //已存在的Activity移到栈顶, 不重新创建
        startActivity(intent);
        finish();
    }

    /**
     * Shows the list of string maps. Its row layout and fields depend on the enclosing activity's
     * mode.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        /**
         * Public so the activity can read the tapped map and count rows. An index in this list
         * equals the list view position.
         */
        public List<Map> mData;

        public MyAdapter(Context context, List<Map> listData) {
            mData = listData;
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mData.size();
        }

        public Object getItem(int position) {
            return mData.get(position);
        }

        public long getItemId(int position) {
            // The row id is just the position; ids from the JSON are not used here.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view can be reused directly, because the mode, and with it the row
            // layout, never changes while the adapter is alive.
            if(convertView == null){
                if (mRequestType == kTYPE_SINGLE_ADD_SUBJECT) {
                    convertView = mInflater.inflate(R.layout.listview_schedule_select_row1, parent, false);

                } else {
                    convertView = mInflater.inflate(R.layout.listview_schedule_select_row2, parent, false);
                }
            }

            Map<String, String> map = mData.get(position);

            // Course rows read "subjectName(subjectLevelName)"; for example, subject "Piano" at
            // level "Grade 2" shows "Piano(Grade 2)".
            if (mRequestType == kTYPE_SINGLE_ADD_SUBJECT) {
                String subjectName = map.get("subjectName");
                String subjectLevelName = map.get("subjectLevelName");

                TextView textType = (TextView) convertView.findViewById(R.id.textView_name);
                textType.setText(subjectName + "(" + subjectLevelName + ")");
                
            } else if (mRequestType == kTYPE_SINGLE_ADD_ROOM) {
                // Room rows look the same in every room mode: the room name, plus the position, or
                // "--" when it is missing or empty. That includes the "no restriction" row, whose
                // position is "".
                TextView tv_room = (TextView)convertView.findViewById(R.id.tv_room);
                TextView tv_position = (TextView)convertView.findViewById(R.id.tv_position);

                tv_room.setText(map.get("roomName"));

                if (map.get("position") == null || map.get("position").equals("")) {
                    tv_position.setText("--");
                } else {
                    tv_position.setText(map.get("position"));
                }

            } else if (mRequestType == kTYPE_SINGLE_MOVE_ROOM) {
                TextView tv_room = (TextView)convertView.findViewById(R.id.tv_room);
                TextView tv_position = (TextView)convertView.findViewById(R.id.tv_position);

                tv_room.setText(map.get("roomName"));

                if (map.get("position") == null || map.get("position").equals("")) {
                    tv_position.setText("--");
                } else {
                    tv_position.setText(map.get("position"));
                }
                
            } else if (mRequestType == kTYPE_CLASS_ADD_ROOM) {
                TextView tv_room = (TextView)convertView.findViewById(R.id.tv_room);
                TextView tv_position = (TextView)convertView.findViewById(R.id.tv_position);

                tv_room.setText(map.get("roomName"));

                if (map.get("position") == null || map.get("position").equals("")) {
                    tv_position.setText("--");
                } else {
                    tv_position.setText(map.get("position"));
                }

            } else if (mRequestType == kTYPE_CLASS_MOVE_ROOM) {
                TextView tv_room = (TextView)convertView.findViewById(R.id.tv_room);
                TextView tv_position = (TextView)convertView.findViewById(R.id.tv_position);

                tv_room.setText(map.get("roomName"));

                if (map.get("position") == null || map.get("position").equals("")) {
                    tv_position.setText("--");
                } else {
                    tv_position.setText(map.get("position"));
                }

            } else if (mRequestType == kTYPE_SINGLE_ROLLCALL_ROOM) {
                TextView tv_room = (TextView)convertView.findViewById(R.id.tv_room);
                TextView tv_position = (TextView)convertView.findViewById(R.id.tv_position);

                tv_room.setText(map.get("roomName"));

                if (map.get("position") == null || map.get("position").equals("")) {
                    tv_position.setText("--");
                } else {
                    tv_position.setText(map.get("position"));
                }

            } else if (mRequestType == kTYPE_CLASS_ROLLCALL_ROOM) {
                TextView tv_room = (TextView)convertView.findViewById(R.id.tv_room);
                TextView tv_position = (TextView)convertView.findViewById(R.id.tv_position);

                tv_room.setText(map.get("roomName"));

                if (map.get("position") == null || map.get("position").equals("")) {
                    tv_position.setText("--");
                } else {
                    tv_position.setText(map.get("position"));
                }
            }


            return convertView;
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;

        if (mRequestType == kTYPE_SINGLE_ADD_SUBJECT) {
            intent = new Intent(this, ScheduleAddSingleActivity.class);

            Map<String, ?> item = mAdapter.mData.get(position);

            // Values come from parserClass as strings, so each id is parsed back to an int.
            // subjectHour is stored into subjectMinutes.
            transferAdd.subjectId = Integer.parseInt((String)item.get("subjectId"));
            transferAdd.subjectLevelId = Integer.parseInt((String)item.get("subjectLevelId"));
            transferAdd.subjectMinutes = Integer.parseInt((String)item.get("subjectHour"));
            transferAdd.studentClassId = Integer.parseInt((String)item.get("studentClassId"));
            transferAdd.subjectName = (String)item.get("subjectName");
            transferAdd.subjectLevelName = (String)item.get("subjectLevelName");
            
            // With isSubstitute 0, the course's own teacherId becomes the main teacher; any other
            // value makes the logged-in teacher the main one.
            transferAdd.isSubstitute = Integer.parseInt((String)item.get("isSubstitute"));
            if (transferAdd.isSubstitute == 0) {
                transferAdd.mainTeacher = Integer.parseInt((String)item.get("teacherId"));
                
            } else {
                transferAdd.mainTeacher = Integer.parseInt(GlobalCode.teacherID);
            }
            
            // Replaced with a new list, so assistants from an earlier pick are not carried into
            // this one; a missing key leaves it empty.
            transferAdd.assistantTeacherIds = new ArrayList<>();
            String assistantTeacherIds = (String)item.get("assistantTeacherIds");
            if (assistantTeacherIds != null) {
                //去掉首尾的括号后按逗号拆分
                String temp = assistantTeacherIds.substring(1, assistantTeacherIds.length()-1);
                if (!temp.equals("")) {
                    String [] tempArr = temp.split(",");
                    for (int i = 0; i < tempArr.length; i++) {
                        transferAdd.assistantTeacherIds.add(tempArr[i]);
                    }
                }
            }
            intent.putExtra("TransferAdd", transferAdd);
            
        } else if (mRequestType == kTYPE_SINGLE_ADD_ROOM) {
            intent = new Intent(this, ScheduleAddSingleActivity.class);
            
            Map<String, ?> item = mAdapter.mData.get(position);

            // The "no restriction" row parses to roomId -1.
            transferAdd.roomId = Integer.parseInt((String)item.get("id"));
            transferAdd.roomName = (String) item.get("roomName");

            intent.putExtra("TransferAdd", transferAdd);
            
        } else if (mRequestType == kTYPE_SINGLE_MOVE_ROOM) {
            intent = new Intent(this, ScheduleMoveSingleActivity.class);

            Map<String, ?> item = mAdapter.mData.get(position);

            transferMove.roomId = Integer.parseInt((String)item.get("id"));
            transferMove.roomName = (String) item.get("roomName");

            intent.putExtra("TransferMove", transferMove);
            
        } else if (mRequestType == kTYPE_CLASS_ADD_ROOM) {
            intent = new Intent(this, ScheduleAddClassActivity.class);
            
            Map<String, ?> item = mAdapter.mData.get(position);

            transferAdd.roomId = Integer.parseInt((String)item.get("id"));
            transferAdd.roomName = (String) item.get("roomName");

            intent.putExtra("TransferAdd", transferAdd);
            
        } else if (mRequestType == kTYPE_CLASS_MOVE_ROOM) {
            intent = new Intent(this, ScheduleMoveClassActivity.class);

            Map<String, ?> item = mAdapter.mData.get(position);

            transferMove.roomId = Integer.parseInt((String)item.get("id"));
            transferMove.roomName = (String) item.get("roomName");

            intent.putExtra("TransferMove", transferMove);
            
        } else if (mRequestType == kTYPE_SINGLE_ROLLCALL_ROOM) {
            intent = new Intent(this, ScheduleRollCallActivity.class);

            Map<String, ?> item = mAdapter.mData.get(position);

            transferMove.roomId = Integer.parseInt((String)item.get("id"));
            transferMove.roomName = (String) item.get("roomName");

            intent.putExtra("TransferMove", transferMove);

        } else if (mRequestType == kTYPE_CLASS_ROLLCALL_ROOM) {
            intent = new Intent(this, ScheduleRollCallActivity.class);

            Map<String, ?> item = mAdapter.mData.get(position);

            transferMove.roomId = Integer.parseInt((String)item.get("id"));
            transferMove.roomName = (String) item.get("roomName");

            intent.putExtra("TransferMove", transferMove);
        }

        // The updated transfer object goes out both as the result and as the intent that brings
        // the existing caller forward. finish then removes this picker from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        setResult(RESULT_OK, intent);
        startActivity(intent);
        finish();
    }
}
