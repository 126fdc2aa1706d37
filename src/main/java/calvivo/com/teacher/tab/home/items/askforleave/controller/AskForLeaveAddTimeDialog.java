/*
 * Shows a bottom-anchored 24-hour time picker dialog with a title, preset from the Date passed to
 * setTime, and reports the chosen hour and minute through onCallBack. The host calls setTime and
 * setCallBack before show. The title and Date survive re-creation through onSaveInstanceState. A
 * lost callback is recovered from the activity when it implements onCallBack. OK hands the values
 * to the callback without dismissing, while Cancel dismisses and then notifies.
 */
package calvivo.com.teacher.tab.home.items.askforleave.controller;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

import calvivo.com.teacher.R;

public class AskForLeaveAddTimeDialog extends DialogFragment implements View.OnClickListener {

    private TimePicker mTimePicker;
    private ImageButton mButton_OK;
    private ImageButton mButton_Cancel;
    private TextView mTextView;

    public interface onCallBack {
        void onAskForLeaveAddTimeDialogOK(AskForLeaveAddTimeDialog dialog, int hour, int minute);
        void onAskForLeaveAddTimeDialogCancel(AskForLeaveAddTimeDialog dialog);
    }

    private onCallBack mCallBack = null;
    private String mTitle;
    /**
     * Only its hour and minute are used. onCreateDialog passes it straight to calendar.setTime, so
     * setTime must be called before the dialog is shown.
     */
    private Date mDate;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("title");
            mDate = (Date) savedInstanceState.getSerializable("date");
        }
        if (mCallBack == null && getActivity() instanceof onCallBack) {
            mCallBack = (onCallBack) getActivity();
        }

        final Dialog dialog = new Dialog(getActivity(), R.style.AskForLeaveDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.askforleave_add_time_dialog);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        mTimePicker = (TimePicker) dialog.findViewById(R.id.timePicker);
        mButton_OK = (ImageButton) dialog.findViewById(R.id.btn_ok);
        mButton_Cancel = (ImageButton) dialog.findViewById(R.id.btn_cancel);
        mTextView = (TextView) dialog.findViewById(R.id.textView);

        // The 24-hour view matches the "HH:mm" text the host parses and writes back.
        mTimePicker.setIs24HourView(true);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mDate);
        // HOUR_OF_DAY gives 0 to 23, so a Date parsed from "23:59" presets the picker to hour 23
        // and minute 59.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(minute);
        mTextView.setText(mTitle);

        mButton_OK.setOnClickListener(this);
        mButton_Cancel.setOnClickListener(this);

        return dialog;
    }

    public void setTime(String title, Date date) {
        mTitle = title;
        mDate = date;
    }

    public void setCallBack(onCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", mTitle);
        outState.putSerializable("date", mDate);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mButton_OK)) {
            if (mCallBack != null) {
                // getHour and getMinute exist from API 23. Older devices use getCurrentHour and
                // getCurrentMinute, whose Integer results are unboxed here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int hour = mTimePicker.getHour();
                    int minute = mTimePicker.getMinute();
                    mCallBack.onAskForLeaveAddTimeDialogOK(this, hour, minute);
                } else{
                    int currentHour = mTimePicker.getCurrentHour();
                    int currentMinute = mTimePicker.getCurrentMinute();
                    mCallBack.onAskForLeaveAddTimeDialogOK(this, currentHour, currentMinute);
                }

            }
        } else if (v.equals(mButton_Cancel)) {
            dismiss();
            if (mCallBack != null) {
                mCallBack.onAskForLeaveAddTimeDialogCancel(this);
            }
        }
    }


}
