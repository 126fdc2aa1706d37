/*
 * Deletes a scheduled lesson slot for a single student, shown as the student name, subject with
 * its level in brackets, and start time taken from the TransferData intent extra. Tapping
 * img_period switches between a temporary delete of a lesson count, chosen in NumberDialog and
 * kept as text in tv_week, and a long-term delete of the whole slot. navigationBarRight turns that
 * state into a validWeek value and sends one GET request to the delete endpoint with classType 1,
 * showing a progress dialog meanwhile. The load callback hands the reply to parser. On success,
 * parser returns to ScheduleActivity or ScheduleClassActivity, chosen by EnterType, with
 * RESULT_OK.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.delete;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.schedule.controller.add.NumberDialog;
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleClassActivity;
import calvivo.com.teacher.tab.home.items.schedule.model.TransferData;

public class ScheduleDeleteSingleActivity extends MyAppCompatActivity implements View.OnClickListener, NumberDialog.NumberDialogCallBack {

    private TextView tv_sname;
    private TextView tv_cname;
    private TextView tv_date;
    private ImageView img_period;
    private TextView tv_week;
    private TextView tv_zhou;
    private TextView tv_explanation;

    private NumberDialog numberDialog;

    private ProgressDialog mProgressDialog;
    private MyHttpRequest mHttpRequest;

    /**
     * Must arrive as the "TransferData" extra. Its fields fill the header in onCreate, and its id
     * identifies the slot to delete.
     */
    private TransferData transferData = null;//数据
    /**
     * 0 sends the user back to ScheduleActivity and any other value to ScheduleClassActivity; it
     * is 0 when the extra is absent.
     */
    private int mEnterType = 0;//进入类型

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_delete_single);

        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarRight.setImageResource(R.mipmap.finish_icon_n);
        mNavigationBarRight.setVisibility(View.VISIBLE);
        mNavigationBarTitle.setText("删除");
        setNavigationBarColor(Color.parseColor("#8f7aea"));

        transferData = (TransferData) getIntent().getSerializableExtra("TransferData");
        mEnterType = getIntent().getIntExtra("EnterType", 0);

        this.tv_sname = (TextView) findViewById(R.id.tv_sname);
        this.tv_cname = (TextView) findViewById(R.id.tv_cname);
        this.tv_date = (TextView) findViewById(R.id.tv_date);
        this.img_period = (ImageView) findViewById(R.id.img_period);
        this.tv_week = (TextView) findViewById(R.id.tv_week);
        this.tv_zhou = (TextView) findViewById(R.id.tv_zhou);
        this.tv_explanation = findViewById(R.id.tv_explanation);

        this.tv_sname.setText(transferData.studentName);
        // The level is shown in brackets after the subject, for example "Piano(Grade 2)".
        this.tv_cname.setText(transferData.subjectName + "(" + transferData.subjectLevelName + ")");
        // Converts the start time from seconds precision to minutes for display.
        this.tv_date.setText(GlobalCode.formatDate(transferData.startTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));

        this.img_period.setOnClickListener(this);
        this.tv_week.setOnClickListener(this);

        // A single NumberDialog is created here and reused. Its callback is this activity, so
        // picks land in onNumberDialogSave.
        this.numberDialog = new NumberDialog();
        this.numberDialog.setCallBack(this);

        this.mHttpRequest = new MyHttpRequest(this);
        this.mProgressDialog = GlobalCode.newProgressDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Cancels out of the screen with RESULT_CANCELED. The reorder flag reuses a running schedule
     * screen rather than creating another.
     */
    public void goBack() {
        Intent mIntent = null;
        if (mEnterType == 0) {
            mIntent = new Intent(this, ScheduleActivity.class);
        } else {
            mIntent = new Intent(this, ScheduleClassActivity.class);
        }
        mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.setResult(Activity.RESULT_CANCELED);
        this.startActivity(mIntent);
        this.finish();
    }

    public void navigationBarRight() {

        // -1 stands for the long-term mode, when img_period is selected. In temporary mode
        // tv_week's text is parsed, e.g. "2" becomes 2.
        int validWeek = -1;
        if (img_period.isSelected() == false) {
            validWeek = Integer.parseInt(this.tv_week.getText().toString());
            // Zero or a negative count is refused with an alert asking for the lesson count, and
            // nothing is sent.
            if (validWeek <= 0) {
                GlobalCode.alert(this, "提示", "请输入节数！");
                return;
            }
        }

        // classType 1 identifies a single-student delete to the shared endpoint; the class screen
        // sends 0.
        httpRequest(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID, transferData.id, validWeek, 1);
        // The progress dialog is shown after the request is issued, and the load or failure
        // callback closes it.
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.img_period: {

                // Each tap flips the mode. Selected hides the count and its label, and the text
                // warns that all lessons in this slot and its class time setting are removed.
                // Unselected restores them for deleting one or more lessons.
                if (img_period.isSelected()) {
                    img_period.setSelected(false);

                    this.tv_week.setVisibility(View.VISIBLE);
                    this.tv_zhou.setVisibility(View.VISIBLE);

                    tv_explanation.setText("临时：删除本课程此时间段的排课1节或多节。");
                } else {
                    img_period.setSelected(true);

                    this.tv_week.setVisibility(View.INVISIBLE);
                    this.tv_zhou.setVisibility(View.INVISIBLE);

                    tv_explanation.setText("长期：删除本课程此时间段的所有排课，并删除对应的上课时间设置。");
                }

            }
            break;
            case R.id.tv_week: {

                FragmentManager fm = getSupportFragmentManager();

                // Showing only when no fragment holds the tag prevents opening a duplicate picker
                // on repeated taps.
                Fragment shownDialog = fm.findFragmentByTag("numberDialog");
                if (shownDialog == null) {

                    // Resets the picker to 1 on every open instead of carrying over the last
                    // choice.
                    numberDialog.setNumber(1);
                    numberDialog.show(fm, "numberDialog");

                }

            }
            break;
        }

    }

    public void onNumberDialogSave(NumberDialog dialog, int number) {

        // Filters by tag so only the lesson-count picker writes to tv_week, which
        // navigationBarRight later parses.
        if (dialog.getTag().equals("numberDialog")) {
            tv_week.setText(number + "");

        }

    }

    public void onNumberDialogCancel(NumberDialog dialog) {

    }

    private void httpRequest(String username, String token, String teacherID, int eventID, int validWeek, int classType) {
        List<MyHttpParameters> params = new ArrayList<MyHttpParameters>();

        MyHttpParameters param = null;
        param = new MyHttpParameters("token", token);
        params.add(param);
        param = new MyHttpParameters("teacherId", teacherID);
        params.add(param);
        param = new MyHttpParameters("id", eventID + "");
        params.add(param);
        param = new MyHttpParameters("validWeek", validWeek + "");
        params.add(param);
        param = new MyHttpParameters("classType", classType + "");
        params.add(param);

        // Parameters go in as token, teacherId, id, validWeek and classType. The result is
        // delivered asynchronously to the callbacks below.
        String httpurl = "https://web.schoolapp.example/app/teacher/classtimeschedule/ajax/delete?" + MyHttpParameters.parameterstoString(params);
        mHttpRequest.requestString(httpurl);
    }

    public void onStringFinishLoading(MyHttpRequest mRequest, String string) {
        // The dialog closes on any finished load, before checking which request it belongs to.
        mProgressDialog.cancel();
        mProgressDialog.hide();

        // Replies from any other request object are ignored.
        if (mRequest.equals(mHttpRequest)) {
            parser(string);
        }
    }

    public void onStringFailWithError(MyHttpRequest mRequest) {
        super.onStringFailWithError(mRequest);

        // The progress dialog is dismissed after the base class has handled the failure.
        mProgressDialog.cancel();
        mProgressDialog.hide();

    }

    public void parser(String result) {
        try {
            JSONObject json = mJsonParser.error(result);
            // The screen leaves with RESULT_OK only when error() returns a non-null object.
            if (json != null) {

                Intent mIntent = null;
                // Routes the same way as goBack, but with RESULT_OK.
                if (mEnterType == 0) {
                    mIntent = new Intent(this, ScheduleActivity.class);
                } else {
                    mIntent = new Intent(this, ScheduleClassActivity.class);
                }
                mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                this.setResult(Activity.RESULT_OK);
                this.startActivity(mIntent);
                this.finish();

            }
        } catch (JSONException e1) {
            // When the reply cannot be parsed, the delete may or may not have happened, so the
            // user is asked to refresh and check.
            e1.printStackTrace();
            GlobalCode.alert(this, "提示", "删除结果未知，请刷新后查看！");
        }
    }

}
