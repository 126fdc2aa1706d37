/*
 * Lets the signed-in user change their password from three text fields: the current password, the
 * new one, and the new one again. Tapping the navigation bar's right button runs
 * navigationBarRight. It checks the input in a fixed order and stops at the first failure with an
 * alert. Only when every check passes does it send the request and show the shared progress
 * dialog. The request callbacks close that dialog, and parser turns a successful reply into a
 * toast and a return to the tab screen through goBack.
 */
package calvivo.com.teacher.tab.me.controller;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.TabbarActivity;

public class MeSetPwdActivity extends MyAppCompatActivity
{
    /**
     * These hold the current password, the new password and the repeated new password, in that
     * order; navigationBarRight reads them as password1 to password3.
     */
    private EditText mEditText1;
    private EditText mEditText2;
    private EditText mEditText3;

    /**
     * It is set to POST in onCreate and reused for every submission; its results arrive in
     * onStringFinishLoading or onStringFailWithError.
     */
    private MyHttpRequest mHttpRequest;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_set_pwd);

        mNavigationBarLeft.setVisibility(View.VISIBLE);

        mNavigationBarTitle.setText("修改密码");


        mNavigationBarRight.setVisibility(View.VISIBLE);
        mNavigationBarRight.setImageResource(R.mipmap.submit_icon_n);
        mEditText1 = (EditText) findViewById(R.id.editText_password1);
        mEditText2 = (EditText) findViewById(R.id.editText_password2);
        mEditText3 = (EditText) findViewById(R.id.editText_password3);

        mHttpRequest = new MyHttpRequest(this);
        mHttpRequest.mRequestMethod = "POST";

        mProgressDialog = GlobalCode.newProgressDialog(this);

        GlobalCode.print("MeSetPwdActivity onCreate");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        GlobalCode.print("~ MeSetPwdActivity onDestroy");

        mProgressDialog.dismiss();
    }

    @Override
    public void goBack()
    {
        Intent i = new Intent(MeSetPwdActivity.this, TabbarActivity.class);
        // REORDER_TO_FRONT brings an already running TabbarActivity forward instead of stacking a
        // new one, and finish then drops this screen from the back stack.
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
        finish();
    }

    @Override
    public void navigationBarRight()
    {
        hideKeyboard();

        String password1 = mEditText1.getText().toString();
        String password2 = mEditText2.getText().toString();
        String password3 = mEditText3.getText().toString();

        // 检测密码
        if (password1.length() <= 0)
        {
            GlobalCode.alert(this, "提示", "请输入密码！");
            return;
        }
        // Each field gets the same two checks, empty first and then too short, so an empty field
        // reports the empty message rather than the length one.
        if (password1.length() < GlobalCode.kPASSWORD_LENGTH_GREATER)
        {
            GlobalCode.alert(this, "提示", "密码长度不小于8位！");
            return;
        }
        if (password2.length() <= 0)
        {
            GlobalCode.alert(this, "提示", "请输入新密码！");
            return;
        }
        if (password2.length() < GlobalCode.kPASSWORD_LENGTH_GREATER)
        {
            GlobalCode.alert(this, "提示", "密码长度不小于8位！");
            return;
        }
        if (password3.length() <= 0)
        {
            GlobalCode.alert(this, "提示", "请再次输入新密码！");
            return;
        }
        if (password3.length() < GlobalCode.kPASSWORD_LENGTH_GREATER)
        {
            GlobalCode.alert(this, "提示", "密码长度不小于8位！");
            return;
        }

        // Equality is checked before the character rule, so a mismatch is reported even when both
        // entries would also fail the pattern.
        if (!password2.equals(password3))
        {
            GlobalCode.alert(this, "提示", "两次输入密码不一致！");
            return;
        }

        if (!isNumericMergeLetter(password2))
        {
            GlobalCode.alert(this, "提示", "密码仅支持数字与字母组成!");
            return;
        }

        httpRequest(GlobalCode.areaCode, GlobalCode.username, GlobalCode.token, password1, password2);
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    /**
     * The lookaheads reject input made only of digits or only of letters, and the class allows
     * only 8 to 20 ASCII letters and digits: abc12345 passes, while 12345678, abcdefgh and any
     * 21-character mix fail.
     */
    public boolean isNumericMergeLetter(String password)
    {
        String reg = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,20}$";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }

    private void httpRequest(String areaCode, String phone, String token, String oldPassword, String newPassword)
    {
        List<MyHttpParameters> parameters = new ArrayList<MyHttpParameters>();
        parameters.add(new MyHttpParameters("token", token));
        parameters.add(new MyHttpParameters("areaCode", areaCode));
        parameters.add(new MyHttpParameters("phone", phone));
        parameters.add(new MyHttpParameters("oldPassword", oldPassword));
        parameters.add(new MyHttpParameters("newPassword", newPassword));
        // The parameters go into the URL query string even though the request method is POST.
        String url = "https://edu-portal.example/app/account/ajax/updatepassword?" + MyHttpParameters.parameterstoString(parameters);
        mHttpRequest.requestString(url);
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest request, String response)
    {
        mProgressDialog.cancel();
        mProgressDialog.hide();
        parser(response);
    }

    @Override
    public void onStringFailWithError(MyHttpRequest request)
    {
        // On failure only the dialog is closed, so the user stays on the form with the typed
        // values intact.
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    private void parser(String response)
    {
        GlobalCode.print(response);
        try
        {
            // A non-null result from the shared parser counts as success; a null one leaves the
            // form open with no further action here.
            JSONObject json = mJsonParser.error(response);
            if (json != null)
            {
                Toast toast = Toast.makeText(MeSetPwdActivity.this, "修改密码成功!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                goBack();
            }
        }
        catch (JSONException e)
        {
            // A reply that cannot be parsed leaves the outcome unknown, so the alert asks the user
            // to check whether the change took effect.
            e.printStackTrace();
            GlobalCode.alert(this, "提示", "服务器返回数据异常，请确认密码是否已修改！");
        }
    }
}
