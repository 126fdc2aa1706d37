/*
 * Runs the startup sign-in with the area code, user name and token held in GlobalCode, then routes
 * the user through the hooks it overrides from LoginBasicActivity. When the device reports no
 * network, a retry dialog is shown instead of sending the request. processLogin turns a successful
 * quick login into an update check. The update dialogs either start a download or browser and set
 * mIsGoToLogin, which makes onResume send the user to login, or fall back to the school list.
 * processEnter picks home, the school chooser or the empty-data screen from the returned list.
 */
package calvivo.com.teacher.login.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import calvivo.com.teacher.R;

/**
 * 程序启动后的自登陆界面
 * 自动登陆，在检查更新，etc
 */
public class AutoLoginActivity extends LoginBasicActivity{

    /**
     * Set only after the update download or browser has been started; nothing in this class sets
     * it back, so every later onResume routes to the login screen with an error.
     */
    boolean mIsGoToLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_login);

        getSupportActionBar().hide();

        //检查网络
        if( isNetworkAvailable(AutoLoginActivity.this) == false ){

            AlertDialog.Builder dialog = new AlertDialog.Builder(AutoLoginActivity.this);
            dialog.setTitle("请打开网络连接");

            // The retry button sends the quick login without checking the network again.
            dialog.setPositiveButton("重试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    //在外部自登录
                    httpRequestLogin(GlobalCode.areaCode, GlobalCode.username, GlobalCode.token);
                }
            });
            dialog.show();

            return;
        }

        //在外部自登录
        httpRequestLogin(GlobalCode.areaCode, GlobalCode.username, GlobalCode.token);
    }

    @Override
    protected void onResume() {

        super.onResume();

        if( mIsGoToLogin ){

            mJsonParser.gotoLoginWithError();
        }
    }

    /**
     * 自动登录url
     * @param areaCode 区号
     * @param userName 用户名
     * @param token 凭证
     */
    private void httpRequestLogin(String areaCode, String userName, String token){

        List<MyHttpParameters> list = new ArrayList<>();
        list.add(new MyHttpParameters("areaCode", areaCode));
        list.add(new MyHttpParameters("userName", userName));
        list.add(new MyHttpParameters("token", token));
        // appType is always "teacher_android"; the four pairs are turned into the query string in
        // this order by MyHttpParameters.parameterstoString.
        list.add(new MyHttpParameters("appType", "teacher_android"));

        String url = "https://web.school.example/app/ajax/quicklogin?" +
                MyHttpParameters.parameterstoString(list);

        mHttpRequestLogin.requestString(url);
    }

    @Override
    public void onStringFailWithError(MyHttpRequest sender) {
        super.onStringFailWithError(sender);

        // After the base class's handling, the only button in this dialog retries the same quick
        // login with the stored credentials.
        AlertDialog.Builder builder = new AlertDialog.Builder(AutoLoginActivity.this);
        builder.setTitle("网络不稳定，请稍后重试！");

        builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                //在外部自登录
                httpRequestLogin(GlobalCode.areaCode, GlobalCode.username, GlobalCode.token);
            }
        });

        builder.show();
    }

    @Override
    protected void alertUpadte(final String update, final String message, final String url) {

        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle("软件有新版本下载");
        dlg.setMessage(message);

        dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                //跳过更新
                processSchoolList();
            }
        });

        dlg.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {

                    // The update flag picks the channel: for example "1" starts downloadAPK with a
                    // progress bar, while null, "" or "0" open the url with ACTION_VIEW in
                    // whichever app handles it. The same rule holds in alertForceUpdate.
                    if( update != null
                            && update.equals("") == false
                            && update.equals("0") == false ){

                        //进度条下载
                        mMyUpdateManager.downloadAPK(url);
                    }
                    else{
                        //浏览器
                        Uri uri = Uri.parse(url);
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                    }

                    // Only reached if starting the download or browser did not throw. For example,
                    // when no app can open the URL, the error is logged, the flag stays false and
                    // startup continues with the school list.
                    mIsGoToLogin = true;

                } catch(Exception e){

                    GlobalCode.print(e.toString());

                    //跳过更新
                    processSchoolList();
                }
            }
        });

        // Together with the key listener that consumes BACK and SEARCH, this keeps the dialog up
        // until one of its buttons is pressed.
        dlg.setCancelable(false);

        dlg.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH)
                    return true;
                else
                    return false;
            }
        });

        dlg.show();
    }

    @Override
    protected void alertForceUpdate(final String update, final String message, final String url) {

        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle("软件有新版本下载");
        dlg.setMessage(message);

        // Unlike alertUpadte there is no cancel button and no school-list fallback: if starting
        // the download or browser throws, the error is only logged and no further step follows
        // from this dialog.
        dlg.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {

                    if( update != null
                            && update.equals("") == false
                            && update.equals("0") == false ){

                        //进度条下载
                        mMyUpdateManager.downloadAPK(url);
                    }
                    else{
                        //浏览器
                        Uri uri = Uri.parse(url);
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                    }

                    mIsGoToLogin = true;

                } catch(Exception e){

                    GlobalCode.print(e.toString());
                }
            }
        });

        dlg.setCancelable(false);

        dlg.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH)
                    return true;
                else
                    return false;
            }
        });

        dlg.show();
    }

    @Override
    protected void processLogin(int error, Map data, String msg) {

        // Any non-zero error ends quick login and goes to the login screen; only 0 continues to
        // the update check with the stored user name and token.
        if( error != 0 ){

            mJsonParser.gotoLoginWithError();
            return;
        }

        // 更新
        httpRequestUpdate(GlobalCode.username, GlobalCode.token);
    }

    @Override
    protected void processEnter(List list) {

        // For example, a list of three entries whose second holds the saved teacherId and schoolId
        // goes straight to home with that entry; with no saved IDs or no match, the chooser gets
        // all three.
        if( list.size() == 1 ){

            Map map = (Map) list.get(0);

            mJsonParser.gotoHome(map);
        }
        else if( list.size() > 1 ) {

            boolean needEnter = true;

            // Both saved IDs must be non-null before the search, because findList calls equals on
            // them.
            if( GlobalCode.teacherID != null && GlobalCode.schoolID != null ){

                List localList = findList(list, GlobalCode.teacherID, GlobalCode.schoolID);
                if( localList.size() >= 1 ){

                    needEnter = false;

                    Map map = (Map) localList.get(0);
                    mJsonParser.gotoHome(map);
                }
            }

            if( needEnter ){

                mJsonParser.gotoEnter(list);
            }
        }
        else{

            mJsonParser.gotoNoData();
        }
    }

    // 找字典
    private List findList(List dataList, String teacherID, String schoolID){

        // Matches keep the list's order, so processEnter uses the first matching entry. An entry
        // whose teacherId or schoolId is missing never matches, since equals returns false for
        // null.
        List resultList = new ArrayList();

        for (int i = 0; i < dataList.size(); i++) {

            Map map = (Map) dataList.get(i);

            String ID = (String) map.get("teacherId");
            String sch = (String) map.get("schoolId");

            if( teacherID.equals(ID) && schoolID.equals(sch) ){

                resultList.add(map);
            }
        }

        return resultList;
    }
}
