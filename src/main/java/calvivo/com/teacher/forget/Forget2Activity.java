/*
 * Second step of password recovery: the user enters the SMS code, which is passed with the phone
 * to Forget3Activity, and can ask for a new code once a resend lock ends. An SMSLockData holds the
 * lock, started from the "time" extra in onCreate and again after each successful resend. While
 * the activity is resumed, a java.util.Timer fires every second on its own thread and posts an
 * empty message to a main-thread Handler. handleMessage refreshes the seconds label and swaps it
 * for the resend link once the lock clears. onPause and onDestroy stop the timer.
 */
package calvivo.com.teacher.forget;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.model.SMSLockData;
import code.common.other.GlobalCode;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;

public class Forget2Activity extends MyAppCompatActivity implements Handler.Callback {

    //***************** + callback +
    @Override
    public boolean handleMessage(Message message) {
        // Updates only while locked; isLock is tested again after remainingTime, and when that
        // second check finds the lock gone, the resend link replaces the countdown.
        if (this.mSMSLockData.isLock == true) {
            long temp = this.mSMSLockData.remainingTime();
            this.textView_second.setText(String.format("%ds", temp));
            if (this.mSMSLockData.isLock == false) {
                this.tv_SMS.setVisibility(View.VISIBLE);
                this.textView_second.setVisibility(View.INVISIBLE);
            }
        }
        return false;
    }
    @Override
    public void onStringFinishLoading(MyHttpRequest request, String message) {
        this.mProgressDialog.cancel();
        this.mProgressDialog.hide();
        if (request == mHttpRequestCode) {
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
    private EditText editText_captcha;
    private TextView textView_second;
    private String mPhone;
    /**
     * Holds the code last read from the field by click_next.
     */
    private String input = null;
    //***************** - other -


    //***************** + object +
    private MyHttpRequest mHttpRequestCode;
    private ProgressDialog mProgressDialog;
    private SMSLockData mSMSLockData;
    private Timer pTimer;
    private TimerTask pTimerTask;
    private Handler pHandler;
    private TextView tv_SMS;
    //***************** - object -


    //***************** + init +
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_forget2);
        this.mNavigationBarLeft.setVisibility(View.VISIBLE);
        this.mNavigationBarTitle.setText("手机验证");
        super.setNavigationBarDrawable(R.mipmap.top_1);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        this.editText_captcha = (EditText)this.findViewById(R.id.editText_captcha);
        this.textView_second = (TextView)this.findViewById(R.id.textView_second);

        this.tv_SMS = (TextView) findViewById(R.id.textView_again);
        this.tv_SMS.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        this.mHttpRequestCode = new MyHttpRequest(this);
        this.mProgressDialog = GlobalCode.newProgressDialog(this);

        Intent intent = this.getIntent();
        this.mPhone = intent.getStringExtra("phone");
        // A missing extra yields 0, so the lock stays off and onResume shows the resend link at
        // once.
        long time = intent.getLongExtra("time", 0);
        this.mSMSLockData = new SMSLockData();
        if (time > 0) {
            this.mSMSLockData.lock(time);
        }

        // Created on the main thread, so timer messages are handled where views may be changed.
        this.pHandler = new Handler(this);

        GlobalCode.print("Forget2Activity onCreate");
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Sets the views immediately on resume rather than waiting for the timer's first message.
        if (this.mSMSLockData.isLock) {
            this.tv_SMS.setVisibility(View.INVISIBLE);
            this.textView_second.setVisibility(View.VISIBLE);
            long temp = this.mSMSLockData.remainingTime();
            this.textView_second.setText(String.format("%d秒", temp));
        } else {
            this.tv_SMS.setVisibility(View.VISIBLE);
            this.textView_second.setVisibility(View.INVISIBLE);
        }
        // Paired with stopTimer in onPause; each resume builds a fresh Timer because a cancelled
        // Timer cannot be scheduled again.
        startTimer();
    }
    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalCode.print("~ Forget2Activity onDestroy");
        this.mHttpRequestCode.requestCancel();
        if (this.mProgressDialog != null) {
            this.mProgressDialog.dismiss();
        }
        this.stopTimer();
    }
    //***************** - init -


    //***************** + button -
    public void click_next(View view) {
        this.hideKeyboard();
        this.input = this.editText_captcha.getText().toString();
        if (this.input.length() <= 0) {
            GlobalCode.alert(this, "提示", "请输入验证码!");
            return;
        }
        // Codes shorter than GlobalCode.kCAPTCHA_LENGTH are rejected before leaving this screen.
        if (this.input.length() < GlobalCode.kCAPTCHA_LENGTH) {
            GlobalCode.alert(this, "提示", "验证码不少于4位！");
            return;
        }
        if (this.input != null) {
            // The code is not checked here; it is forwarded with the phone for Forget3Activity to
            // use.
            Intent intent = new Intent(this, Forget3Activity.class);
            intent.putExtra("phone", this.mPhone);
            intent.putExtra("code", this.input);
            this.startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }
    public void click_resend(View view) {
        // Resending uses the area code chosen on the previous screen, held in GlobalCode.areaCode.
        this.httpRequestCode(GlobalCode.areaCode, this.mPhone);
        this.mProgressDialog.setMessage("加载中...");
        this.mProgressDialog.show();
    }
    //***************** - button -


    //***************** + touch -
    @Override
    public void goBack() {
        this.hideKeyboard();
        Intent intent = new Intent(this, Forget1Activity.class);
        // REORDER_TO_FRONT returns to the existing Forget1Activity instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        this.finish();
    }
    //***************** - touch -


    //***************** + api +
    private void httpRequestCode(String areaCode, String phone) {
        this.mHttpRequestCode.requestString("https://web.campus.example/app/account/ajax/sendmsg" + "?phone=" + phone + "&areaCode=" + areaCode);
    }
    //***************** - api -


    //***************** + parser +
    private void parserCode(String message) {
        try {
            JSONObject mainJson= new JSONObject(message);
            if (mainJson.getInt("error") == 0) {
                // A successful resend starts a new 60-second lock; the branch below mirrors
                // onResume so the countdown appears at once instead of on the next tick.
                this.mSMSLockData.lock(60);
                if (this.mSMSLockData.isLock) {
                    this.tv_SMS.setVisibility(View.INVISIBLE);
                    this.textView_second.setVisibility(View.VISIBLE);
                    long temp = this.mSMSLockData.remainingTime();
                    this.textView_second.setText(String.format("%ds", temp));
                } else {
                    this.tv_SMS.setVisibility(View.VISIBLE);
                    this.textView_second.setVisibility(View.INVISIBLE);
                }
            } else {
                GlobalCode.alert(this, "提示", mainJson.getString("msg"));
            }
        } catch (JSONException error) {
            error.printStackTrace();
        }
    }

    // Ticks once a second to refresh the resend countdown
    public void startTimer(){
        // Scheduled with 0 delay and a 1000 ms period; the task runs on the Timer's background
        // thread, so it only posts to pHandler instead of touching views.
        this.pTimer = new java.util.Timer();
        this.pTimerTask = new java.util.TimerTask() {
            public void run() {
                pHandler.sendEmptyMessage(0);
            }
        };
        this.pTimer.schedule(this.pTimerTask, 0, 1000);
    }
    public void stopTimer(){
        // Both objects are cancelled and nulled, so repeated calls such as onPause followed by
        // onDestroy do nothing.
        if (this.pTimer != null) {
            this.pTimer.cancel();
            this.pTimer = null;
        }
        if(this.pTimerTask != null) {
            this.pTimerTask.cancel();
            this.pTimerTask = null;
        }
    }
    //***************** - parser -
}
