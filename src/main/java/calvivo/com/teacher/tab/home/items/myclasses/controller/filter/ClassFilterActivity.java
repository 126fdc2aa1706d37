/*
 * Lets the user narrow a class list by subject and by a start and end date, then hands the edited
 * filter back to the list screen it came from. The filter object arrives as the "TransferData"
 * extra and is shown in three text views. It is changed in place: the subject through
 * ClassFilterSubjectActivity, whose choice comes back through onActivityResult or onNewIntent, and
 * the dates through one shared ClassFilterDateDialog whose fragment tag tells which field to fill.
 * The right bar button checks the date order, writes the dates into the filter and sends it back,
 * while the "CourseType" extra picks colours, icon, target screen and whether the subject row
 * shows.
 */
package calvivo.com.teacher.tab.home.items.myclasses.controller.filter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import code.common.controller.MyAppCompatActivity;
import code.common.other.GlobalCode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.myclasses.controller.record.ClassRecordActivity;
import calvivo.com.teacher.tab.home.items.myclasses.controller.singlerecord.SingleSegmentedActivity;
import calvivo.com.teacher.tab.home.items.myclasses.model.filter.TransferDataFilter;

public class ClassFilterActivity extends MyAppCompatActivity implements View.OnClickListener, ClassFilterDateDialog.onCallBack {
    private RelativeLayout mRelativeLayout;
    private View           mViewLine1;
    // 科目
    private TextView mTextView_Course;
    // 开始日期
    private TextView mTextView_StartDate;
    // 结束日期
    private TextView mTextView_EndDate;
    // date dialog
    private ClassFilterDateDialog             mDateDialog;
    /**
     * A value of 1 selects the personal-course look and returns to SingleSegmentedActivity. Any
     * other value selects the collective look and ClassRecordActivity, and 0 also hides the
     * subject row.
     */
    private int                               mReceiveCourseType;
    /**
     * This one filter is read by initView, edited by the subject and date callbacks, and sent back
     * whole. It must be present in the starting intent, because initView dereferences it.
     */
    private TransferDataFilter                mTransferDataFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_filter);
        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);
        mNavigationBarRight.setImageResource(R.mipmap.finish_icon_n);
        mNavigationBarRight.setVisibility(View.VISIBLE);
        // Defaults to 1 when the extra is absent, so a caller that omits it gets the
        // personal-course screen.
        mReceiveCourseType = getIntent().getIntExtra("CourseType", 1);
        mTransferDataFilter = (TransferDataFilter) this.getIntent().getSerializableExtra("TransferData");
        initNavigationBarTitle();
        initView();
        // One dialog instance serves both date fields. The callback is set here, and the dialog
        // looks it up again itself if the system recreates it.
        mDateDialog = new ClassFilterDateDialog();
        mDateDialog.setCallBack(this);
    }

    private void initNavigationBarTitle() {
        LinearLayout titleBar = (LinearLayout) getSupportActionBar().getCustomView().findViewById
                (R.id.titleBar);
        // Clears whatever the custom action-bar view already held, so the title text and icon
        // added below are its only children.
        titleBar.removeAllViews();
        if (mReceiveCourseType == 1) {
            setNavigationBarColor(Color.argb(255, 143, 122, 234));
        } else {
            setNavigationBarColor(Color.argb(255, 131, 184, 85));
        }
        TextView titleView = new TextView(this);
        titleView.setText("筛选");
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleBar.addView(titleView);
        ImageView imageView = new ImageView(this);
        if (mReceiveCourseType == 1)
            imageView.setImageResource(R.mipmap.personal);
        else
            imageView.setImageResource(R.mipmap.collective);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup
                .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(GlobalCode.dpToPx(this, 6), 0, 0, 0);
        imageView.setLayoutParams(layoutParams);
        titleBar.addView(imageView);
    }

    private void initView() {
        mRelativeLayout = (RelativeLayout) this.findViewById(R.id.relativeLayout);
        mViewLine1 = this.findViewById(R.id.line1);
        mTextView_Course = (TextView) this.findViewById(R.id.tv_cname);
        mTextView_StartDate = (TextView) this.findViewById(R.id.textView_start);
        mTextView_EndDate = (TextView) this.findViewById(R.id.textView_end);
        // 读取科目和日期
        if (mTransferDataFilter.mSubjectName == null || mTransferDataFilter.mSubjectLevelName ==
                null) {
            mTextView_Course.setText("全部");
        } else {
            mTextView_Course.setText(String.format("%s（%s）", mTransferDataFilter
                    .mSubjectName, mTransferDataFilter.mSubjectLevelName));
        }
        mTextView_StartDate.setText(mTransferDataFilter.mStartDate);
        mTextView_EndDate.setText(mTransferDataFilter.mEndDate);
        mRelativeLayout.setOnClickListener(this);
        mTextView_StartDate.setOnClickListener(this);
        mTextView_EndDate.setOnClickListener(this);
        // 集体课隐藏科目选择
        if (mReceiveCourseType == 0) {
            mRelativeLayout.setVisibility(View.INVISIBLE);
            mRelativeLayout.getLayoutParams().height = 0;
            mViewLine1.setVisibility(View.INVISIBLE);
            mTextView_StartDate.setTextColor(Color.argb(255, 131, 184, 85));
            mTextView_EndDate.setTextColor(Color.argb(255, 131, 184, 85));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void goBack() {
        Intent intent;
        if (mReceiveCourseType == 1) {
            intent = new Intent(this, SingleSegmentedActivity.class);
        } else {
            intent = new Intent(this, ClassRecordActivity.class);
        }
        // Leaves with RESULT_CANCELED and no extras, so the filter held by the list screen is not
        // touched.
        setResult(RESULT_CANCELED);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void navigationBarRight() {
        hideKeyboard();
        String startDate = mTextView_StartDate.getText().toString();
        String endDate = mTextView_EndDate.getText().toString();
        // Both texts are in yyyy-MM-dd form. When GlobalCode.dateIsBefore(end, start) holds, the
        // alert says the start date may not be after the end date, and nothing is saved or sent.
        if (GlobalCode.dateIsBefore(endDate, startDate, "yyyy-MM-dd")) {
            // 提示
            GlobalCode.alert(this, "提示", "开始日期不能大于结束日期!");
            return;
        }
        // 返回结果
        Intent intent;
        if (mReceiveCourseType == 1) {
            intent = new Intent(this, SingleSegmentedActivity.class);
        } else {
            intent = new Intent(this, ClassRecordActivity.class);
        }
        // Dates are copied only after the order check passes; the subject fields were already
        // written by onActivityResult.
        mTransferDataFilter.mStartDate = mTextView_StartDate.getText().toString();
        mTransferDataFilter.mEndDate = mTextView_EndDate.getText().toString();
        // The updated filter goes out both as the result and as the extras of the newly started
        // list screen, matching the two ways these screens pass data back.
        intent.putExtra("TransferData", mTransferDataFilter);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        setResult(RESULT_OK, intent);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mRelativeLayout)) {
            // Subjects
            Intent intent = new Intent(this, ClassFilterSubjectActivity.class);
            intent.putExtra("TransferData", mTransferDataFilter);
            // Request code 100 is the one onActivityResult and onNewIntent look for. The subject
            // screen builds its rows from this filter's mRowArr.
            startActivityForResult(intent, 100);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

        } else if (v.equals(mTextView_StartDate)) {
            // The tag check stops a quick double tap from adding the dialog twice.
            if (getSupportFragmentManager().findFragmentByTag("StartDateDialog") == null) {
                Date date = null;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // If the field's text does not parse, date stays null and no dialog opens.
                    date = sdf.parse(mTextView_StartDate.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (date != null) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(date);
                    int year = c.get(Calendar.YEAR);
                    // Calendar.MONTH is 0-based, which is what DatePicker.init inside the dialog
                    // expects: text month 03 gives 2 here.
                    int month = c.get(Calendar.MONTH);
                    int day = c.get(Calendar.DAY_OF_MONTH);

                    FragmentManager fm = getSupportFragmentManager();
                    mDateDialog.setDate("开始日期", year, month, day);
                    // This tag is how onClassFilterDateDialogOK decides which field to fill.
                    mDateDialog.show(fm, "StartDateDialog");
                }
            }
        } else if (v.equals(mTextView_EndDate)) {
            // Same flow as the start field, but with its own tag so the two uses of the shared
            // dialog are told apart.
            if (getSupportFragmentManager().findFragmentByTag("EndDateDialog") == null) {
                Date date = null;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    date = sdf.parse(mTextView_EndDate.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (date != null) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(date);
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH);
                    int day = c.get(Calendar.DAY_OF_MONTH);

                    FragmentManager fm = getSupportFragmentManager();
                    mDateDialog.setDate("结束日期", year, month, day);
                    mDateDialog.show(fm, "EndDateDialog");
                }
            }
        }
    }

    @Override
    public void onClassFilterDateDialogOK(ClassFilterDateDialog dialog, int year, int
            monthOfYear, int dayOfMonth) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            // monthOfYear arrives 1-based because the dialog adds 1 to the picker month. The '-'
            // separators let the numeric fields take single digits, so month 3 and day 5 parse and
            // format back as 03 and 05.
            date = sdf.parse(year + "-" + monthOfYear + "-" + dayOfMonth);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String tag = dialog.getTag();

        // A tag other than the two used in onClick changes no field, but the dialog is still
        // dismissed below.
        if (tag.equals("StartDateDialog")) {
            mTextView_StartDate.setText(sdf.format(date));
        } else if (tag.equals("EndDateDialog")) {
            mTextView_EndDate.setText(sdf.format(date));
        }

        // The dialog leaves itself open on OK, so closing it falls to this callback.
        dialog.dismiss();
    }

    /**
     * The dialog dismisses itself before calling this, so nothing is left to do here.
     */
    @Override
    public void onClassFilterDateDialogCancel(ClassFilterDateDialog dialog) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 100) {
            // 科目
            boolean isAll = data.getBooleanExtra("isAll", true);
            if (isAll == false) {
                int subjectId = data.getIntExtra("subjectId", 0);
                int subjectLevelId = data.getIntExtra("subjectLevelId", 0);
                String subjectName = data.getStringExtra("subjectName");
                String subjectLevelName = data.getStringExtra("subjectLevelName");

                mTransferDataFilter.mSubjectId = subjectId;
                mTransferDataFilter.mSubjectLevelId = subjectLevelId;
                mTransferDataFilter.mSubjectName = subjectName;
                mTransferDataFilter.mSubjectLevelName = subjectLevelName;

            } else {
                // Choosing all resets ids to 0 and names to null. The -1 ids and empty names sent
                // for that row are never stored.
                mTransferDataFilter.mSubjectId = 0;
                mTransferDataFilter.mSubjectLevelId = 0;
                mTransferDataFilter.mSubjectName = null;
                mTransferDataFilter.mSubjectLevelName = null;
            }
            // 读取科目
            if (mTransferDataFilter.mSubjectName == null || mTransferDataFilter.mSubjectLevelName ==
                    null) {
                mTextView_Course.setText("全部");
            } else {
                mTextView_Course.setText(String.format("%s（%s）", mTransferDataFilter
                        .mSubjectName, mTransferDataFilter.mSubjectLevelName));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only intents carrying "isAll" come from a subject pick. The plain intent from the
        // subject screen's goBack lacks it and changes nothing.
        super.onNewIntent(intent);
        // The screen this one started for a result comes back by starting this one again, which
        // (launchMode in the manifest) keeps this instance and cancels that result: the choice
        // arrives here.
        if (intent.hasExtra("isAll")) onActivityResult(100, RESULT_OK, intent);
    }
}
