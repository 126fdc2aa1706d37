/*
 * Shows a bottom-anchored, full-width date picker with a title and OK and cancel buttons, and
 * reports the chosen date to an onCallBack listener. The caller sets the title and the initial
 * year, 0-based month and day with setDate before show, and the listener with setCallBack;
 * onCreateDialog then builds the view from these fields. The fields are saved to the instance
 * state and read back on recreation, when the listener is also looked up again from the parent
 * fragment or activity.
 */
package calvivo.com.teacher.tab.home.items.myclasses.controller.filter;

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

public class ClassFilterDateDialog extends DialogFragment implements View.OnClickListener, DatePicker.OnDateChangedListener {
    private DatePicker      mDatePicker;
    private ImageButton     mButton_OK;
    private ImageButton     mButton_Cancel;
    private TextView        mTextView;
    private String          mTitle;
    private int             mYear;
    private int             mMonth;
    private int             mDay;
    /**
     * Not saved with the state, so a fragment recreated by the system starts with null here, hence
     * the lookup in onCreateDialog.
     */
    private onCallBack      mCallBack = null;

    private static final String KEY_TITLE = "title";
    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";

    public interface onCallBack {
        void onClassFilterDateDialogOK(ClassFilterDateDialog dialog, int year, int month, int day);
        void onClassFilterDateDialogCancel(ClassFilterDateDialog dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        if (bundle != null) {
            mTitle = bundle.getString(KEY_TITLE);
            mYear = bundle.getInt(KEY_YEAR);
            mMonth = bundle.getInt(KEY_MONTH);
            mDay = bundle.getInt(KEY_DAY);
            // The parent fragment is tried first, then the activity. If neither implements
            // onCallBack, OK does nothing and cancel only dismisses.
            if (mCallBack == null) {
                if (getParentFragment() instanceof onCallBack) {
                    mCallBack = (onCallBack) getParentFragment();
                } else if (getActivity() instanceof onCallBack) {
                    mCallBack = (onCallBack) getActivity();
                }
            }
        }
        Dialog dialog = new Dialog(getActivity(), R.style.MyclassesDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.askforleave_add_date_dialog);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        mDatePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
        mButton_OK = (ImageButton) dialog.findViewById(R.id.btn_ok);
        mButton_Cancel = (ImageButton) dialog.findViewById(R.id.btn_cancel);
        mTextView = (TextView) dialog.findViewById(R.id.textView);

        mButton_OK.setOnClickListener(this);
        mButton_Cancel.setOnClickListener(this);

        // mMonth is 0-based, as DatePicker wants. onDateChanged here leaves the fields untouched,
        // so they keep the setDate values.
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

    public void setCallBack(onCallBack callback) {
        mCallBack = callback;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the values given through setDate, not the picker's current position.
        outState.putString(KEY_TITLE, mTitle);
        outState.putInt(KEY_YEAR, mYear);
        outState.putInt(KEY_MONTH, mMonth);
        outState.putInt(KEY_DAY, mDay);
    }

    @Override
    public void onClick(View v) {
        // OK leaves the dialog open; closing it is left to the listener.
        if (v.equals(mButton_OK)) {
            if (mCallBack != null) {
                int year = mDatePicker.getYear();
                // Picker months are 0-based, so adding 1 hands the listener month 3 for index 2.
                int month = mDatePicker.getMonth() + 1;
                int day = mDatePicker.getDayOfMonth();

                mCallBack.onClassFilterDateDialogOK(this, year, month, day);
            }
        } else if (v.equals(mButton_Cancel)) {
            dismiss();
            if (mCallBack != null) {
                mCallBack.onClassFilterDateDialogCancel(this);
            }
        }
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

    }
}
