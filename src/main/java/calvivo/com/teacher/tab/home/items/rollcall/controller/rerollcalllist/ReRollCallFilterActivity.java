/*
 * Lets the user choose a class date and an optional student and class, then opens
 * ReRollCallListActivity with those filters. The date starts at yesterday and is changed through
 * one reused ReRollCallFilterDialog. The dialog's OK callback writes the date back into mDate and
 * the date label. Student and class come back from ReRollCallSearchActivity through
 * onActivityResult, where an id of -1 with a null name means no filter.
 */
package calvivo.com.teacher.tab.home.items.rollcall.controller.rerollcalllist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import code.common.controller.MyAppCompatActivity;
import code.common.other.GlobalCode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.rollcall.controller.segmented.RollCallSegmentedActivity;

public class ReRollCallFilterActivity extends MyAppCompatActivity implements View.OnClickListener, ReRollCallFilterDialog.onCallBack {

    //开始时间
    private TextView mTextView_StartDate;

    //学生
    private RelativeLayout mRelativeLayout_Student;

    //班级
    private RelativeLayout mRelativeLayout_Class;

    //学生
    private TextView mTextView_Student;

    //班级
    private TextView mTextView_Class;

    //日期对话框
    private ReRollCallFilterDialog mDateDialog;

    //日期
    private String mDate;
    //学生
    private int mStudentId;
    /**
     * Name of the chosen student, null while no student filter is set; it is passed to the search
     * screen under key name.
     */
    private String mStudentName;
    //班级
    private int mClassId;
    private String mClassName;

    /**
     * Request codes that let onActivityResult tell a student pick from a class pick; a result for
     * kSEARCH_NEXT matches neither branch there, so it changes no filter.
     */
    private final int kSEARCH_STUDENT = 101;
    private final int kSEARCH_CLASS = 102;

    private final int kSEARCH_NEXT = 999;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rerollcall_filter);

        //初始化导航栏
        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarTitle.setText("补点名");

        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);

        mNavigationBarRight.setImageResource(R.mipmap.next_icon_n);
        mNavigationBarRight.setVisibility(View.VISIBLE);


        mTextView_StartDate = (TextView) findViewById(R.id.textView_start);
        mRelativeLayout_Student = (RelativeLayout) findViewById(R.id.relativeLayout_student);
        mRelativeLayout_Class = (RelativeLayout) findViewById(R.id.relativeLayout_class);

        mTextView_Student = (TextView) findViewById(R.id.textView_student);
        mTextView_Class = (TextView) findViewById(R.id.textView_class);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        sdf.setTimeZone(TimeZone.getDefault());

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        //初始设为前一天
        calendar.add(Calendar.DATE, -1);

        // Holds yesterday's date, which is also the latest day the date dialog allows, so the
        // default is the newest valid choice.
        mDate = sdf.format(calendar.getTime());

        // -1 means no student or class filter and is sent unchanged to the list screen.
        mStudentId = -1;
        mClassId = -1;

        mStudentName = null;
        mClassName = null;

        mTextView_StartDate.setText(mDate);

        if(mStudentName == null)
            mTextView_Student.setText("全部");

        if(mClassName == null)
            mTextView_Class.setText("全部");

        mTextView_StartDate.setOnClickListener(this);
        mRelativeLayout_Student.setOnClickListener(this);
        mRelativeLayout_Class.setOnClickListener(this);

        // One dialog instance serves every open; its callback is set here, and after recreation
        // from saved state the dialog looks it up from the activity instead.
        mDateDialog = new ReRollCallFilterDialog();
        mDateDialog.setCallBack(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalCode.print("~ ReRollCallFilterActivity onDestroy");
    }

    /**
     * Sets RESULT_CANCELED and brings an existing RollCallSegmentedActivity to the front rather
     * than stacking a new one, then closes this screen.
     */
    @Override
    public void goBack() {
        Intent intent = new Intent(ReRollCallFilterActivity.this, RollCallSegmentedActivity.class);
        this.setResult(Activity.RESULT_CANCELED);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    public void navigationBarRight() {
        GlobalCode.print("navigationBarRight");
        hideKeyboard();

        Intent intent = new Intent(ReRollCallFilterActivity.this, ReRollCallListActivity.class);

        // The list screen receives date as yyyy-MM-dd text, and either id may be -1.
        intent.putExtra("date", mDate);
        intent.putExtra("studentId", mStudentId);
        intent.putExtra("classId", mClassId);

        //添加了自定义的退出动画和进入动画
        startActivityForResult(intent, kSEARCH_NEXT);
        overridePendingTransition(R.anim.in_from_right
                , R.anim.out_to_left);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mTextView_StartDate)) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // A fragment already shown under this tag means the dialog is open, so a second tap
            // does nothing.
            Fragment fragment = fragmentManager.findFragmentByTag("StartDateDialog");

            if (fragment != null) return;

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.setTimeZone(TimeZone.getDefault());

            Date date = null;

            try {
                date = sdf.parse(mTextView_StartDate.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (date != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, which is what the dialog's DatePicker.init
                // expects; for example, the third month is passed as 2.
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                FragmentManager fm = getSupportFragmentManager();

                mDateDialog.setDate("上课时间", year, month, day);

                calendar.setTime(new Date());

                //设置上限
                calendar.add(Calendar.DATE, -1);

                // Upper bound in epoch milliseconds: the current time minus one day, so no date
                // after yesterday can be picked.
                mDateDialog.setMaxDate(calendar.getTime().getTime());
                // onReRollCallFilterDialogOK checks this tag to decide which field the picked date
                // updates.
                mDateDialog.showNow(fm, "StartDateDialog");
            }

        } else if (v.equals(mRelativeLayout_Student)) {
            Intent intent = new Intent(ReRollCallFilterActivity.this, ReRollCallSearchActivity.class);
            // type 0 picks a student and type 1 a class; the current name, possibly null, goes
            // along under key name.
            intent.putExtra("type", 0);
            intent.putExtra("name", mStudentName);

            startActivityForResult(intent, kSEARCH_STUDENT);
            overridePendingTransition(R.anim.in_from_right
                    , R.anim.out_to_left);

        } else if (v.equals(mRelativeLayout_Class)) {
            Intent intent = new Intent(ReRollCallFilterActivity.this, ReRollCallSearchActivity.class);

            intent.putExtra("type", 1);
            intent.putExtra("name", mClassName);

            startActivityForResult(intent, kSEARCH_CLASS);
            overridePendingTransition(R.anim.in_from_right
                    , R.anim.out_to_left);
        }
    }

    @Override
    public void onReRollCallFilterDialogOK(ReRollCallFilterDialog dialog, int year, int month, int day) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;

        try {
            // month arrives already one-based, so picker index 2 comes in as 3. SimpleDateFormat
            // reads a one-digit month or day under MM and dd, and format then pads both to two
            // digits.
            date = sdf.parse(year + "-" + month + "-" + day);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if ("StartDateDialog".equals(dialog.getTag())) {
            mDate = sdf.format(date);
            mTextView_StartDate.setText(mDate);
        }

        // The dialog does not close itself on OK, so this dismiss is what closes it.
        dialog.dismiss();
    }

    /**
     * Nothing to do here, because the dialog dismisses itself before calling this.
     */
    @Override
    public void onReRollCallFilterDialogCancel(ReRollCallFilterDialog dialog) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code leaves both filters unchanged.
        if (resultCode == Activity.RESULT_OK) {
            int id = data.getIntExtra("id", -1);
            String name = data.getStringExtra("name");

            if (requestCode == kSEARCH_STUDENT) {
                // An id of -1 from the search screen clears the student filter back to 全部.
                if (id != -1) {
                    mStudentId = id;
                    mStudentName = name;

                    mTextView_Student.setText(name);
                } else {
                    mStudentId = -1;
                    mStudentName = null;
                    mTextView_Student.setText("全部");
                }
            } else if (requestCode == kSEARCH_CLASS) {
                if (id != -1) {
                    mClassId = id;
                    mClassName = name;

                    mTextView_Class.setText(name);
                } else {
                    mClassId = -1;
                    mClassName = null;
                    mTextView_Class.setText("全部");
                }
            }
        }
    }

}
