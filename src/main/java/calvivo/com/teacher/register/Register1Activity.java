/*
 * Registration screen: the user picks an area code, asks for an SMS code, then submits phone, code
 * and password. Button handlers validate the input and start one of two MyHttpRequest objects.
 * onStringFinishLoading tells the two apart by identity and routes the reply to parserCode or
 * parserRegister. A successful code request locks sending for 60 seconds, and showCountdown
 * reposts itself through mHandler once a second. GlobalCode.areaCode is shared state: the area
 * code dialog writes it, and checkPhone and both requests read it.
 */
package calvivo.com.teacher.register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.model.Connection;
import code.common.model.SMSLockData;
import code.common.other.GlobalCode;
import code.common.view.MyAreaCodeDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.login.controller.LoginActivity;

/**
 * 注册: phone with SMS code and password; on success the login screen logs in with them.
 */
public class Register1Activity extends MyAppCompatActivity implements MyAreaCodeDialog.MyAreaCodeDialogCallBack {

    //***************** + callback +
    @Override
    public void onMyAreaCodeDialogCancel(MyAreaCodeDialog dialog) {

    }
    /**
     * The chosen code goes into GlobalCode.areaCode, so a new choice affects the next send and the
     * next register.
     */
    @Override
    public void onMyAreaCodeDialogDone(MyAreaCodeDialog dialog, String code, String label) {
        GlobalCode.areaCode = code;
        this.textView_areacode.setText(label);
    }
    @Override
    public void onStringFinishLoading(MyHttpRequest request, String message) {
        // Both requests share one dialog, so it is closed before the reply is dispatched.
        this.mProgressDialog.cancel();
        this.mProgressDialog.hide();
        // Both requests call back here. Comparing the instances is what routes each reply to the
        // right parser.
        if (request == mHttpRequestCode) {
            this.parserCode(message);
        } else if (request == mHttpRequestRegister) {
            this.parserRegister(message);
        }
    }
    @Override
    public void onStringFailWithError(MyHttpRequest request) {
        // On failure only the dialog is closed. No message is shown and the send lock is not set,
        // so the user may send again.
        this.mProgressDialog.cancel();
        this.mProgressDialog.hide();
    }
    //***************** - callback -


    //***************** + other +
    private TextView textView_areacode;
    private EditText editText_phone;
    private EditText editText_code;
    private EditText editText_password1;
    private EditText editText_password2;
    private Button button_send;
    /**
     * Kept for the whole activity. Its areaCode and areaCodeLabel arrays are parallel and are
     * matched by index in onCreate.
     */
    private MyAreaCodeDialog areaCodeDialog;
    //***************** - other -


    //***************** + object +
    private MyHttpRequest mHttpRequestCode;
    private MyHttpRequest mHttpRequestRegister;
    private ProgressDialog mProgressDialog;
    /**
     * Holds the SMS resend lock. click_send refuses while isLock is true, and showCountdown reads
     * the remaining seconds from it.
     */
    private SMSLockData mSMSLockData;
    private Handler mHandler;
    /**
     * A single shared Runnable, so removeCallbacks can drop any pending tick before a new
     * countdown starts or when the screen is destroyed.
     */
    private Runnable mTick = new Runnable() {
        @Override
        public void run() {
            showCountdown();
        }
    };
    //***************** - object -


    //***************** + init +
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register1);
        this.mNavigationBarLeft.setVisibility(View.VISIBLE);
        this.mNavigationBarTitle.setText("注册");
        super.setNavigationBarDrawable(R.mipmap.top_1);

        this.textView_areacode = (TextView) this.findViewById(R.id.textView_areacode);
        this.editText_phone = (EditText) this.findViewById(R.id.editText_phone);
        this.editText_code = (EditText) this.findViewById(R.id.editText_code);
        this.editText_password1 = (EditText) this.findViewById(R.id.editText_password1);
        this.editText_password2 = (EditText) this.findViewById(R.id.editText_password2);
        this.button_send = (Button) this.findViewById(R.id.button_send);
        TextView textView_agreement = (TextView) this.findViewById(R.id.textView_agreement);
        textView_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        this.areaCodeDialog = new MyAreaCodeDialog();
        this.areaCodeDialog.setCallBack(this);
        // Defaults to 86 when nothing was chosen before. The loop then shows the label whose code
        // matches; with no match, the label from the layout stays.
        if (GlobalCode.areaCode == null || GlobalCode.areaCode.equals("")) {
            GlobalCode.areaCode = "86";
        }
        for (int i = 0; i < this.areaCodeDialog.areaCode.length; i++) {
            if (GlobalCode.areaCode.equals(this.areaCodeDialog.areaCode[i])) {
                this.textView_areacode.setText(this.areaCodeDialog.areaCodeLabel[i]);
                break;
            }
        }
        // Keeps the keyboard closed when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        this.mHttpRequestCode = new MyHttpRequest(this);
        this.mHttpRequestRegister = new MyHttpRequest(this);
        // Only the register request is set to POST. The code request keeps MyHttpRequest's default
        // method.
        this.mHttpRequestRegister.mRequestMethod = "POST";
        this.mProgressDialog = GlobalCode.newProgressDialog(this);
        this.mSMSLockData = new SMSLockData();
        this.mHandler = new Handler();
        GlobalCode.print("Register1Activity onCreate");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalCode.print("~ Register1Activity onDestroy");
        // Stops the countdown so no tick runs on a destroyed screen, then cancels both pending
        // requests.
        this.mHandler.removeCallbacks(mTick);
        this.mProgressDialog.dismiss();
        this.mHttpRequestCode.requestCancel();
        this.mHttpRequestRegister.requestCancel();
    }
    //***************** - init -


    //***************** + button -
    public void click_areacode(View view) {
        this.hideKeyboard();
        // The tag lookup keeps a second tap from adding the dialog again while it is already
        // shown.
        if (this.getSupportFragmentManager().findFragmentByTag("areaCodeDialog") == null) {
            FragmentManager manager = this.getSupportFragmentManager();
            this.areaCodeDialog.setCurrentAreaCode(GlobalCode.areaCode);
            this.areaCodeDialog.show(manager, "areaCodeDialog");
        }
    }
    public void click_send(View view) {
        this.hideKeyboard();
        // Sending is refused during the 60-second lock, or when checkPhone fails, which shows its
        // own alert.
        if (this.mSMSLockData.isLock || !this.checkPhone()) {
            return;
        }

        String phone = this.editText_phone.getText().toString();
        // Only reached after checkPhone passes, so phone is digits only and long enough for the
        // chosen area code.
        this.mHttpRequestCode.requestString("https://web.campus.example/app/account/ajax/sendmsg" + "?phone=" + phone + "&areaCode=" + GlobalCode.areaCode);
        this.mProgressDialog.setMessage("加载中...");
        this.mProgressDialog.show();
    }
    public void click_agreement(View view) {
        this.hideKeyboard();
        Intent intent = new Intent(this, AgreementActivity.class);
        this.startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
    public void click_register(View view) {
        this.hideKeyboard();
        if (!this.checkPhone()) {
            return;
        }

        String code = this.editText_code.getText().toString();
        // The code must have at least 4 characters. An empty field gets its own message.
        if (code.length() <= 0) {
            GlobalCode.alert(this, "提示", "请输入验证码!");
            return;
        } else if (code.length() < 4) {
            GlobalCode.alert(this, "提示", "验证码不少于4位！");
            return;
        }

        // The checks run in order and stop at the first failure, so only one alert shows at a
        // time.
        String password1 = this.editText_password1.getText().toString();
        String password2 = this.editText_password2.getText().toString();
        if (password1.length() <= 0) {
            GlobalCode.alert(this, "提示", "请输入密码！");
            return;
        } else if (password1.length() < 8) {
            GlobalCode.alert(this, "提示", "密码长度不小于8位！");
            return;
        } else if (password2.length() <= 0) {
            GlobalCode.alert(this, "提示", "请再次输入密码！");
            return;
        } else if (password2.length() < 8) {
            GlobalCode.alert(this, "提示", "密码长度不小于8位！");
            return;
        } else if (!password1.equals(password2)) {
            GlobalCode.alert(this, "提示", "两次输入密码不一致！");
            return;
        } else if (!Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,20}$").matcher(password1).matches()) {
            GlobalCode.alert(this, "提示", "密码仅支持数字与字母组成!");
            return;
        }

        String phone = this.editText_phone.getText().toString();
        // Every value passes through encodeParam, so characters such as + or & in the password
        // stay inside their own parameter.
        this.mHttpRequestRegister.requestString(Connection.kURL_REGISTER + "areaCode=" + encodeParam(GlobalCode.areaCode) + "&phone=" + encodeParam(phone) + "&password=" + encodeParam(password1) + "&code=" + encodeParam(code));
        this.mProgressDialog.setMessage("加载中...");
        this.mProgressDialog.show();
    }
    //***************** - button -


    //***************** + touch -
    @Override
    public void goBack() {
        this.hideKeyboard();
        Intent intent = new Intent(this, LoginActivity.class);
        // REORDER_TO_FRONT brings a LoginActivity already in the task forward instead of creating
        // a new one; this screen then finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        this.finish();
    }
    //***************** - touch -


    //***************** + api +
    private boolean checkPhone() {
        // A null or empty area code is rejected first. onCreate normally prevents this by
        // defaulting to 86.
        if (GlobalCode.areaCode == null || GlobalCode.areaCode.length() <= 0) {
            GlobalCode.alert(this, "提示", "请选择手机区号!");
            return false;
        }

        String phone = this.editText_phone.getText().toString();
        if (phone.length() <= 0) {
            GlobalCode.alert(this, "提示", "请输入手机号码!");
            return false;
        }
        // Area code 853 needs at least 8 digits and any other code at least 11: under 853, 1234567
        // fails and 12345678 passes.
        if (GlobalCode.areaCode.equals("853")) {
            if (phone.length() < 8) {
                GlobalCode.alert(this, "提示", "手机号码不少于8位！");
                return false;
            }
        } else if (phone.length() < 11) {
            GlobalCode.alert(this, "提示", "手机号码不少于11位！");
            return false;
        }
        // Runs after the length tests, so an 11-character entry containing a letter passes the
        // length test and fails here. The empty string is already excluded above.
        if (!Pattern.compile("[0-9]*").matcher(phone).matches()) {
            GlobalCode.alert(this, "提示", "手机号码格式不对!");
            return false;
        }
        return true;
    }
    /**
     * Every Java platform must support UTF-8, so the catch only satisfies the checked exception.
     * String.valueOf turns a null into the text null rather than failing.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
    // Resend countdown on the send button, one tick a second
    private void showCountdown() {
        long second = this.mSMSLockData.remainingTime();
        // While locked, the button is disabled and shows the seconds, such as 59s, and the tick
        // reposts itself after 1000 ms. Once isLock reads false, the chain stops and the button
        // gets its send label back.
        if (this.mSMSLockData.isLock) {
            this.button_send.setEnabled(false);
            this.button_send.setText(String.format("%ds", second));
            this.mHandler.postDelayed(mTick, 1000);
        } else {
            this.button_send.setEnabled(true);
            this.button_send.setText("获取验证码");
        }
    }
    //***************** - api -


    //***************** + parser +
    private void parserCode(String message) {
        try {
            JSONObject mainJson = new JSONObject(message);
            // An error value of 0 means success. Any other value shows the server's msg text.
            if (mainJson.getInt("error") == 0) {
                // Locks sending for 60 seconds. Any pending tick is removed before showCountdown
                // starts, so only one chain reposts itself.
                this.mSMSLockData.lock(60);
                this.mHandler.removeCallbacks(mTick);
                this.showCountdown();
            } else {
                GlobalCode.alert(this, "提示", mainJson.getString("msg"));
            }
        } catch (JSONException error) {
            // An unparseable reply is only logged. The dialog is already closed and nothing is
            // shown to the user.
            error.printStackTrace();
        }
    }
    private void parserRegister(String message) {
        try {
            JSONObject mainJson = new JSONObject(message);
            if (mainJson.getInt("error") == 0) {
                Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
                // A new LoginActivity reads the extras in onCreate and logs in with them
                Intent intent = new Intent(this, LoginActivity.class);
                // CLEAR_TOP closes any activities above a LoginActivity already in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("phone", this.editText_phone.getText().toString());
                // The password is passed exactly as typed, the same value sent to the server.
                intent.putExtra("password", this.editText_password1.getText().toString());
                this.startActivity(intent);
                this.finish();
            } else {
                GlobalCode.alert(this, "提示", mainJson.getString("msg"));
            }
        } catch (JSONException error) {
            error.printStackTrace();
        }
    }
    //***************** - parser -
}
