/*
 * Runs the login sequence as three chained HTTP requests: login, then an update check, then a
 * fetch of the teacher's bound schools. Each reply returns through onStringFinishLoading, which
 * picks its parser by comparing the request object. A successful login starts the update check.
 * The update reply either shows an update dialog or goes straight to the school list, and the
 * optional dialog's cancel path also reaches the school list. The session ID captured from the
 * login request becomes GlobalCode.token for the later requests, and one shared progress dialog is
 * shown before each follow-up request and hidden on every finish or failure.
 */
package calvivo.com.teacher.login.controller;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.MyUpdateManager;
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

/**
 * Base login screen whose protected hooks (processLogin, error10003, error10004, processEnter)
 * subclasses can override to change how each outcome is handled.
 */
public class LoginBasicActivity extends MyAppCompatActivity {

    /**
     * Shared by all three requests: shown before the update and school-list requests, and
     * cancelled and hidden in both completion callbacks.
     */
    protected ProgressDialog mProgressDialog;
    /**
     * Each request has its own object so the callbacks can tell which one finished by reference
     * identity rather than by the reply's content.
     */
    protected MyHttpRequest mHttpRequestLogin;
    protected MyHttpRequest mHttpRequestUpdate;
    protected MyHttpRequest mHttpRequestTeacher;

    protected MyUpdateManager mMyUpdateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalCode.print("LoginBasicActivity onCreate");

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mHttpRequestLogin = new MyHttpRequest(this);
        mHttpRequestUpdate = new MyHttpRequest(this);
        mHttpRequestTeacher = new MyHttpRequest(this);

        // Only the login request is given POST here; the update and school-list requests keep
        // whatever method MyHttpRequest uses by default.
        mHttpRequestLogin.mRequestMethod = "POST";
        mProgressDialog = GlobalCode.newProgressDialog(this);
        mMyUpdateManager = new MyUpdateManager(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Every field used here is created in onCreate, so this teardown depends on onCreate
        // having completed.
        mProgressDialog.dismiss();

        mHttpRequestLogin.requestCancel();
        mHttpRequestUpdate.requestCancel();
        mHttpRequestTeacher.requestCancel();

        mMyUpdateManager.free();

        GlobalCode.print("~ LoginBasicActivity onDestroy");
    }

    //发送
    protected void httpRequestLogin(String areaCode, String username, String password, String captphaCode, String redirectString)
    {
        // The parameters are encoded into the URL's query string by parameterstoString even though
        // the request method is POST.
        List<MyHttpParameters> list = new ArrayList<MyHttpParameters>();
        list.add(new MyHttpParameters("areaCode", areaCode));
        list.add(new MyHttpParameters("userName", username));
        list.add(new MyHttpParameters("passWord", password));
        list.add(new MyHttpParameters("appType", "teacher_android"));

        // With no redirect string the captcha code is not sent at all; with one, the captcha is
        // appended last and the redirect goes to the two-argument requestString.
        if(redirectString == null) {
            mHttpRequestLogin.requestString("https://web.teacher-app.example/app/ajax/login?"+ MyHttpParameters.parameterstoString(list));
        }else{
            list.add(new MyHttpParameters("captchCode", captphaCode));
            mHttpRequestLogin.requestString("https://web.teacher-app.example/app/ajax/login?"+ MyHttpParameters.parameterstoString(list), redirectString);
        }

    }

    //检查更新
    protected void httpRequestUpdate(String username, String token)
    {
        // The installed versionCode is sent as versionNum, and the reply is compared against it
        // again in parserUpdate.
        int versionCode = getVersionCode();
        List<MyHttpParameters> list = new ArrayList<MyHttpParameters>();
        list.add(new MyHttpParameters("token", token));
        list.add(new MyHttpParameters("appType", "1"));
        list.add(new MyHttpParameters("versionNum", ""+versionCode));
        mHttpRequestUpdate.requestString("https://web.teacher-app.example/app/teacher/updatelog/get?"+MyHttpParameters.parameterstoString(list));
    }

    //获取学校列表
    protected void httpRequestSchoolList(String username, String token)
    {
        mHttpRequestTeacher.requestString("https://web.teacher-app.example/app/teacher/baseinfo/ajax/getbindteacher?token="+token);
    }

    @Override
    public void onHttpRequestSessionID(MyHttpRequest httpRequest, String httpSessionID) {
        // Only the login request's session ID is kept; it becomes the token that processLogin and
        // processSchoolList pass to the next requests.
        if(httpRequest == mHttpRequestLogin) {
            GlobalCode.token = httpSessionID;
        }
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest httpRequest, String data) {
        // The dialog is closed before dispatch, so each parser starts with it hidden and shows it
        // again only if it starts another request.
        mProgressDialog.cancel();
        mProgressDialog.hide();

        if(httpRequest == mHttpRequestLogin){
            parserLogin(data);
        }else if(httpRequest == mHttpRequestUpdate){
            parserUpdate(data);
        }else if(httpRequest == mHttpRequestTeacher){
            parserSchoolList(data);
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest httpRequest)
    {
        // A failure only closes the dialog; no further request starts, so the login sequence stops
        // here.
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    //处理登录返回的信息
    private void parserLogin(String jsonString)
    {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Only the first element of "data" is flattened, and getString turns each value into a
            // string, e.g. [{"id":5}] becomes {"id":"5"}. An empty array gives an empty map but
            // error and msg are still passed on.
            JSONArray dataJSONArray = jsonObject.getJSONArray("data");


            Map<String, String> dataMap = new HashMap<String, String>();
            if(dataJSONArray.length() > 0){
                JSONObject subObject = dataJSONArray.getJSONObject(0);
                Iterator it = subObject.keys();
                while (it.hasNext()){
                    String key = (String) it.next();
                    dataMap.put(key, subObject.getString(key));
                }
            }
            processLogin(jsonObject.getInt("error"), dataMap, jsonObject.getString("msg"));
        } catch (JSONException e) {
            // A malformed reply or a missing "data", "error" or "msg" key ends up here; nothing
            // else runs, and the progress dialog is already hidden.
            e.printStackTrace();
        }

    }

    //处理检查更新信息
    private void parserUpdate(String jsonString)
    {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            // A non-zero error code ends the sequence silently, and neither a dialog nor the
            // school list follows.
            if(jsonObject.getInt("error") == 0){
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                Boolean update = false;
                if(jsonArray.length() > 0){
                    Map map = new HashMap<String, String>();
                    JSONObject subObject = jsonArray.getJSONObject(0);
                    Iterator it = subObject.keys();
                    while (it.hasNext()){
                        String key = (String) it.next();
                        map.put(key, subObject.getString(key));
                    }

                    String versionNum = (String) map.get("versionNum");
                    int versionCode = getVersionCode();
                    // Example: installed versionCode 12 and server versionNum "15" gives an update
                    // prompt; "12" or a missing versionNum skips it and goes to the school list.
                    if(versionNum != null && versionCode < Integer.parseInt(versionNum)){
                        update = true;
                        processUpdate(map);
                    }
                }
                // When an update dialog is shown, loading the school list is left to that dialog's
                // cancel or error path.
                if(!update){
                    processSchoolList();
                }
            }
        } catch (JSONException e) {
            GlobalCode.print(""+e.toString());
            e.printStackTrace();
        }
    }

    //处理登录界面的老师列表
    private void parserSchoolList(String jsonString)
    {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if(jsonObject.getInt("error") == 0){
                List<Map<String,String>> dataArr = new ArrayList<Map<String,String>>();

                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // The reply's "data" must be an array whose first element is itself an array of
                // teacher-school objects; each object is flattened into a string map.
                JSONArray subjsonArray = jsonArray.getJSONArray(0);
                for (int i=0; i<subjsonArray.length(); i++)
                {
                    JSONObject subjsonObject = subjsonArray.getJSONObject(i);
                    Map map = new HashMap<String, String>();
                    Iterator it = subjsonObject.keys();
                    while (it.hasNext()){
                        String key = (String) it.next();
                        map.put(key, subjsonObject.getString(key));
                    }
                    dataArr.add(map);
                }

                GlobalCode.isShowSchoolNew = false;
                // The new-school flag is set only when a count was already recorded and it grew.
                // Stored 2 and now 3 sets it; stored 0 and now 3 does not, so a first login is not
                // flagged.
                if(dataArr.size() > GlobalCode.schoolCount && GlobalCode.schoolCount >= 1){
                    GlobalCode.isShowSchoolNew = true;
                }

                // The new count is stored before saveAccount runs, so the saved account holds this
                // reply's count.
                GlobalCode.schoolCount = dataArr.size();
                GlobalCode.saveAccount(this);

                // schoolArr is rebuilt to hold only teacherId and schoolId per school, while
                // processEnter receives the full maps.
                GlobalCode.schoolArr.clear();
                for (Map map : dataArr) {
                    String tid = (String) map.get("teacherId");
                    String sid = (String) map.get("schoolId");
                    Map<String, String> sdata = new HashMap<String, String>();
                    sdata.put("teacherId", tid);
                    sdata.put("schoolId", sid);
                    GlobalCode.schoolArr.add(sdata);
                }

                processEnter(dataArr);
            }
        } catch (JSONException e) {
            GlobalCode.print(""+e.toString());
            e.printStackTrace();
        }
    }

    //获取版本号
    private int getVersionCode() {
        PackageManager pm = getPackageManager();
        PackageInfo packageInfo = null;

        try {
            packageInfo = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo.versionCode;
    }

    //检查是否需要强制更新
    public boolean checkVersion(Map map)
    {
        // Returns true only when the server version is newer and forceUpdate is exactly 1. For
        // example, server "15", installed 12 and forceUpdate "1" gives true; forceUpdate "0" gives
        // false.
        Boolean c = false;

        int versionCode = getVersionCode();
        if (Integer.parseInt((String) map.get("versionNum")) > versionCode) {
            c = true;
        }

        if (c && Integer.parseInt((String) map.get("forceUpdate")) == 1)
        {
            return true;
        }

        return false;
    }

    //非强制更新，取消可以跳过
    protected void alertUpadte(String undateType, String content, String downloadUrl)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("软件有新版本下载");
        builder.setMessage(content);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                processSchoolList();
            }
        });
        builder.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    // A downloadType that is null, empty or "0" opens the URL through an
                    // ACTION_VIEW intent; any other value passes it to
                    // MyUpdateManager.downloadAPK.
                    if(undateType == null || undateType.equals("") || undateType.equals("0")) {
                        Uri uri = Uri.parse(downloadUrl);
                        Intent it = new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(it);
                    }else{
                        mMyUpdateManager.downloadAPK(downloadUrl);
                    }
                } catch (Exception e) {
                    GlobalCode.print(e.toString());
                    // If the download cannot be started, login continues to the school list rather
                    // than stopping at the dialog.
                    processSchoolList();
                }
            }
        });

        // Not cancelable, and back or search key presses are consumed, so only the two buttons can
        // close the dialog.
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        builder.show();
    }

    //强制更新
    protected void alertForceUpdate(String undateType, String content, String downloadUrl)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("软件有新版本下载");
        builder.setMessage(content);
        // The forced dialog has only a download button and never calls processSchoolList, so the
        // login sequence does not continue past it.
        builder.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    if(undateType == null || undateType.equals("") || undateType.equals("0")) {
                        Uri uri = Uri.parse(downloadUrl);
                        Intent it = new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(it);
                    }else{
                        mMyUpdateManager.downloadAPK(downloadUrl);
                    }
                } catch (Exception e) {
                    // An error starting the download is only logged, and the sequence still does
                    // not continue.
                    GlobalCode.print(e.toString());
                }

            }
        });

        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        builder.show();
    }

    //处理登录各种情况
    protected void  processLogin(int errno, Map dataMap, String msg)
    {
        switch (errno)
        {
            // Success moves on to the update check, using the token captured in
            // onHttpRequestSessionID.
            case 0:
                httpRequestUpdate(GlobalCode.username, GlobalCode.token);
                mProgressDialog.setMessage("获取数据");
                mProgressDialog.show();
                break;

            case 10003:
                error10003(msg);
                break;

            case 10004:
                error10004(msg);
                break;

            // Any code other than 0, 10003 or 10004 shows the server's msg in an alert, and the
            // sequence stops.
            default:
                GlobalCode.alert(this, "提示", msg);
                break;
        }
    }

    //处理升级操作
    protected void processUpdate(Map map)
    {
        //更新
        String content = (String) map.get("content");
        String downloadUrl = (String) map.get("downloadUrl");
        String undateType = null;
        // downloadType stays null when it is absent, and both dialogs treat null the same as "0".
        if(map.get("downloadType") != null){
            undateType = (String) map.get("downloadType");
        }

        // processUpdate is reached only when the server version is newer, so checkVersion's result
        // here depends only on forceUpdate.
        if (!checkVersion(map)) {
            alertUpadte(undateType, content, downloadUrl);
        } else {
            alertForceUpdate(undateType, content, downloadUrl);
        }
    }

    //获取学校列表
    protected void processSchoolList()
    {
        // The account is saved before the list request, and saved again in parserSchoolList once
        // the new school count is known.
        GlobalCode.saveAccount(this);

        httpRequestSchoolList(GlobalCode.username, GlobalCode.token);
        mProgressDialog.setMessage("获取数据");
        mProgressDialog.show();
    }

    /**
     * By default this and error10004 only alert msg, the same as the default case in processLogin;
     * they exist as separate hooks.
     */
    protected void error10003(String msg)
    {
        GlobalCode.alert(this, "提示", msg);
    }

    protected void  error10004(String msg)
    {
        GlobalCode.alert(this, "提示", msg);
    }

    //根据学校数量跳转
    protected void processEnter(List dataArr)
    {
        // Exactly one school goes to gotoHome with its full map, more than one goes to gotoEnter
        // with the whole list, and an empty list goes to gotoNoData.
        if(dataArr.size() == 1)
        {
            Map map = (Map) dataArr.get(0);
            mJsonParser.gotoHome(map);
        }
        else if(dataArr.size() > 1)
        {
            mJsonParser.gotoEnter(dataArr);
        }
        else
        {
            mJsonParser.gotoNoData();
        }
    }

}
