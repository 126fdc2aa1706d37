/*
 * Shows one student's details screen from two chained requests. Creation sends the student-info
 * request, and only when that response parses with at least one record is the course request sent.
 * Both responses arrive in onStringFinishLoading, which routes them by comparing the calling
 * client with the two request objects. The name and phone kept from the first response are used in
 * the list cells built from the second, and later by the message and call buttons. Calling first
 * checks the permission; if the permission has to be requested, onRequestPermissionsResult opens
 * the call dialog instead.
 */
package calvivo.com.teacher.tab.home.items.mystudents.controller.content;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpCallback;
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
import calvivo.com.teacher.tab.home.items.mystudents.controller.segmented.MyStudentsSegmentedActivity;
import calvivo.com.teacher.tab.home.items.mystudents.model.content.ContentCell;
import calvivo.com.teacher.tab.home.items.mystudents.view.content.MyStudentsAdapter;

public class MyStudentsContentActivity extends MyAppCompatActivity implements View.OnClickListener, MyHttpCallback {

    private String mStudentId;
    /**
     * Two separate request objects exist so a response can be routed by object identity alone,
     * since both requests carry the same parameters.
     */
    private MyHttpRequest mHttpRequestInfo;
    private MyHttpRequest mHttpRequestSubject;
    private ProgressDialog mProgressDialog;
    /**
     * Filled only by parserInfo, so it stays null until a student-info record has been received.
     */
    private String mStudentPhone;
    private String mStudentName;
    private MyStudentsAdapter mAdapter;

    private ListView mListView;
    private ImageView mImageView_nodata;
    public ImageButton mBtnMessage;
    public ImageButton mBtnCall;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the CALL_PHONE request.
     */
    private final int kMY_PERMISSIONS_REQUEST_CALL_PHONE = 273;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mystudents_content);
        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);
        mNavigationBarTitle.setText("学员详情");
        mEnableHideKeyboard = false;

        Intent intent = getIntent();
        // The extra may be absent, in which case null is passed as studentId in both requests.
        mStudentId = intent.getStringExtra("studentId");

        //ListView
        mListView = (ListView)findViewById(R.id.listView);
        // A 16dp blank header gives spacing above the first row; it is added before any adapter is
        // set, which older ListView versions require for header views.
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, GlobalCode.dpToPx(this,16));
        View view = new View(this);
        view.setLayoutParams(param);
        mListView.addHeaderView(view);
        mImageView_nodata = (ImageView)findViewById(R.id.imageView_nodata);

        mHttpRequestInfo = new MyHttpRequest(this);
        mHttpRequestSubject = new MyHttpRequest(this);
        mProgressDialog = GlobalCode.newProgressDialog(this);
        //请求数据
        httpRequestInfo(GlobalCode.token, mStudentId, GlobalCode.teacherID);
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the activity's window.
        mProgressDialog.dismiss();
    }

    @Override
    public void goBack() {
        // REORDER_TO_FRONT brings an existing instance of the segmented screen forward instead of
        // stacking a new one, and finish removes this screen.
        Intent intent = new Intent(this, MyStudentsSegmentedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }


    //MyHttpRequest
    //请求a、学员信息
    private void httpRequestInfo(String token, String studentId, String teacherId) {
        List<MyHttpParameters> parameters = new ArrayList<MyHttpParameters>();
        parameters.add(new MyHttpParameters("token", token));
        parameters.add(new MyHttpParameters("studentId", studentId));
        parameters.add(new MyHttpParameters("teacherId", teacherId));
        String url = "https://web.teacher-app.example/app/teacher/ajax/getstudentinfo?";
        // Parameters are joined in the order token, studentId, teacherId and appended after the
        // '?' in the URL.
        mHttpRequestInfo.requestString(url + MyHttpParameters.parameterstoString(parameters));
    }
    //请求b、课程信息
    private void httpRequestSubject(String token, String studentId, String teacherId) {
        List<MyHttpParameters> parameters = new ArrayList<MyHttpParameters>();
        parameters.add(new MyHttpParameters("token", token));
        parameters.add(new MyHttpParameters("studentId", studentId));
        parameters.add(new MyHttpParameters("teacherId", teacherId));
        String url = "https://web.teacher-app.example/app/teacher/ajax/getstudentsubject?";
        mHttpRequestSubject.requestString(url + MyHttpParameters.parameterstoString(parameters));
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest client, String response) {
        // The dialog is closed before parsing because parserInfo may show it again for the second
        // request.
        mProgressDialog.cancel();
        mProgressDialog.hide();
        if (client == mHttpRequestInfo) {
            parserInfo(response);
        } else if (client == mHttpRequestSubject) {
            parserSubject(response);
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest client) {
        // On failure only the dialog closes; nothing is retried, so the list stays without an
        // adapter.
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }


    //解析数据：学员信息
    private void parserInfo(String response) {
        try {
            // When mJsonParser.error yields null, nothing is parsed and no further request is
            // made.
            JSONObject jsonObject = mJsonParser.error(response);
            if (jsonObject != null){
                // A missing "data" key throws JSONException, which is printed and leaves the
                // screen unchanged; only the first record is read.
                JSONArray arr = jsonObject.getJSONArray("data");
                if (arr.length() > 0){
                    JSONObject json = arr.getJSONObject(0);
                    mStudentName = json.getString("name");
                    mStudentPhone = json.getString("mobilePhone");
                    //请求b、课程信息
                    httpRequestSubject(GlobalCode.token, mStudentId, GlobalCode.teacherID);
                    mProgressDialog.setMessage("加载中...");
                    mProgressDialog.show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //解析数据：课程信息
    private void parserSubject(String response) {
        try {
            JSONObject jsonObject = mJsonParser.error(response);
            if (jsonObject != null){
                JSONArray arr = jsonObject.getJSONArray("data");
                if (arr.length() > 0){
                    JSONObject json = arr.getJSONObject(0);
                    //课程信息
                    List<Map<String, String>> subjectList = new ArrayList<Map<String,String>>();
                    // The course array is nested: the response's data[0] has its own "data" array.
                    JSONArray subjectArray = json.getJSONArray("data");
                    for (int i=0; i<subjectArray.length(); i++) {
                        JSONObject item = subjectArray.getJSONObject(i);
                        Map<String, String> subject = new HashMap<String, String>();
                        Iterator<String> iterator = item.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            // getString turns every value into text, so numeric fields arrive as
                            // strings and are parsed back with parseInt below.
                            String value = item.getString(key);
                            subject.put(key, value);
                        }
                        subjectList.add(subject);
                    }

                    //列表卡片
                    List<ContentCell> arrData = new ArrayList<>();
                    arrData.add(new ContentCell(this.mStudentName, ContentCell.typeName));
                    arrData.add(new ContentCell(ContentCell.typeTitle));
                    for (int i=0; i<subjectList.size(); i++) {
                        Map<String, String> subject = subjectList.get(i);
                        // A missing or non-numeric classType or isStop throws
                        // NumberFormatException, which the JSONException handler does not catch.
                        int classType = Integer.parseInt(subject.get("classType"));
                        int isStop = Integer.parseInt(subject.get("isStop"));
                        String titleStr = "", leftLessonCountStr = "";
                        // classType 0 shows only the class name; any other value shows subject and
                        // level, e.g. "Piano(Grade 2)".
                        if (classType == 0) {
                            titleStr = String.format("%s", subject.get("className"));
                        } else {
                            titleStr = String.format("%s(%s)", subject.get("subjectName"), subject.get("subjectLevelName"));
                        }
                        // Only isStop 1 marks the course as stopped, e.g. leftLessonCount "5"
                        // becomes "5节(停课)"; any other value gives "5节".
                        if (isStop == 1) {
                            leftLessonCountStr = String.format("%s节(停课)", subject.get("leftLessonCount"));
                        } else {
                            leftLessonCountStr = String.format("%s节", subject.get("leftLessonCount"));
                        }
                        // Every course except the last gets typeCourse1 and the last gets
                        // typeCourse2, so a single course is shown only as typeCourse2.
                        if (i < subjectList.size()-1) {
                            arrData.add(new ContentCell(titleStr, leftLessonCountStr, ContentCell.typeCourse1));
                        } else {
                            arrData.add(new ContentCell(titleStr, leftLessonCountStr, ContentCell.typeCourse2));
                        }
                    }
                    arrData.add(new ContentCell(this.mStudentPhone, ContentCell.typePhone));
                    arrData.add(new ContentCell(ContentCell.typeButton));
                    mAdapter = new MyStudentsAdapter(this, arrData);
                    mListView.setAdapter(mAdapter);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //事件：拨打电话、发送消息
    @Override
    public void onClick(View v) {
        // Views are matched against the two button fields; a click from any other view does
        // nothing.
        if (v.equals(mBtnMessage)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("发送信息？");
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", mStudentPhone, null));
                        startActivity(intent);
                    } catch (Exception e) {
                        GlobalCode.print(e.toString());
                    }
                }
            });
            // Not cancelable, and the key listener consumes Back and Search, so only the two
            // buttons close the dialog.
            builder.setCancelable(false);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH){
                        return true;
                    }
                    return false;
                }
            });
            builder.show();

        } else if (v.equals(mBtnCall)) {
            // Below API 23, or when the permission is already granted, the dialog opens at once;
            // otherwise the request is made and the dialog waits for onRequestPermissionsResult.
            if (isPermissionOpen(Manifest.permission.CALL_PHONE, kMY_PERMISSIONS_REQUEST_CALL_PHONE)) {
                alertCall(mStudentPhone);
            }
        }
    }

    /**
     * Returns true below API 23, where permissions are granted at install time; on a denial it
     * starts the request and returns false.
     */
    public boolean isPermissionOpen(String permission, int requestCode) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionState = ContextCompat.checkSelfPermission(this, permission);
            if (permissionState == PackageManager.PERMISSION_DENIED) {
                result = false;
                //Android6.0版本以上
                requestPermissions(new String[]{permission}, requestCode);
            }
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case kMY_PERMISSIONS_REQUEST_CALL_PHONE: {
                // Only a grant opens the call dialog; a denial or an empty result array does
                // nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    //获得权限
                    alertCall(mStudentPhone);
                }
            }
            break;
        }
    }

    private void alertCall(final String phone) {
        // A null or empty phone, for example before the info response arrived, shows no dialog.
        if (phone == null || phone.equals("")) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(phone);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // ACTION_CALL dials without further confirmation and needs CALL_PHONE; any
                    // exception from startActivity is logged.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                    startActivity(intent);
                } catch (Exception e) {
                    GlobalCode.print(e.toString());
                }
            }
        });
        // Back and Search are consumed here as in the message dialog, so only the buttons close
        // it.
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });
        builder.show();

    }


}
