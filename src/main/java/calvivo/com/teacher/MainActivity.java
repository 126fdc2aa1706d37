/*
 * Splash entry activity that waits two seconds, reads the saved account and routes to either the
 * login screen or auto-login. onCreate creates a Handler bound to this activity's callback and
 * posts a delayed Runnable that sends an empty message, so handleMessage runs beginning() on the
 * main thread. beginning copies the stored account fields into GlobalCode's static fields, which
 * later screens read. It then starts the next activity without animation and finishes itself, so
 * this screen leaves the back stack. onDestroy drops any pending message so routing cannot fire
 * after the activity is gone.
 */
package calvivo.com.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import code.common.model.Account;
import code.common.other.GlobalCode;

import calvivo.com.teacher.login.controller.AutoLoginActivity;
import calvivo.com.teacher.login.controller.LoginActivity;

public class MainActivity extends AppCompatActivity implements Handler.Callback {

    //***************** + callback +
    @Override
    public boolean handleMessage(Message message) {
        // Runs on the main thread because the Handler was built there; returning false lets the
        // Handler's own handleMessage also run, which does nothing for a plain Handler.
        beginning();
        return false;
    }
    //***************** - callback -


    //***************** + other +
    // Handler
    public Handler mHandler = null;
    //***************** - other -


    //***************** + init +
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.getSupportActionBar().hide();

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Logs the screen size only; the value is not used elsewhere here.
        GlobalCode.print(dm.widthPixels + ", " + dm.heightPixels);

        this.mHandler = new Handler(this);

        // Show the splash screen for two seconds before routing
        this.mHandler.postDelayed(
                new Runnable() {
                    public void run(){
                        Message message = new Message();
                        mHandler.sendMessage(message);
                    }
                },
                2000);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, so the delayed Runnable cannot
        // reach beginning() and start an activity from a destroyed one.
        this.mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        GlobalCode.print("~ MainActivity onDestroy");
    }
    //***************** - init -


    //***************** + api +
    private void beginning() {
        Account account = Account.read(this);
        GlobalCode.print("account.areaCode:" + account.areaCode + ", account.username:" + account.username + ", account.accountID:" + account.accountID + ", account.schoolID:" + account.schoolID + ", account.schoolCount:" + account.schoolCount);
        // No token means no saved session, so only the area code and username are carried over for
        // the login form.
        if (account.token == null) {
            // A null or empty area code falls back to "86"; the other branch applies the same
            // rule.
            if (account.areaCode != null && !account.areaCode.equals("")) {
                GlobalCode.areaCode = account.areaCode;
            } else {
                GlobalCode.areaCode = "86";
            }
            // Username is copied only when present; otherwise GlobalCode.username keeps its
            // previous value.
            if (account.username != null) {
                GlobalCode.username = account.username;
            }
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            // Together with FLAG_ACTIVITY_NO_ANIMATION, passing 0 and 0 suppresses the transition
            // so the splash is replaced without a visible slide.
            this.overridePendingTransition(0, 0);
            this.finish();
        } else {
            if (account.areaCode != null && !account.areaCode.equals("")) {
                GlobalCode.areaCode = account.areaCode;
            } else {
                GlobalCode.areaCode = "86";
            }
            // With a token, every session field is copied unconditionally, nulls included, before
            // AutoLoginActivity takes over.
            GlobalCode.username = account.username;
            GlobalCode.token = account.token;
            GlobalCode.teacherID = account.accountID;
            GlobalCode.schoolID = account.schoolID;
            GlobalCode.schoolCount = account.schoolCount;
            GlobalCode.homeworkDraft = account.homeworkDraft;
            Intent intent = new Intent(this, AutoLoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            this.overridePendingTransition(0, 0);
            this.finish();
        }
    }
    //***************** - api -
}
