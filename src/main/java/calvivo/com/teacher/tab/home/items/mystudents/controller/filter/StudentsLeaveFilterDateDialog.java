/*
 * Shows a full-width DatePicker at the bottom of the screen with a title, both set by setDate
 * before show. OK reports the picked year, the month counted from 1, and the day to the callback.
 * Cancel dismisses, then notifies. Title and date are saved in onSaveInstanceState and restored in
 * onCreateDialog. A callback lost on recreation is looked up again from the parent fragment, then
 * the activity.
 */
package calvivo.com.teacher.tab.home.items.mystudents.controller.filter;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import calvivo.com.teacher.R;

/**
 * 日期选择器
 */
public class StudentsLeaveFilterDateDialog extends DialogFragment implements View.OnClickListener, DatePicker.OnDateChangedListener
{
    /**
     * In the OK callback M counts from 1, not from 0 like the picker's own months.
     */
    public interface onCallBack {
        void onStudentsLeaveFilterDateDialogOK(StudentsLeaveFilterDateDialog dialog, int Y, int M, int D);
        void onStudentsLeaveFilterDateDialogCancel(StudentsLeaveFilterDateDialog dialog);
    }

    /**
     * Null after the fragment is recreated, until onCreateDialog finds a host that implements
     * onCallBack.
     */
    private onCallBack mCallBack = null;

    private ImageButton mButton_Cancel, mButton_OK;
    private TextView mTextView;
    private DatePicker mDatePicker;
    private String mTitle;
    /**
     * mMonth counts from 0, matching DatePicker.init.
     */
    private int mYear, mMonth, mDay;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("date_dialog_title", mTitle);
        outState.putInt("date_dialog_year", mYear);
        outState.putInt("date_dialog_month", mMonth);
        outState.putInt("date_dialog_day", mDay);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restores the values given to setDate, not a date scrolled to since, because
        // onDateChanged stores nothing.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("date_dialog_title");
            mYear = savedInstanceState.getInt("date_dialog_year");
            mMonth = savedInstanceState.getInt("date_dialog_month");
            mDay = savedInstanceState.getInt("date_dialog_day");
        }
        // A parent fragment takes precedence over the activity when both implement the interface.
        if (mCallBack == null) {
            if (getParentFragment() instanceof onCallBack) {
                mCallBack = (onCallBack) getParentFragment();
            } else if (getActivity() instanceof onCallBack) {
                mCallBack = (onCallBack) getActivity();
            }
        }
        Dialog dialog = new Dialog(getActivity(), R.style.MyclassesDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.askforleave_add_date_dialog);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Bottom gravity with MATCH_PARENT width makes the dialog a full-width sheet along the
        // bottom edge.
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        mDatePicker =  dialog.findViewById(R.id.datePicker);
        mButton_OK = dialog.findViewById(R.id.btn_ok);
        mButton_Cancel = dialog.findViewById(R.id.btn_cancel);
        mTextView = dialog.findViewById(R.id.textView);

        mButton_OK.setOnClickListener(this);
        mButton_Cancel.setOnClickListener(this);
        // The listener passed here does nothing; OK reads the picker directly.
        mDatePicker.init(mYear,mMonth,mDay,this);
        mTextView.setText(mTitle);

        return dialog;
    }

    /**
     * Must be called before show, since onCreateDialog reads these fields once; month counts from
     * 0.
     */
    public void setDate(String title, int year, int month, int day)
    {
        mTitle = title;
        mYear = year;
        mMonth = month;
        mDay = day;
    }

    public void setCallBack(onCallBack c) {
        mCallBack = c;
    }

    /**
     * Deliberately empty: the picked date is read from the picker only when OK is pressed.
     */
    @Override
    public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {

    }

    /**
     * OK leaves dismissing to the callback (or dismisses when none is set), while Cancel
     * dismisses the dialog itself first.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(mButton_OK))
        {
            if (mCallBack != null) {
                int year = mDatePicker.getYear();
                // DatePicker months count from 0, so 2 becomes 3 for the callback.
                int month = mDatePicker.getMonth() + 1;
                int day = mDatePicker.getDayOfMonth();
                mCallBack.onStudentsLeaveFilterDateDialogOK(this, year, month, day);
            } else {
                dismiss();
            }
        }
        else if (v.equals(mButton_Cancel))
        {
            // Dismisses before notifying, so the callback never has to close the dialog.
            dismiss();
            if (mCallBack != null) {
                mCallBack.onStudentsLeaveFilterDateDialogCancel(this);
            }
        }
    }


}
