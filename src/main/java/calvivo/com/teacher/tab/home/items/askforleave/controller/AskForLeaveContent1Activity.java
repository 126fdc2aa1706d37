/*
 * Shows one leave record passed in as a TransferData extra and lets the user delete it. onCreate
 * reads the reason and the start and end times from the extra, dropping the seconds for display.
 * Tapping the right navigation icon sends a delete request with the record's id. The response goes
 * through onStringFinishLoading to parser, which returns to the list. The back action instead
 * brings the existing list forward without touching the record.
 */
package calvivo.com.teacher.tab.home.items.askforleave.controller;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.askforleave.model.TransferData;

public class AskForLeaveContent1Activity extends MyAppCompatActivity {

    private TextView mTextView_text;
    private TextView mTextView_date;
    private TransferData mTransferData;

    private MyHttpRequest mHttpRequest;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_askforleave_content1);

        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);
        mNavigationBarTitle.setText("请假详情");
        mNavigationBarRight.setImageResource(R.mipmap.cancel_icon_n);
        mNavigationBarRight.setVisibility(View.VISIBLE);

        mTextView_text = (TextView) findViewById(R.id.textView_text);
        mTextView_date = (TextView) findViewById(R.id.textView_date);

        Intent intent = getIntent();
        // The extra must be present under the key "TransferData"; every field shown here and the
        // id used for deletion come from it.
        mTransferData = (TransferData) intent.getSerializableExtra("TransferData");
        mTextView_text.setText(mTransferData.mReason);
        // Drops the seconds for display: "... 08:30:00" becomes "... 08:30".
        String startTime = GlobalCode.formatDate(mTransferData.mStartTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
        String endTime = GlobalCode.formatDate(mTransferData.mEndTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
        mTextView_date.setText("请假时间：" + startTime + " 至 " + endTime);

        mHttpRequest = new MyHttpRequest(this);
        mProgressDialog = GlobalCode.newProgressDialog(this);

        GlobalCode.print("AskForLeaveContent1Activity onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses the progress dialog so it does not outlive the activity's window.
        mProgressDialog.dismiss();
        GlobalCode.print("~ AskForLeaveContent1Activity onDestroy");
    }


    @Override
    public void goBack() {
        Intent intent = new Intent(AskForLeaveContent1Activity.this,AskForLeaveListActivity.class);
        // REORDER_TO_FRONT brings an existing list activity forward rather than creating another.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    public void navigationBarRight() {
        httpRequest(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID, mTransferData.mId);
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    /**
     * Builds the query from token, teacher id and record id, appends it to the delete endpoint and
     * issues the request.
     */
    private void httpRequest(String username, String userToken, String teacherID, String ID) {
        List<MyHttpParameters> p = new ArrayList<MyHttpParameters>();

        p.add(new MyHttpParameters("token", userToken));
        p.add(new MyHttpParameters("teacherId", teacherID));
        p.add(new MyHttpParameters("id", ID));

        String urlstring = "https://web.leave-portal.example/app/teacher/ajax/offwork/delete?";
        urlstring += MyHttpParameters.parameterstoString(p);
        mHttpRequest.requestString(urlstring);
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest httpRequest, String string) {
        mProgressDialog.cancel();
        mProgressDialog.hide();

        parser(string);
    }

    @Override
    public void onStringFailWithError(MyHttpRequest httpRequest) {
        // On failure the dialog closes and the detail stays open; no message is shown.
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    /**
     * Returns to the list only when mJsonParser.error gives a non-null result. A JSONException is
     * logged and the detail stays open.
     */
    private void parser(String json) {
        GlobalCode.print("parser:" + json);

        try {
            if (mJsonParser.error(json) != null) {
                gotoRecord();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void gotoRecord() {
        Intent intent = new Intent(AskForLeaveContent1Activity.this,AskForLeaveListActivity.class);
        // CLEAR_TOP removes activities above an existing list instance, so the list is on top once
        // this detail finishes.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        finish();
    }

}
