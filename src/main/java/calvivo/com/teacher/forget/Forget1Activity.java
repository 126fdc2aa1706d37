/*
 * First step of password recovery: the user picks an area code and enters a phone number. The
 * number is validated locally, checked for existence on the server, and, if registered, sent a
 * verification code. Two MyHttpRequest instances share onStringFinishLoading and are told apart by
 * reference: the existence check feeds parserPhone and the send-code request feeds parserCode. The
 * chosen area code lives in GlobalCode.areaCode, shared with other screens. A successful send
 * opens Forget2Activity with the phone and a 60-second countdown.
 */
package calvivo.com.teacher.forget;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;
import code.common.view.MyAreaCodeDialog;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.login.controller.LoginActivity;

public class Forget1Activity extends MyAppCompatActivity implements MyAreaCodeDialog.MyAreaCodeDialogCallBack {

    //***************** + callback +
    @Override public void onMyAreaCodeDialogCancel(MyAreaCodeDialog dialog) {

    }
    @Override
    public void onMyAreaCodeDialogDone(MyAreaCodeDialog dialog, String code, String label) {
        // The code goes into global state so the requests here and on the next screen use it; the
        // label is only for display.
        GlobalCode.areaCode = code;
        this.textView_areacode.setText(label);
    }
    @Override
    public void onStringFinishLoading(MyHttpRequest request, String message) {
        this.mProgressDialog.cancel();
        this.mProgressDialog.hide();
        // Reference comparison selects the parser; a null message only closes the dialog.
        if (request == mHttpRequestPhone) {
            if (message != null) {
                this.parserPhone(message);
            }
        } else if (request == mHttpRequestCode) {
            if (message != null) {
                this.parserCode(message);
            }
        }
    }
    @Override
    public void onStringFailWithError(MyHttpRequest request) {
        this.mProgressDialog.cancel();
        this.mProgressDialog.hide();
    }
    //***************** - callback -


    //***************** + other +
    private TextView textView_areacode;
    private EditText editText_phone;
    private MyAreaCodeDialog areaCodeDialog;
    //***************** - other -


    //***************** + object +
    private MyHttpRequest mHttpRequestPhone;
    private MyHttpRequest mHttpRequestCode;
    private ProgressDialog mProgressDialog;
    //***************** - object -


    //***************** + init +
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget1);
        this.mNavigationBarLeft.setVisibility(View.VISIBLE);
        this.mNavigationBarTitle.setText("忘记密码");
        super.setNavigationBarDrawable(R.mipmap.top_1);

        this.textView_areacode = (TextView)this.findViewById(R.id.textView_areacode);
        this.editText_phone = (EditText)this.findViewById(R.id.editText_phone);
        this.areaCodeDialog = new MyAreaCodeDialog();
        areaCodeDialog.setCallBack(this);
        // Defaulting first ensures the lookup loop below compares against a non-null code.
        if (GlobalCode.areaCode == null || GlobalCode.areaCode.equals("")) {
            GlobalCode.areaCode = "86";
        }
        // Linear search over the parallel areaCode and areaCodeLabel arrays; if nothing matches,
        // the label keeps its layout text.
        for (int i = 0; i < this.areaCodeDialog.areaCode.length; i++) {
            if (GlobalCode.areaCode.equals(this.areaCodeDialog.areaCode[i])) {
                this.textView_areacode.setText(this.areaCodeDialog.areaCodeLabel[i]);
                break;
            }
        }
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        this.mHttpRequestPhone = new MyHttpRequest(this);
        this.mHttpRequestCode = new MyHttpRequest(this);
        this.mProgressDialog = GlobalCode.newProgressDialog(this);
        GlobalCode.print("Forget1Activity onCreate");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalCode.print("~ Forget1Activity onDestroy");
        this.mHttpRequestPhone.requestCancel();
        this.mHttpRequestCode.requestCancel();
        this.mProgressDialog.dismiss();
    }
    //***************** - init -


    //***************** + button -
    public void click_areacode(View sender) {
        this.hideKeyboard();
        // Checking the tag stops a second dialog from being added when the button is tapped while
        // one is already showing.
        if (this.getSupportFragmentManager().findFragmentByTag("areaCodeDialog") == null) {
            FragmentManager manager = this.getSupportFragmentManager();
            this.areaCodeDialog.setCurrentAreaCode(GlobalCode.areaCode);
            this.areaCodeDialog.show(manager, "areaCodeDialog");
        }
    }
    public void click_next(View view) {
        this.hideKeyboard();
        // Guards against the shared area code having been emptied since onCreate.
        if (GlobalCode.areaCode == null || GlobalCode.areaCode.length() <= 0) {
            GlobalCode.alert(this, "提示", "请选择手机区号!");
            return;
        }

        String phone = this.editText_phone.getText().toString();
        if (phone.length() <= 0) {
            GlobalCode.alert(this, "提示", "请输入手机号码!");
            return;
        }

        // The minimum length depends on the area code: 853 needs 8 digits and any other code needs
        // 11, so a 10-digit number with code 86 is rejected here.
        if (GlobalCode.areaCode.equals("853")) {
            if (phone.length() < 8) {
                GlobalCode.alert(this, "提示", "手机号码不少于8位！");
                return;
            }
        } else {
            if (phone.length() < 11) {
                GlobalCode.alert(this, "提示", "手机号码不少于11位！");
                return;
            }
        }

        // Length is checked before content, so a short number containing letters gets the length
        // message first.
        if (this.isNumeric(phone) == false) {
            GlobalCode.alert(this, "提示", "手机号码格式不对!");
            return;
        }

        // Only the existence check is sent here; the code request follows from parserPhone.
        this.httpRequestPhone(GlobalCode.areaCode, phone);
        this.mProgressDialog.setMessage("加载中...");
        this.mProgressDialog.show();
    }
    //***************** - button -


    //***************** + touch -
    @Override
    public void goBack() {
        this.hideKeyboard();
        Intent intent = new Intent(this, LoginActivity.class);
        // REORDER_TO_FRONT brings an existing LoginActivity forward instead of creating a new one,
        // then this screen finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        this.finish();
    }
    //***************** - touch -


    //***************** + api +
    private boolean isNumeric(String str){
        // With matches(), [0-9]* requires the whole string to be digits; it also accepts an empty
        // string, which click_next has already rejected.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }
    private void httpRequestPhone(String areaCode, String phone) {
        // The phone and area code are concatenated into the query string as given.
        this.mHttpRequestPhone.requestString("https://web.campus.example/app/account/ajax/isexist" + "?phone=" + phone + "&areaCode=" + areaCode);
    }
    private void httpRequestCode(String areaCode, String phone) {
        this.mHttpRequestCode.requestString("https://web.campus.example/app/account/ajax/sendmsg" + "?phone=" + phone + "&areaCode=" + areaCode);
    }
    //***************** - api -


    //***************** + parser +
    private void parserPhone(String message) {
        try {
            JSONObject mainJson = new JSONObject(message);
            if (mainJson.getInt("error") == 10012) { // number is registered, send the code
                // The phone is read again from the field rather than kept from click_next.
                String phone = this.editText_phone.getText().toString();
                this.httpRequestCode(GlobalCode.areaCode, phone);
                this.mProgressDialog.setMessage("加载中...");
                this.mProgressDialog.show();

            } else if (mainJson.getInt("error") == 0) {
                // Error 0 from the existence check means the number is not registered, so the user
                // is told to register first.
                GlobalCode.alert(this, "提示", "此手机号尚未注册，请先注册！");
            } else {
                GlobalCode.alert(this, "提示", mainJson.getString("msg"));
            }
        } catch (JSONException error) {
            // A malformed response is only logged and leaves the user on this screen.
            error.printStackTrace();
        }
    }
    private void parserCode(String message) {
        try {
            JSONObject mainJson= new JSONObject(message);
            if (mainJson.getInt("error") == 0) {
                String phone = this.editText_phone.getText().toString();
                Intent intent = new Intent(this, Forget2Activity.class);
                // The 60 becomes Forget2Activity's initial lock length; this activity is not
                // finished, so it stays beneath the next one.
                intent.putExtra("time", 60L);
                intent.putExtra("phone", phone);
                this.startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } else {
                GlobalCode.alert(this, "提示", mainJson.getString("msg"));
            }
        } catch (JSONException error) {
            error.printStackTrace();
        }
    }
    //***************** - parser -
}
