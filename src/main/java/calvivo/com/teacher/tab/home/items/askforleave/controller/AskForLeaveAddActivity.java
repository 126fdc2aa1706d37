/*
 * Collects a leave request, made of a reason of at most 255 characters and a start and end date
 * and time, posts it to the leave service, then returns to the leave list. The date and time text
 * views hold the current values as strings. Tapping one opens a shared date or time dialog
 * fragment under a tag naming that field, and the dialog's OK callback writes the chosen value
 * back into the view that the tag picks. On submit, the four strings are joined, parsed, checked
 * for order, reformatted and sent through httpRequest. The response arrives in
 * onStringFinishLoading, which hands it to parser.
 */
package calvivo.com.teacher.tab.home.items.askforleave.controller;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;

import calvivo.com.teacher.R;

/**
 * Acts as its own listener for text edits, view clicks and both dialog callbacks, so every field
 * reports back to this one instance.
 */
public class AskForLeaveAddActivity extends MyAppCompatActivity implements TextWatcher, View.OnClickListener, AskForLeaveAddDateDialog.onCallBack, AskForLeaveAddTimeDialog.onCallBack {

    /**
     * Caps the reason length; afterTextChanged trims the text to it and the counter shows it as
     * the denominator.
     */
    private static final int MAX_NUM = 255;

    private LinearLayout mLinearLayout;
    private EditText mEditText;
    private TextView mTextView_length;
    private TextView mTextView_StartDate;
    private TextView mTextView_EndDate;
    private TextView mTextView_StartTime;
    private TextView mTextView_EndTime;
    /**
     * One date dialog and one time dialog are built in onCreate and reused for both the start and
     * end fields; the tag passed to show tells the OK callback which field to update.
     */
    private AskForLeaveAddDateDialog mAskForLeaveAddDateDialog;
    private AskForLeaveAddTimeDialog mAskForLeaveAddTimeDialog;

    /**
     * Set to POST in initHttp; its results come back through onStringFinishLoading and
     * onStringFailWithError.
     */
    private MyHttpRequest mHttpRequest;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_askforleave_add);

        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);
        mNavigationBarTitle.setText("申请请假");
        mNavigationBarRight.setImageResource(R.mipmap.submit_icon_n);
        mNavigationBarRight.setVisibility(View.VISIBLE);

        initView();
        initHttp();

        mAskForLeaveAddDateDialog = new AskForLeaveAddDateDialog();
        mAskForLeaveAddDateDialog.setCallBack(this);
        mAskForLeaveAddTimeDialog = new AskForLeaveAddTimeDialog();
        mAskForLeaveAddTimeDialog.setCallBack(this);

        GlobalCode.print("AskForLeaveAddActivity onCreate");
    }

    private void initView() {
        mLinearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        mEditText = (EditText) findViewById(R.id.editText);
        mTextView_length = (TextView) findViewById(R.id.textView_length);
        mTextView_StartDate = (TextView) findViewById(R.id.textView_StartDate);
        mTextView_StartTime = (TextView) findViewById(R.id.textView_StartTime);
        mTextView_EndDate = (TextView) findViewById(R.id.textView_EndDate);
        mTextView_EndTime = (TextView) findViewById(R.id.textView_EndTime);

        // Tapping the container background hides the soft keyboard.
        mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });

        // Starts the counter at "0/255" because no text change has fired yet when the watcher is
        // attached.
        mTextView_length.setText("0/" + MAX_NUM);
        mEditText.addTextChangedListener(this);

        // Seeds both dates with today in the default time zone and the times with 00:00 and 23:59,
        // so an untouched form covers one whole day and passes the order check in
        // navigationBarRight.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        sdf.setTimeZone(TimeZone.getDefault());
        Date now = new Date();

        mTextView_StartDate.setText(sdf.format(now));
        mTextView_EndDate.setText(sdf.format(now));
        mTextView_StartTime.setText("00:00");
        mTextView_EndTime.setText("23:59");

        mTextView_StartDate.setOnClickListener(this);
        mTextView_EndDate.setOnClickListener(this);
        mTextView_StartTime.setOnClickListener(this);
        mTextView_EndTime.setOnClickListener(this);
    }

    private void initHttp() {
        mHttpRequest = new MyHttpRequest(this);
        mHttpRequest.mRequestMethod = "POST";
        mProgressDialog = GlobalCode.newProgressDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses the progress dialog so it does not outlive the activity's window.
        mProgressDialog.dismiss();
        GlobalCode.print("~ AskForLeaveAddActivity onDestroy");
    }


    @Override
    public void goBack() {
        // REORDER_TO_FRONT brings an existing list activity forward rather than stacking a new one
        // on top.
        Intent intent = new Intent(AskForLeaveAddActivity.this,AskForLeaveListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    public void navigationBarRight() {
        hideKeyboard();

        // An empty reason stops here with an alert, and nothing is sent.
        if (mEditText.length() <= 0) {
            GlobalCode.alert(this, "提示", "请输入请假原因！");
            return;
        }

        String reason = mEditText.getText().toString();
        reason = Uri.encode(reason);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date start = null;
        Date end = null;
        try {
            // Rebuilds full timestamps from the view strings: date text plus "08:30" gives "...
            // 08:30:00", which fits the "yyyy/MM/dd HH:mm:ss" pattern. Seconds are always zero.
            start = sdf.parse(mTextView_StartDate.getText().toString() + " " + mTextView_StartTime.getText().toString() + ":00");
            end = sdf.parse(mTextView_EndDate.getText().toString() + " " + mTextView_EndTime.getText().toString() + ":00");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Only a start strictly after the end is rejected; equal start and end times pass.
        if (start.after(end)) {
            GlobalCode.alert(this, "提示", "开始时间必需少于结束时间！");
            return;
        }

        // Converts to the dash-separated form sent to the server, then URI-encodes it so the space
        // and colons survive in the query string.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String startTime = sdf.format(start);
        String endTime = sdf.format(end);
        startTime = Uri.encode(startTime);
        endTime = Uri.encode(endTime);

        // The request is started before the progress dialog is shown; both the success and failure
        // callbacks close the dialog.
        httpRequest(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID, reason, startTime, endTime);
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trims typed or pasted text past 255 characters. The delete re-enters this method with
        // length 255, which skips the trim and only updates the counter. Pasting 300 characters
        // removes 45 and shows "255/255".
        if (s.length() > MAX_NUM) {
            s.delete(MAX_NUM, s.length());
        }

        mTextView_length.setText(String.valueOf(s.length()) + "/" + MAX_NUM);
    }

    @Override
    public void onClick(View v) {
        // Each branch follows one pattern. It skips if a dialog with that field's tag is already
        // showing, which guards against double taps. It then parses the view's current text and
        // opens the dialog preset to it. Text that fails to parse returns without opening
        // anything.
        if (v.equals(mTextView_StartDate)) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("StartDateDialog");
            if (fragment == null) {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                Date date = null;
                try {
                    date = sdf.parse(mTextView_StartDate.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (date == null) {
                    return;
                }

                // Calendar.MONTH is zero-based, which is the form that DatePicker.init in the date
                // dialog expects.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                FragmentManager fragmentManager = getSupportFragmentManager();
                mAskForLeaveAddDateDialog.setDate("假期开始日期", year, month, day);
                mAskForLeaveAddDateDialog.show(fragmentManager, "StartDateDialog");
            }
        } else if (v.equals(mTextView_EndDate)) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("EndDateDialog");
            if (fragment == null) {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                Date date = null;
                try {
                    date = sdf.parse(mTextView_EndDate.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (date == null) {
                    return;
                }

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                FragmentManager fragmentManager = getSupportFragmentManager();
                mAskForLeaveAddDateDialog.setDate("假期结束日期", year, month, day);
                mAskForLeaveAddDateDialog.show(fragmentManager, "EndDateDialog");
            }
        } else if (v.equals(mTextView_StartTime)) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("StartTimeDialog");
            if (fragment == null) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                Date date = null;
                try {
                    date = sdf.parse(mTextView_StartTime.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (date == null) {
                    return;
                }

                FragmentManager fragmentManager = getSupportFragmentManager();
                // The time dialog receives the parsed Date itself and extracts hour and minute on
                // its own.
                mAskForLeaveAddTimeDialog.setTime("假期开始时间", date);
                mAskForLeaveAddTimeDialog.show(fragmentManager, "StartTimeDialog");
            }
        } else if (v.equals(mTextView_EndTime)) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("EndTimeDialog");
            if (fragment == null) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                Date date = null;
                try {
                    date = sdf.parse(mTextView_EndTime.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (date == null) {
                    return;
                }

                FragmentManager fragmentManager = getSupportFragmentManager();
                mAskForLeaveAddTimeDialog.setTime("假期结束时间", date);
                mAskForLeaveAddTimeDialog.show(fragmentManager, "EndTimeDialog");
            }
        }
    }

    @Override
    public void onAskForLeaveAddDateDialogOK(AskForLeaveAddDateDialog dialog, int year, int month, int day) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date date = null;
        try {
            // The dialog reports a one-based month, and the numbers are not padded: month 3 and
            // day 5 give ".../3/5". SimpleDateFormat's parsing accepts that, and format pads it
            // back to ".../03/05".
            String string = String.valueOf(year) + "/" + String.valueOf(month) + "/" + String.valueOf(day);
            date = sdf.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The tag given in onClick decides which date view receives the value.
        if (dialog.getTag().equals("StartDateDialog")) {
            mTextView_StartDate.setText(sdf.format(date));
        } else if (dialog.getTag().equals("EndDateDialog")) {
            mTextView_EndDate.setText(sdf.format(date));
        }

        // The dialog's OK button does not dismiss it, so this callback closes it after updating
        // the view.
        dialog.dismiss();
    }

    @Override
    public void onAskForLeaveAddDateDialogCancel(AskForLeaveAddDateDialog dialog) {

    }

    @Override
    public void onAskForLeaveAddTimeDialogOK(AskForLeaveAddTimeDialog dialog, int hour, int minute) {

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date date = null;
        try {
            // Hour 9 and minute 5 give "9:5", which parses under "HH:mm" and is formatted back as
            // "09:05".
            String string = String.valueOf(hour) + ":" + String.valueOf(minute);
            date = sdf.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (dialog.getTag().equals("StartTimeDialog")) {
            mTextView_StartTime.setText(sdf.format(date));
        } else if (dialog.getTag().equals("EndTimeDialog")) {
            mTextView_EndTime.setText(sdf.format(date));
        }

        dialog.dismiss();
    }

    @Override
    public void onAskForLeaveAddTimeDialogCancel(AskForLeaveAddTimeDialog dialog) {

    }

    /**
     * Builds the query from token, teacher id, reason and the two encoded times, appends it to the
     * add endpoint and issues the request.
     */
    private void httpRequest(String username, String userToken, String teacherID, String reason, String startTime, String endTime) {
        List<MyHttpParameters> p = new ArrayList<MyHttpParameters>();

        p.add(new MyHttpParameters("token", userToken));
        p.add(new MyHttpParameters("teacherId", teacherID));
        p.add(new MyHttpParameters("reason", reason));
        p.add(new MyHttpParameters("startTime", startTime));
        p.add(new MyHttpParameters("endTime", endTime));

        String urlstring = "https://web.leave-portal.example/app/teacher/ajax/offwork/add?";
        urlstring += MyHttpParameters.parameterstoString(p);
        mHttpRequest.requestString(urlstring);
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest httpRequest, String string) {
        // Closes the progress dialog before parsing, so it goes away whatever the response holds.
        mProgressDialog.cancel();
        mProgressDialog.hide();

        parser(string);
    }

    @Override
    public void onStringFailWithError(MyHttpRequest httpRequest) {
        // On failure the dialog closes and the form stays as filled; no message is shown.
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    /**
     * Navigates to the list only when mJsonParser.error returns a non-null result for the
     * response. A JSONException is logged and leaves the user on the form.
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
        Intent intent = new Intent(AskForLeaveAddActivity.this,AskForLeaveListActivity.class);
        // CLEAR_TOP removes any activities above an existing list instance, and the slide
        // animation plays as this form finishes.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        finish();
    }
}
