/*
 * Bottom-anchored dialog for picking an hour from 0 to 23 and a minute in 5-minute steps, which
 * reports the choice through TimeNumberDialogCallBack. The caller sets the callback and the
 * starting hour and minute before the dialog is created, because onCreateDialog reads them to
 * position the pickers. Picker listeners keep hour and minute in step with the wheels, and OK
 * hands them to the callback.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.add;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import calvivo.com.teacher.R;

public class TimeNumberDialog extends DialogFragment implements View.OnClickListener {
    public interface TimeNumberDialogCallBack {
        public void onTimeNumberDialogCancel(TimeNumberDialog timeNumberDialog);
        public void onTimeNumberDialogSave(TimeNumberDialog timeNumberDialog, int hour, int minute);
    }

    private TimeNumberDialogCallBack mCallBack = null;

    private ImageButton btn_cancel;
    private ImageButton btn_save;

    private NumberPicker picker_hour;
    private NumberPicker picker_minute;

    private String mStartTime;
    private String mEndTime;

    /**
     * These hold the current choice, set first by setHour/setMinute and then by the picker
     * listeners; minute is stored in minutes, not as a picker index.
     */
    private int hour;
    private int minute;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel: {
                // Cancel dismisses first and then notifies the callback, if one is set.
                dismiss();
                if (mCallBack != null) {
                    mCallBack.onTimeNumberDialogCancel(this);
                }
                break;
            }

            case R.id.btn_ok: {
                if (mCallBack != null) {//0 5 10 15 20 25 30 35 40 45 50 55
                    // Integer division truncates before rounding, so the result falls to a
                    // multiple of 5. For example, 37 gives 7 and then 35, while picker values such
                    // as 20 pass through unchanged.
                    int roundedMinute = (Math.round(minute/5))*5;
                    mCallBack.onTimeNumberDialogSave(this, hour, roundedMinute);
                    dismiss();
                }
                break;
            }
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.MyclassesDialog);  //定义dialog的style
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //设置没有title
        dialog.setContentView(R.layout.dialog_timenumberpicker); //设置要显示的布局文件
        dialog.setCanceledOnTouchOutside(true); //点击外部消失

        Window window = dialog.getWindow();  //定义Dialog所在的window
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.gravity = Gravity.BOTTOM;  //设置Dialog所处的位置
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度填充父窗口
        window.setAttributes(lp);


        btn_cancel = (ImageButton) dialog.findViewById(R.id.btn_cancel);
        btn_save = (ImageButton) dialog.findViewById(R.id.btn_ok);

        picker_hour = (NumberPicker) dialog.findViewById(R.id.picker_hour);
        picker_minute = (NumberPicker) dialog.findViewById(R.id.picker_minute);

        //设置为不可编辑
        picker_hour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker_minute.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        btn_cancel.setOnClickListener(this);
        btn_save.setOnClickListener(this);

        // Fixed bounds, parsed below only to obtain the hour range of 0 to 23.
        mStartTime = "00:00:00";
        mEndTime   = "23:59:59";


        picker_hour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                hour = newVal;
            }
        });

        picker_minute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The minute picker holds indices 0 to 11, so multiplying by 5 stores minutes;
                // index 9 gives 45.
                minute = newVal*5; // 0 5 10 15 20 25 30 35 40 45 50 55
            }
        });

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        try {
            Date dateStart = sdf.parse(mStartTime);
            Date dateEnd   = sdf.parse(mEndTime);

            picker_hour.setMinValue(dateStart.getHours());
            picker_hour.setMaxValue(dateEnd.getHours());
            // hour is used unchanged, so setHour must be called before the dialog is created and
            // should give a value from 0 to 23.
            picker_hour.setValue(hour);

            picker_minute.setMinValue(0);
            picker_minute.setMaxValue(11);
            String[] valueArray = new String[]{"0","5","10","15","20","25","30","35","40","45","50","55"};
            picker_minute.setDisplayedValues(valueArray);
            // Converts stored minutes back to an index: 20 gives 4, which displays "20".
            picker_minute.setValue(minute/5);

        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        //是否循环滚动
        picker_hour.setWrapSelectorWheel(true);
        picker_minute.setWrapSelectorWheel(true);

        return dialog;
    }

    public void setCallBack(TimeNumberDialogCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * If the user never scrolls, the listeners never fire, so this value is what OK reports.
     */
    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }
}
