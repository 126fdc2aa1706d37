/*
 * Screen whose leave button posts a logout request with the global token and shows a progress
 * dialog until the response arrives. The shared response callback closes the dialog and, on error
 * 0, hands navigation to the base class's mJsonParser; any other error shows the server's msg. The
 * isRun flag is cleared in onPause, and when the window regains focus after that, the whole task
 * restarts from MainActivity. onDestroy dismisses the dialog and cancels the request.
 */
package calvivo.com.teacher.enter.controller;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.MainActivity;
import calvivo.com.teacher.R;

public class NoDataActivity extends MyAppCompatActivity {

    //***************** + other +
    private boolean isRun = true;
    //***************** - other -


    //***************** + object +
    private MyHttpRequest mHttpRequestLogout;
    private ProgressDialog mProgressDialog;
    //***************** - object -


    //***************** + init +
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_no_data);
        if (GlobalCode.username != null) {
            // The title shows the username only when one is set.
            this.mNavigationBarTitle.setText(GlobalCode.username);
        }
        
        this.mHttpRequestLogout = new MyHttpRequest(this);
        this.mProgressDialog = GlobalCode.newProgressDialog(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.mProgressDialog.dismiss();
        this.mHttpRequestLogout.requestCancel();
    }
    //***************** - init -


    //***************** + callback +
    @Override
    public void onStringFinishLoading(MyHttpRequest request, String message) {
        // The dialog is closed but kept rather than dismissed, because the same instance is shown
        // again on the next tap.
        this.mProgressDialog.cancel();
        this.mProgressDialog.hide();
        try {
            JSONObject mainJson = new JSONObject(message);
            if (mainJson.getInt("error") == 0) {
                // Error 0 delegates the next screen to the base class's mJsonParser instead of
                // navigating here.
                super.mJsonParser.gotoLoginWithError();
            } else {
                GlobalCode.alert(this, "提示", mainJson.getString("msg"));
            }

        } catch (JSONException error) {
            // Unparseable JSON is only logged; the dialog has already been closed above.
            error.printStackTrace();
        }

    }
    @Override
    public void onStringFailWithError(MyHttpRequest request) {
        this.mProgressDialog.cancel();
        this.mProgressDialog.hide();
    }
    //***************** - callback -


    //***************** + button -
    public void click_leave(View view) {
        // The same dialog instance is reused, so its message is set again before each show.
        this.mHttpRequestLogout.requestString("https://web.campus.example/app/ajax/logout", GlobalCode.token);
        this.mProgressDialog.setMessage("加载中...");
        this.mProgressDialog.show();
    }
    //***************** - button -


    //***************** + touch -
    @Override public void goBack() {
        super.goBack();
        this.finish();
    }
    //***************** - touch -


    //***************** + parser +
    @Override
    protected void onPause() {
        super.onPause();
        this.isRun = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Coming back after leaving the screen restarts the app from the entry activity
        if (hasFocus == true && isRun == false) {
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK with CLEAR_TASK empties the current task so MainActivity starts fresh as
            // its only activity; this one then finishes.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            this.finish();
        }
    }
    //***************** - parser -
}
