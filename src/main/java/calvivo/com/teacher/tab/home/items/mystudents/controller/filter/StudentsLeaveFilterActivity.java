/*
 * Lets the user choose a start and end date, seeded from the "startDate" and "endDate" extras.
 * Tapping either date text parses it and opens the one shared date dialog at that date. The
 * dialog's OK callback writes the picked date back into the text whose tag matches.
 * navigationBarRight checks the order of the two texts, then sends both dates to
 * MyStudentsSegmentedActivity with CLEAR_TOP, in the started intent and in the result. goBack
 * sends no dates.
 */
package calvivo.com.teacher.tab.home.items.mystudents.controller.filter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import code.common.controller.MyAppCompatActivity;
import code.common.other.GlobalCode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.mystudents.controller.segmented.MyStudentsSegmentedActivity;

/**
 * 我的学员 - 请假统计 筛选
 */
public class StudentsLeaveFilterActivity extends MyAppCompatActivity implements View.OnClickListener, StudentsLeaveFilterDateDialog.onCallBack {

    /**
     * The two texts hold the current choice: navigationBarRight reads them and the dialog callback
     * overwrites them, while mStartDate and mEndDate only keep the values passed in.
     */
    private TextView mTextView_StartDate, mTextView_EndDate;
    /**
     * One dialog instance serves both dates; the tag given to show tells
     * onStudentsLeaveFilterDateDialogOK which text to update.
     */
    private StudentsLeaveFilterDateDialog mDateDialog;
    private String mStartDate, mEndDate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studentsleave_filter);
        setNavigationBarColor(Color.argb(255, 255, 58, 100));
        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarTitle.setText("筛选");
        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);
        mNavigationBarRight.setImageResource(R.mipmap.finish_icon_n);
        mNavigationBarRight.setVisibility(View.VISIBLE);

        // onClick parses these with "yyyy-MM-dd", so a value in another format still shows but
        // never opens the picker.
        mStartDate = getIntent().getStringExtra("startDate");
        mEndDate = getIntent().getStringExtra("endDate");

        mTextView_StartDate = findViewById(R.id.textView_start);
        mTextView_EndDate = findViewById(R.id.textView_end);
        mTextView_StartDate.setText(mStartDate);
        mTextView_EndDate.setText(mEndDate);
        mTextView_StartDate.setOnClickListener(this);
        mTextView_EndDate.setOnClickListener(this);
        mDateDialog = new StudentsLeaveFilterDateDialog();
        // Setting the callback here covers the first show; after recreation the dialog finds this
        // activity itself in onCreateDialog.
        mDateDialog.setCallBack(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    @Override
    public void goBack() {
        // No date extras are added, so the segmented activity's onNewIntent, which checks for
        // "startDate", leaves its filter unchanged.
        Intent intent = new Intent(this, MyStudentsSegmentedActivity.class);
        setResult(RESULT_CANCELED);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void navigationBarRight() {
        hideKeyboard();
        String startDate = mTextView_StartDate.getText().toString();
        String endDate = mTextView_EndDate.getText().toString();
        // On a failed order check an alert is shown and the screen stays open with nothing sent
        // back.
        if (GlobalCode.dateIsBefore(endDate,startDate,"yyyy-MM-dd"))
        {
            GlobalCode.alert(this,"提示","开始日期不能大于结束日期!");
            return;
        }

        // 跳转页面
        Intent intent = new Intent(this, MyStudentsSegmentedActivity.class);
        // The same intent is both set as the result and started, so the dates can reach
        // MyStudentsSegmentedActivity through onActivityResult or through its onNewIntent.
        intent.putExtra("startDate", startDate);
        intent.putExtra("endDate", endDate);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setResult(RESULT_OK, intent);
        startActivity(intent);
        finish();
    }


    @Override
    public void onClick(View v) {
        if (v.equals(mTextView_StartDate))
        {
            // Skips opening when a dialog with this tag is already attached.
            Fragment frag = getSupportFragmentManager().findFragmentByTag("StartDateDialog");
            if (frag == null){
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    // A text that does not parse, such as an empty one, leaves date null, and the
                    // picker is not opened.
                    date = formatter.parse(mTextView_StartDate.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (date != null) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    int year = cal.get(Calendar.YEAR);
                    // Calendar.MONTH counts from 0, as DatePicker.init expects: a text with month
                    // 03 gives 2 here.
                    int month = cal.get(Calendar.MONTH);
                    int day = cal.get(Calendar.DAY_OF_MONTH);

                    FragmentManager fm = getSupportFragmentManager();
                    // setDate must come before show, because the dialog reads these fields when it
                    // builds its view.
                    mDateDialog.setDate("开始日期", year,month,day);
                    mDateDialog.show(fm,"StartDateDialog");
                }
            }
        }
        else if (v.equals(mTextView_EndDate))
        {
            Fragment frag = getSupportFragmentManager().findFragmentByTag("EndDateDialog");
            if (frag == null){
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    date = formatter.parse(mTextView_EndDate.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (date != null) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH);
                    int day = cal.get(Calendar.DAY_OF_MONTH);

                    FragmentManager fm = getSupportFragmentManager();
                    mDateDialog.setDate("结束日期", year,month,day);
                    mDateDialog.show(fm,"EndDateDialog");
                }
            }
        }
    }

    /**
     * month arrives counted from 1 (the dialog adds 1), so the string is unpadded, e.g. year-3-5.
     * Parsing accepts single digits and format pads them back to "-03-05".
     */
    @Override
    public void onStudentsLeaveFilterDateDialogOK(StudentsLeaveFilterDateDialog dialog, int year, int month, int day) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = formatter.parse(year + "-" + month + "-" + day);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The tag given to show is the only link between a result and the text it belongs to.
        if (dialog.getTag().equals("StartDateDialog"))
        {
            // 开始
            mTextView_StartDate.setText(formatter.format(date));
        }
        else if (dialog.getTag().equals("EndDateDialog"))
        {
            // 结束
            mTextView_EndDate.setText(formatter.format(date));
        }
        // Needed here because the dialog does not dismiss itself on OK when it has a callback.
        dialog.dismiss();
    }

    /**
     * Nothing to do: the dialog has already dismissed itself before calling this.
     */
    @Override
    public void onStudentsLeaveFilterDateDialogCancel(StudentsLeaveFilterDateDialog dialog) {
    }
}
