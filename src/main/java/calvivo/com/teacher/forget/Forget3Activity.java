/*
 * Lets the user set a new password after the earlier reset steps. onCreate reads the phone number
 * and code handed over in the starting Intent. click_save checks the two entries locally, then
 * sends area code, phone, password and code as URL-encoded query parameters through one
 * MyHttpRequest while a progress dialog shows. The reply arrives in onStringFinishLoading, which
 * closes the dialog and passes the text to parser. Error 0 or 1 ends in a dialog that can only be
 * left by opening LoginActivity, any other value shows the server's msg, and onDestroy cancels a
 * pending request.
 */
package calvivo.com.teacher.forget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.login.controller.LoginActivity;

/**
 * 重置密码
 * */

public class Forget3Activity extends MyAppCompatActivity{

    private EditText editText_password1;
    private EditText editText_password2;

    /**
     * One request object is reused for every save and cancelled in onDestroy; it is built with
     * this activity, whose onStringFinishLoading and onStringFailWithError receive its results.
     */
    private MyHttpRequest mHttpRequest;

    private ProgressDialog mProgressDialog;

    /**
     * Read once in onCreate from the "phone" and "code" extras; if the starting Intent lacks them
     * they stay null and encodeParam sends the text "null" instead.
     */
    private String mPhone;
    private String mCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget3);

        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarTitle.setText("重置密码");

        super.setNavigationBarDrawable(R.mipmap.top_1);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        editText_password1 = (EditText) findViewById(R.id.editText_password1);
        editText_password2 = (EditText) findViewById(R.id.editText_password2);

        // Only the method is set here; the URL with every parameter is built anew for each request
        // in httpRequest.
        mHttpRequest = new MyHttpRequest(this);
        mHttpRequest.mRequestMethod = "POST";

        mProgressDialog = GlobalCode.newProgressDialog(this);

        Intent intent = getIntent();
        mPhone = intent.getStringExtra("phone");
        mCode = intent.getStringExtra("code");

        GlobalCode.print("Forget3Activity onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        GlobalCode.print("~ Forget3Activity onDestroy");

        // A request still running is dropped, and the progress dialog closes before the window
        // goes away.
        mHttpRequest.requestCancel();
        mProgressDialog.dismiss();
    }

    @Override
    public void goBack() {

        hideKeyboard();

        Intent intent = new Intent(this, Forget2Activity.class);
        //FLAG_ACTIVITY_REORDER_TO_FRONT : 如果返回到原页面不重载
        intent.addFlags(intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    public void click_save(View v){

        hideKeyboard();

        String password1 = editText_password1.getText().toString();
        String password2 = editText_password2.getText().toString();

        // Checks run in this order and stop at the first failure with its own alert, so an empty
        // second box is only reported once the first box holds at least 8 characters.
        if( password1.length() <= 0 ){

            GlobalCode.alert(this, "提示", "请输入密码！");
            return;
        }
        else if( password1.length() < 8 ){

            GlobalCode.alert(this, "提示", "密码长度不小于8位！");
            return;
        }
        else if( password2.length() <= 0 ){

            GlobalCode.alert(this, "提示", "请再次输入密码！");
            return;
        }
        else if( password2.length() < 8 ){

            GlobalCode.alert(this, "提示", "密码长度不小于8位！");
            return;
        }
        else if( !password1.equals(password2) ){

            GlobalCode.alert(this, "提示", "两次输入密码不一致！");
            return;
        }
        else if( !isNumericMergeLetter(password1) ){

            GlobalCode.alert(this, "提示", "密码仅支持数字与字母组成!");
            return;
        }

        httpRequest(GlobalCode.areaCode, mPhone, password1, mCode);
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    /** 判断字符串是否是数字MergeLetter */
    public boolean isNumericMergeLetter(String str) {

        // The two lookaheads reject strings made only of digits or only of letters, and the class
        // with {8,20} allows 8 to 20 ASCII letters and digits. "abc12345" passes, while "12345678"
        // and "abcdefgh" fail. A 21-character mix also fails, and click_save reports it with the
        // letters-and-digits message.
        Pattern pattern = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,20}$");
        return pattern.matcher(str).matches();
    }

    private void httpRequest(String areacode, String phone, String password, String code){

        String url = "https://web.school.example/app/account/ajax/changepassword?areaCode=" + encodeParam(areacode) + "&phone=" + encodeParam(phone) + "&password=" + encodeParam(password) + "&code=" + encodeParam(code);
        mHttpRequest.requestString(url);
    }

    private static String encodeParam(String value){

        try {
            // String.valueOf turns a null argument into the text "null" before encoding. Encoding
            // keeps characters such as & or = inside a value from splitting the query. UTF-8 must
            // be supported on every Java platform, so the catch only satisfies the checked
            // exception.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }
        catch (UnsupportedEncodingException e){
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest sender, String string) {
        // The dialog is closed whether or not a body came back; a null body leaves the screen with
        // no message.
        mProgressDialog.cancel();
        mProgressDialog.hide();

        if( string != null ) {

            parser(string);
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest sender) {
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    private void parser(String string){

        GlobalCode.print(string);

        try{

            JSONObject json = new JSONObject(string);
            // getInt throws when "error" is missing or not a number, and getString below throws
            // when "msg" is missing. Both land in the catch, which only prints the trace, so no
            // dialog appears.
            int error = json.getInt("error");

            if( error == 0 ){

                // Codes 0 and 1 both send the user back to login, with different texts; every
                // other code keeps this screen open so the user can try again.
                alertExitToLogin("修改成功!");
            }
            else if( error == 1 ){

                alertExitToLogin("超时修改，请重新尝试。");
            }
            else {

                String msg = json.getString("msg");
                GlobalCode.alert(this, "提示", msg);
            }
        }
        catch (JSONException e){

            e.printStackTrace();
        }
    }

    // 提示重新登录
    private void alertExitToLogin(String message){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                exitToLogin();
            }
        });

        // Not cancellable, and the key listener swallows BACK and SEARCH by returning true, so the
        // OK button that calls exitToLogin is the only way out.
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH)
                    return true;
                else
                    return false;
            }
        });

        builder.show();
    }

    private void exitToLogin(){

        Intent intent = new Intent(Forget3Activity.this, LoginActivity.class);
        // With CLEAR_TOP plus SINGLE_TOP, if a LoginActivity is already in the task, the
        // activities above it are finished, this one included, and that instance receives the
        // Intent through onNewIntent instead of being recreated. This method does not call finish
        // itself.
        intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
