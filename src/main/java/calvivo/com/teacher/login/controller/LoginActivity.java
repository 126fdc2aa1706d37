/*
 * Shows the phone-and-password login form and sends the login through httpRequestLogin from
 * LoginBasicActivity. The area code lives in GlobalCode.areaCode, defaults to "86", and is shown
 * by matching it against MyAreaCodeDialog's areaCode and areaCodeLabel arrays; the dialog callback
 * changes it. click_login validates area code, phone, password and, once shown, the captcha, then
 * checks the network and sends the request while a progress dialog shows. Replies handled as 10003
 * or 10004 post a message to mHandler, and handleMessage reveals the captcha row and loads an
 * image. Starting this activity with phone and password extras fills the form and submits it at
 * once.
 */
package calvivo.com.teacher.login.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;
import code.common.view.MyAreaCodeDialog;

import java.util.regex.Pattern;

import calvivo.com.teacher.R;
import calvivo.com.teacher.forget.Forget1Activity;
import calvivo.com.teacher.login.view.MyImageVerify;
import calvivo.com.teacher.register.Register1Activity;

/**
 * 登录页面
 */

public class LoginActivity extends LoginBasicActivity implements Handler.Callback, View.OnClickListener, MyAreaCodeDialog.MyAreaCodeDialogCallBack {

    private RelativeLayout relativeLayout_user;
    /**
     * Starts invisible and only handleMessage makes it visible; click_login requires a captcha
     * only while it is visible.
     */
    private RelativeLayout relativeLayout_code;

    private TextView textView_areacode;
    private EditText editText_user;
    private EditText editText_password;
    private EditText editText_code;
    private TextView textView_version;

    private MyImageVerify img_code;

    private MyAreaCodeDialog areaCodeDialog;

    /**
     * Created in onCreate, so it is bound to the main thread's looper and its callback may change
     * views.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        getSupportActionBar().hide();

        // 布局

        relativeLayout_user = (RelativeLayout)findViewById(R.id.relativeLayout1);
        relativeLayout_code = (RelativeLayout)findViewById(R.id.relativeLayout3);
        relativeLayout_code.setVisibility(View.INVISIBLE);

        textView_areacode = (TextView)findViewById(R.id.textView_areacode);
        editText_user = (EditText)findViewById(R.id.editText_user);
        editText_password = (EditText)findViewById(R.id.editText_password);
        editText_code = (EditText)findViewById(R.id.editText_code);

        textView_version = (TextView) findViewById(R.id.textView_version);

        img_code = (MyImageVerify)findViewById(R.id.img_code);
        img_code.setOnClickListener(this);

        textView_version.setText("v" + getVersion());

        areaCodeDialog = new MyAreaCodeDialog();
        areaCodeDialog.setCallBack(this);

        // A missing or empty area code is replaced with "86" before the lookup. If the value is
        // not found in areaCodeDialog.areaCode, no label is set and the layout's own text stays.
        if( GlobalCode.areaCode == null
                || GlobalCode.areaCode.equals("") == true ){

            GlobalCode.areaCode = "86";
        }

        //区号
        for( int i=0; i<areaCodeDialog.areaCode.length; i++ ){

            if( GlobalCode.areaCode.equals(areaCodeDialog.areaCode[i]) ){

                textView_areacode.setText(areaCodeDialog.areaCodeLabel[i]);
                break;
            }
        }

        // 软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mHandler = new Handler(this);

//      初始化数据
        if( GlobalCode.username != null )
            editText_user.setText(GlobalCode.username);

//      获取传参
        Intent i = getIntent();
        String str_user = i.getStringExtra("phone");
        String str_pass = i.getStringExtra("password");

        // Both extras must be present. click_login(null) then runs every validation, so bad values
        // raise the same alerts as a manual tap.
        if( str_user != null && str_pass != null ){

            editText_user.setText(str_user);
            editText_password.setText(str_pass);

            // 自动登录
            click_login(null);
        }

        GlobalCode.print("LoginActivity onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        GlobalCode.print("~ LoginActivity onDestroy");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 全局区号
        if(areaCodeDialog != null){

            // Repeats the onCreate lookup so a change to GlobalCode.areaCode made while this
            // screen was hidden shows when it returns.
            if( GlobalCode.areaCode == null
                    || GlobalCode.areaCode.equals("") == true ){

                    GlobalCode.areaCode = "86";
            }
            for( int i=0; i<areaCodeDialog.areaCode.length; i++ ){
                if( GlobalCode.areaCode.equals(areaCodeDialog.areaCode[i]) ){

                    textView_areacode.setText(areaCodeDialog.areaCodeLabel[i]);
                    break;
                }
            }
        }
    }

    @Override
    public void goBack() {
        finish();
    }

    /**
     * 登录
     * @param view 登录按钮
     */
    public void click_login(View view) {

        hideKeyboard();

        // Each check below stops at the first failure and shows its own alert.
        if (GlobalCode.areaCode == null || GlobalCode.areaCode.length() <= 0) {

            GlobalCode.alert(this, "提示", "请选择手机区号!");
            return;
        }

        // 检查

        int length =  this.editText_user.length();

        if( length <= 0 ) {

            GlobalCode.alert(this, "提示", "请输入手机号码!");
            return;
        }
        else if (GlobalCode.areaCode.equals("853")) {
            if (length < 8) {

                GlobalCode.alert(this, "提示", "电话长度不少于8位！");
                return;
            }
        }
        else{
            if (length < 11) {

                GlobalCode.alert(this, "提示", "电话长度不少于11位！");
                return;
            }
        }

        if( !isNumeric(editText_user.getText().toString()) ) {
            GlobalCode.alert(this, "提示", "手机号码格式不对!");
            return;
        }

        // Password rules: non-empty, at least 8 characters, then isNumericMergeLetter, which also
        // needs at least one letter and one digit and caps the length at 20.
        int length_password = this.editText_password.length();

        if( length_password <= 0 ){
            GlobalCode.alert(this, "提示", "请输入密码!");
            return;
        }
        else if( length_password < 8 ){
            GlobalCode.alert(this, "提示", "密码长度不小于8位！");
            return;
        }
        else if( !isNumericMergeLetter(editText_password.getText().toString()) ){

            GlobalCode.alert(this, "提示", "密码仅支持数字与字母组成!");
            return;
        }

        // Before the captcha row appears, editText_code is empty, and that empty text is still
        // passed to httpRequestLogin.
        if( relativeLayout_code.getVisibility() == View.VISIBLE ){

            int length_code = editText_code.length();
            if( length_code <= 0 ){
                GlobalCode.alert(this, "提示", "请输入验证码!");
                return;
            }
            else if( length_code < 5 ){
                GlobalCode.alert(this, "提示", "验证码长度不小于5位！");
                return;
            }
        }


        //检查网络
        if( isNetworkAvailable(LoginActivity.this) == false ){

            GlobalCode.alert(LoginActivity.this, "", "请打开网络连接");
            return;
        }

        // 登录
        GlobalCode.username = editText_user.getText().toString();
        // GlobalCode.username, set on the line above, keeps the typed number even when this login
        // fails, and onCreate prefills the user field from it.
        httpRequestLogin(GlobalCode.areaCode, GlobalCode.username, editText_password.getText().toString(), editText_code.getText().toString(), GlobalCode.token);
        mProgressDialog.setMessage("登录中...");
        mProgressDialog.show();
    }

    public boolean isNumeric(String str) {

        // matches() requires the whole string to be digits; "[0-9]*" also accepts an empty string,
        // which click_login has already ruled out by length.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /** 判断字符串是否是数字MergeLetter */
    public boolean isNumericMergeLetter(String str) {

        Pattern pattern = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,20}$");
        return pattern.matcher(str).matches();
    }

    //==区号==
    @Override
    public void onMyAreaCodeDialogCancel(MyAreaCodeDialog dialog) {

    }

    @Override
    public void onMyAreaCodeDialogDone(MyAreaCodeDialog dialog, String areacode, String label) {

        // The choice goes straight into the global, so click_login and Forget3Activity's request
        // use the new code; cancelling leaves it unchanged.
        GlobalCode.areaCode = areacode;
        textView_areacode.setText(label);
    }

    //=========================事件处理=========================

    public void click_areacode(View view){

        hideKeyboard();

        // The tag lookup keeps a second copy of the dialog from being added when the button is
        // tapped again while one is showing.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("areaCodeDialog");
        if (fragment == null) {

            FragmentManager fm = getSupportFragmentManager();
            areaCodeDialog.setCurrentAreaCode(GlobalCode.areaCode);
            areaCodeDialog.show(fm, "areaCodeDialog");
        }
    }

    //==========忘记密码==========
    public void click_forget(View view){

        hideKeyboard();

        Intent intent = new Intent(this, Forget1Activity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    //==========注册==========
    public void click_register(View view){

        hideKeyboard();

        Intent intent = new Intent(this, Register1Activity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    //10003 显示验证码
    @Override
    protected void error10003(String str) {

        // Both codes take the same path: what is 1 and obj carries the server text. Sending
        // through mHandler runs the view changes on the main thread's queue whichever thread calls
        // this hook.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = str;

        mHandler.sendMessage(msg);
    }

    //10004 显示验证码
    @Override
    protected void error10004(String str) {

        Message msg = new Message();
        msg.what = 1;
        msg.obj = str;

        mHandler.sendMessage(msg);
    }

    //Handler
    @Override
    public boolean handleMessage(Message msg) {

        if( msg.what == 1 ){

            // Pushes the user row down 64 dp to make room before the captcha row is shown; a
            // repeated reply sets the same margin again and fetches a new image.
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)relativeLayout_user.getLayoutParams();
            lp.topMargin = GlobalCode.dpToPx(this, 64.0f);
            relativeLayout_user.setLayoutParams(lp);

            relativeLayout_code.setVisibility(View.VISIBLE);

            img_code.download(GlobalCode.token);

            GlobalCode.alert(this, "提示", msg.obj.toString());
        }

        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    @Override
    public void onClick(View v) {
        // img_code is the only view given this listener, so a tap on the captcha image fetches a
        // fresh one for the current token.
        img_code.download(GlobalCode.token);
    }

    @Override
    public void onStringFailWithError(MyHttpRequest sender) {
        super.onStringFailWithError(sender);

        // After the base class's handling, the failure is reported in a dialog whose only button
        // calls gotoLoginWithNetworkError.
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setTitle("网络不稳定，请稍后重试！");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                mJsonParser.gotoLoginWithNetworkError();
            }
        });

        builder.show();
    }

    private String getVersion() {

        String version = null;
        // Reads this app's own package info with flags 0; its versionName is shown under the form
        // after a "v".
        PackageManager pm = getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version = pi.versionName;

        return version;
    }
}
