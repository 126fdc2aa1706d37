/*
 * A full-width date picker dialog, anchored to the bottom of the screen, that reports the chosen
 * year, one-based month and day to an onCallBack listener. The caller must call setDate and
 * setMaxDate before showing it, because onCreateDialog reads those fields. onSaveInstanceState
 * keeps the same fields, so a recreated dialog rebuilds the same picker.
 */
package calvivo.com.teacher.tab.home.items.rollcall.controller.rerollcalllist;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import calvivo.com.teacher.R;

public class ReRollCallFilterDialog extends DialogFragment implements View.OnClickListener, DatePicker.OnDateChangedListener {
    private DatePicker mDatePicker;
    private ImageButton mButton_OK;
    private ImageButton mButton_Cancel;
    private TextView mTextView;

    private String mTitle;

    /**
     * The month is zero-based, as DatePicker uses it; only the OK callback converts it to
     * one-based.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Latest selectable date in epoch milliseconds.
     */
    private long mMaxDate;

    private onCallBack mCallBack = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("title");
            mYear = savedInstanceState.getInt("year");
            mMonth = savedInstanceState.getInt("month");
            mDay = savedInstanceState.getInt("day");
            mMaxDate = savedInstanceState.getLong("maxDate");
            // The callback is not saved in the bundle, so after recreation it is taken from the
            // parent fragment first, else from the activity, if either implements onCallBack.
            if (mCallBack == null) {
                if (getParentFragment() instanceof onCallBack)
                    mCallBack = (onCallBack) getParentFragment();
                else if (getActivity() instanceof onCallBack)
                    mCallBack = (onCallBack) getActivity();
            }
        }

        final Dialog dialog = new Dialog(getActivity(), R.style.MyclassesDialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.askforleave_add_date_dialog);
        dialog.setCanceledOnTouchOutside(true);

        Window win = dialog.getWindow();

        WindowManager.LayoutParams params = win.getAttributes();
        // Anchors the window to the bottom edge and stretches it to full width.
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        win.setAttributes(params);// 加入属性

        mDatePicker = dialog.findViewById(R.id.datePicker);
        mButton_OK = dialog.findViewById(R.id.btn_ok);
        mButton_Cancel = dialog.findViewById(R.id.btn_cancel);
        mTextView = dialog.findViewById(R.id.textView);

        mButton_OK.setOnClickListener(this);
        mButton_Cancel.setOnClickListener(this);

        // This is passed as the change listener, but onDateChanged ignores changes; OK reads the
        // picker's values directly.
        mDatePicker.init(mYear, mMonth, mDay, this);
        mDatePicker.setMaxDate(mMaxDate);

        mTextView.setText(mTitle);

        return dialog;
    }

    public void setDate(String title, int year, int month, int day) {
        mTitle = title;

        mYear = year;
        mMonth = month;
        mDay = day;
    }

    public void setMaxDate(long date) {
        mMaxDate = date;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", mTitle);
        outState.putInt("year", mYear);
        outState.putInt("month", mMonth);
        outState.putInt("day", mDay);
        outState.putLong("maxDate", mMaxDate);
    }

    public void setCallBack(onCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mButton_OK)) {
            if (mCallBack != null) {
                int year = mDatePicker.getYear();
                // getMonth is zero-based, so 1 is added; for example, index 0 is sent as 1.
                int month = mDatePicker.getMonth() + 1;
                int day = mDatePicker.getDayOfMonth();

                // OK does not dismiss the dialog; the callback is responsible for closing it.
                mCallBack.onReRollCallFilterDialogOK(this, year, month, day);
            }
        } else if (v.equals(mButton_Cancel)) {
            // Cancel closes the dialog whether or not a callback is set.
            this.dismiss();

            if (mCallBack != null)
                mCallBack.onReRollCallFilterDialogCancel(this);
        }
    }

    @Override
    public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

    }

    /**
     * Implemented by the activity or parent fragment that shows the dialog; the dialog instance is
     * passed back so the receiver can check its tag and dismiss it.
     */
    public interface onCallBack {
        void onReRollCallFilterDialogOK(ReRollCallFilterDialog dialog, int year, int month, int day);

        void onReRollCallFilterDialogCancel(ReRollCallFilterDialog dialog);
    }

}
