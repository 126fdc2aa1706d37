/*
 * Shows a bottom-anchored date picker dialog with a title, started from the year, zero-based month
 * and day given to setDate, and reports the picked date through the onCallBack interface. The host
 * calls setDate and setCallBack before show. The title and date are saved in onSaveInstanceState
 * and read back in onCreateDialog. If the callback is lost on re-creation, it is recovered from
 * the hosting activity when that activity implements onCallBack. OK passes a one-based month and
 * leaves dismissal to the callback, while Cancel dismisses first and then notifies.
 */
package calvivo.com.teacher.tab.home.items.askforleave.controller;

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

public class AskForLeaveAddDateDialog extends DialogFragment implements View.OnClickListener, DatePicker.OnDateChangedListener {

    private DatePicker mDatePicker;
    private ImageButton mButton_OK;
    private ImageButton mButton_Cancel;
    private TextView mTextView;

    /**
     * Implemented by the host; the dialog's tag lets a host that shares one instance tell its
     * fields apart.
     */
    public interface onCallBack {
        void onAskForLeaveAddDateDialogOK(AskForLeaveAddDateDialog dialog, int year, int month, int day);
        void onAskForLeaveAddDateDialogCancel(AskForLeaveAddDateDialog dialog);
    }

    private onCallBack mCallBack = null;
    private String mTitle;
    private int mYear;
    private int mMonth;
    private int mDay;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("title");
            mYear = savedInstanceState.getInt("year");
            mMonth = savedInstanceState.getInt("month");
            mDay = savedInstanceState.getInt("day");
        }
        if (mCallBack == null && getActivity() instanceof onCallBack) {
            mCallBack = (onCallBack) getActivity();
        }

        // Full width at the bottom of the screen, with no title bar. Tapping outside closes it,
        // and no callback runs in that case.
        final Dialog dialog = new Dialog(getActivity(), R.style.AskForLeaveDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.askforleave_add_date_dialog);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        mDatePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
        mButton_OK = (ImageButton) dialog.findViewById(R.id.btn_ok);
        mButton_Cancel = (ImageButton) dialog.findViewById(R.id.btn_cancel);
        mTextView = (TextView) dialog.findViewById(R.id.textView);

        mButton_OK.setOnClickListener(this);
        mButton_Cancel.setOnClickListener(this);

        // Registers this as the change listener, though onDateChanged does nothing; the picked
        // value is read only when OK is tapped.
        mDatePicker.init(mYear, mMonth, mDay, this);
        mTextView.setText(mTitle);

        return dialog;
    }

    public void setDate(String title, int year, int month, int day) {
        mTitle = title;
        mYear = year;
        mMonth = month;
        mDay = day;
    }

    public void setCallBack(onCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", mTitle);
        outState.putInt("year", mYear);
        outState.putInt("month", mMonth);
        outState.putInt("day", mDay);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mButton_OK)) {
            if (mCallBack != null) {
                int year = mDatePicker.getYear();
                // DatePicker months are zero-based, so adding one gives the host 1 to 12.
                int month = mDatePicker.getMonth() + 1;
                int day = mDatePicker.getDayOfMonth();
                mCallBack.onAskForLeaveAddDateDialogOK(this, year, month, day);
            }
        } else if (v.equals(mButton_Cancel)) {
            dismiss();
            if (mCallBack != null) {
                mCallBack.onAskForLeaveAddDateDialogCancel(this);
            }
        }
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

    }
}
