/*
 * Collects a leave reason for the students or sessions passed in the "TransferData" extra and
 * sends them to the server in one request. onCreate reads the extras, summarises the selection,
 * and finally calls initData to create the request object and progress dialog. The right
 * navigation button builds per-item parameters and passes them to httpRequest, and the string
 * callback hands the reply to parser. After a successful submit or on back, the screen returns to
 * the roll-call list or to a schedule screen, chosen by EnterType and CourseType.
 */
package calvivo.com.teacher.tab.home.items.rollcall.controller.callleave;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.rollcall.controller.callgroup.CallGroupActivity;
import calvivo.com.teacher.tab.home.items.rollcall.controller.callsingle.CallSingleActivity;
import calvivo.com.teacher.tab.home.items.rollcall.controller.segmented.RollCallSegmentedActivity;
import calvivo.com.teacher.tab.home.items.rollcall.model.callleave.RollCallLeaveData;
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleClassActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleClassSelectActivity;

public class CallLeaveReasonActivity extends MyAppCompatActivity implements TextWatcher
{
    /**
     * Upper limit on reason length; afterTextChanged enforces it and the counter shows it.
     */
    private static final int MAX_NUM = 255;

    private MyHttpRequest mHttpRequest;
    private ProgressDialog mProgressDialog;

    // receive
    private ArrayList mReceiveSelectArr;
    /**
     * Decides where goBack and a successful submit lead: 0 to the roll-call list screens, 1 to the
     * schedule screens.
     */
    private int mReceiveEnterType = 0; // 0 from list; 1 from curriculum
    /**
     * 1 is handled as single and anything else as group for the colour, summary and gotoSchedule.
     * goBack in list mode acts only on exactly 1 or 0.
     */
    private int mReceiveCourseType;

    private TextView mTextView_course;
    private TextView mTextView_edit;
    private EditText mEditText_content;
    private TextView mTextView_length;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rollcall_leave_reason);

        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);

        mNavigationBarTitle.setText("请假原因");

        mNavigationBarRight.setVisibility(View.VISIBLE);
        mNavigationBarRight.setImageResource(R.mipmap.submit_icon_n);

        mTextView_course = findViewById(R.id.textView_course);
        mTextView_edit = findViewById(R.id.textView_edit);
        mEditText_content = findViewById(R.id.editText_content);
        mTextView_length = findViewById(R.id.textView_length);
        mTextView_length.setText("0/" + MAX_NUM);
        mEditText_content.addTextChangedListener(this);

        mReceiveEnterType = getIntent().getIntExtra("EnterType", 0);
        mReceiveCourseType = getIntent().getIntExtra("CourseType", 1);
        // Must be present and hold only RollCallLeaveData, since the loops below and
        // navigationBarRight cast every element.
        mReceiveSelectArr = (ArrayList)getIntent().getSerializableExtra("TransferData");

        // navigationBar color
        if (mReceiveCourseType == 1)
            setNavigationBarColor(Color.argb(255,143,122,234));
        else
            setNavigationBarColor(Color.argb(255,131,184,85));

        // course
        if (mReceiveCourseType == 1)
        {
            ArrayList<String> list = new ArrayList<>();
            for (Object object : mReceiveSelectArr)
            {
                RollCallLeaveData data = (RollCallLeaveData)object;
                // For example, student "Amy" at "10:00" becomes "Amy(10:00)". Entries are joined
                // with a full-width comma.
                String course = String.format("%s(%s)", data.studentName, data.classTime);
                list.add(course);
            }
            String s = TextUtils.join("，", list);
            mTextView_course.setText(s);

            // The count is the number of selected items, so three items show 共3课时.
            String edit = String.format("共%d课时", mReceiveSelectArr.size());
            mTextView_edit.setText(edit);
        }
        else // group
        {
            ArrayList<String> list = new ArrayList<>();
            for (Object object : mReceiveSelectArr)
            {
                RollCallLeaveData data = (RollCallLeaveData)object;
                String item = String.format("%s", data.studentName);
                list.add(item);
            }
            String s = TextUtils.join("，", list);
            mTextView_course.setText(s);

            String edit = String.format("共%d位", mReceiveSelectArr.size());
            mTextView_edit.setText(edit);
        }

        // mHttpRequest and mProgressDialog exist only after this call, and onDestroy and
        // navigationBarRight use both.
        initData();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Both objects were created in initData, which onCreate always reaches last.
        mHttpRequest.requestCancel();
        mProgressDialog.dismiss();
        GlobalCode.print("~ CallLeaveReasonActivity onDestroy");
    }

    private void initData()
    {
        mHttpRequest = new MyHttpRequest(this);
        // Set once here. Every submit reuses this one request object.
        mHttpRequest.mRequestMethod = "POST";

        // progress
        mProgressDialog = GlobalCode.newProgressDialog(this);
        GlobalCode.print("CallLeaveReasonActivity onCreate");
    }

    //----------------------------------------------------------------------------------------------
    // actions && response
    @Override
    public void goBack()
    {
        // REORDER_TO_FRONT brings an existing instance of the target forward, then this screen
        // finishes. In schedule mode RESULT_CANCELED tells the caller nothing was submitted. With
        // EnterType 0 and a CourseType other than 0 or 1, nothing happens.
        if (mReceiveEnterType == 0) // from list
        {
            if (mReceiveCourseType == 1) // single
            {
                Intent intent = new Intent(this, CallSingleActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
            else if (mReceiveCourseType == 0) // group
            {
                Intent intent = new Intent(this, CallGroupActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        }
        else if (mReceiveEnterType == 1)
        {
            if (mReceiveCourseType == 1)
            {
                Intent intent = new Intent(this, ScheduleClassActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                setResult(RESULT_CANCELED);
                startActivity(intent);
                finish();
            }
            else
            {
                Intent intent = new Intent(this, ScheduleClassSelectActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                setResult(RESULT_CANCELED);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void navigationBarRight()
    {
        hideKeyboard();

        List<MyHttpParameters> arr = new ArrayList<>();

        // Each item adds two parameters keyed by its index. Item 0 gives
        // ClockInLogBean_0_studentId and ClockInLogBean_0_classTimeScheduleId.
        for (int i = 0; i < mReceiveSelectArr.size(); i++)
        {
            RollCallLeaveData data = (RollCallLeaveData)mReceiveSelectArr.get(i);

            String studentIdKey = "ClockInLogBean_" + i + "_studentId";
            String scheduleIdKey = "ClockInLogBean_" + i + "_classTimeScheduleId";
            String studentIdValue = "" + data.studentId;
            String scheduleIdValue = "" + data.classTimeScheduleId;

            arr.add(new MyHttpParameters(studentIdKey, studentIdValue));
            arr.add(new MyHttpParameters(scheduleIdKey, scheduleIdValue));
        }

        String reason = "";
        // Empty text sends an empty reason. Otherwise the text goes through Uri.encode before
        // joining the parameters that httpRequest places in the URL query.
        if (mEditText_content.length() > 0)
        {
            reason = Uri.encode(mEditText_content.getText().toString());
        }

        httpRequest(GlobalCode.token, GlobalCode.teacherID, arr, reason);

        // The dialog opens after the request starts and is closed by either response callback.
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Deleting here fires this callback again with the shorter text, which then passes the
        // check. Pasting 300 characters leaves 255 and the counter reads "255/255".
        if (s.length() > MAX_NUM)
            s.delete(MAX_NUM, s.length());

        mTextView_length.setText("" + String.valueOf(s.length()) + "/" + MAX_NUM);
    }

    //----------------------------------------------------------------------------------------------
    // http request
    private void httpRequest(String inToken, String inTeacherId, List inDataArr, String inReason)
    {
        // Parameter order is token, teacherId and reason, then the indexed pairs built in
        // navigationBarRight.
        List<MyHttpParameters> rootData = new ArrayList<>();

        MyHttpParameters paramToken = new MyHttpParameters("token", inToken);
        rootData.add(paramToken);

        MyHttpParameters paramTeacherId = new MyHttpParameters("teacherId", inTeacherId);
        rootData.add(paramTeacherId);

        MyHttpParameters paramReason = new MyHttpParameters("reason", inReason);
        rootData.add(paramReason);

        for (int i = 0; i < inDataArr.size(); i++)
        {
            MyHttpParameters rowParam = (MyHttpParameters)inDataArr.get(i);
            rootData.add(rowParam);
        }

        String url = "https://web.teacher-app.example/app/teacher/ajax/studentoffwork/add?"
                + MyHttpParameters.parameterstoString(rootData);
        mHttpRequest.requestString(url);
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest httpRequest, String responseString)
    {
        mProgressDialog.cancel();
        mProgressDialog.hide();

        // The dialog is closed before parsing, so a slow parse or a thrown error cannot leave it
        // showing.
        parser(responseString);
    }

    @Override
    public void onStringFailWithError(MyHttpRequest httpRequest)
    {
        // A failure only closes the dialog, with no message, so the user can press submit again.
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    //----------------------------------------------------------------------------------------------
    // parser

    private void parser(String result)
    {
        try
        {
            // A non-null result is treated as success. A null result leaves the screen open with
            // no message.
            JSONObject jsonData = mJsonParser.error(result);
            if (jsonData != null)
            {
                Toast toast = Toast.makeText(this, "请假成功", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // EnterType 0 returns to the list; otherwise the schedule screens are used.
                if (mReceiveEnterType == 0)
                    gotoList();
                else
                    gotoSchedule();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();

            // A malformed reply means the leave may or may not have been saved, hence the hint to
            // refresh.
            Toast toast = Toast.makeText(this, "请假结果未知，请刷新确认", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    private void gotoList()
    {
        Intent intent = new Intent(this, RollCallSegmentedActivity.class);
        // CLEAR_TOP removes activities above an existing RollCallSegmentedActivity so the list is
        // on top again, entering from the left.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        finish();
    }

    private void gotoSchedule()
    {
        Intent intent;
        if (mReceiveCourseType == 1)
            intent = new Intent(this, ScheduleClassActivity.class);
        else
            intent = new Intent(this, ScheduleClassSelectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // RESULT_OK tells the schedule caller the leave was recorded. The target screen is chosen
        // the same way as in goBack's schedule branch.
        setResult(RESULT_OK);
        startActivity(intent);
        finish();
    }
}
