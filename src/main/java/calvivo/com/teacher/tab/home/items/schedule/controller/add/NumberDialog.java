/*
 * Lets the user pick a whole number in a bottom-anchored, full-width dialog and reports it through
 * NumberDialogCallBack. Before the dialog is shown, the caller sets the starting value with
 * setNumber, may change the public minValue and maxValue (1 to 99 by default), and registers a
 * listener. onCreateDialog applies these to the NumberPicker only once, when the dialog is built.
 * The number field then follows the picker through onValueChange, and the Save and Cancel buttons
 * pass either the number or a cancel notice to the listener.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.add;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import calvivo.com.teacher.R;

public class NumberDialog extends DialogFragment implements View.OnClickListener, NumberPicker.OnValueChangeListener {
    private ImageButton btn_cancel;
    private ImageButton btn_save;
    public int minValue =1;
    public int maxValue =99;
    private NumberPicker picker;
    public interface NumberDialogCallBack{
        void onNumberDialogCancel(NumberDialog dialog);
        void onNumberDialogSave(NumberDialog dialog,int number);
    }
    private NumberDialogCallBack mCallBack=null;
    /**
     * Holds the last value chosen and is what Save reports; it stays 1 until setNumber or the
     * picker changes it.
     */
    private int number=1;
    @Override
    public void onClick(View v) {

            // The buttons are told apart by layout id: btn_ok is Save and btn_cancel is Cancel.
            switch (v.getId()) {
                case R.id.btn_ok:
                    // Without a listener, Save neither reports nor dismisses, so the dialog stays
                    // open.
                    if (mCallBack != null) {

                        mCallBack.onNumberDialogSave(this, number);
                        dismiss();

                    }
                    break;
                case R.id.btn_cancel:

                    // Cancel closes the dialog first and then notifies the listener, and it closes
                    // whether or not a listener is set.
                    dismiss();

                    if (mCallBack != null) {
                        mCallBack.onNumberDialogCancel(this);

                    }
                    break;

            }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog=new Dialog(getActivity(),R.style.MyclassesDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //设置布局
            dialog.setContentView(R.layout.schedule_numberdialog);
            //触摸其他区域时自动关闭
            dialog.setCanceledOnTouchOutside(true);

            //设置宽度
            Window dialogWindow=dialog.getWindow();
            WindowManager.LayoutParams lp=dialogWindow.getAttributes();
            lp.gravity= Gravity.BOTTOM;
            lp.width= ViewGroup.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
            btn_cancel= dialog.findViewById(R.id.btn_cancel);
            btn_save= dialog.findViewById(R.id.btn_ok);
            picker=(NumberPicker)dialog.findViewById(R.id.numberpicker);
            // Keeps the picker's inner text field from taking focus, so values change by scrolling
            // rather than by typing with a soft keyboard.
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            btn_cancel.setOnClickListener(this);
            btn_save.setOnClickListener(this);
            picker.setOnValueChangedListener(this);
            picker.setMinValue(minValue);
            picker.setMaxValue(maxValue);
            // Called after the range is set, because NumberPicker keeps the value within it. A
            // number outside the range is wrapped into it, e.g. 150 in 1..99 shows as 51, and Save
            // reports the shown value.
            picker.setValue(number);
            // setValue does not fire onValueChange, so the field is read back here to match the
            // picker even if the user never scrolls.
            number = picker.getValue();

            return dialog;
    }
    public void setCallBack(NumberDialogCallBack callBack)
    {
        mCallBack=callBack;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
         // Fires on each scroll or tap step, keeping number equal to the picker's current value.
         number=newVal;
    }
    public void setNumber(int num)
    {
             // After onCreateDialog this changes what Save reports without moving the picker,
             // until the user scrolls again.
             number=num;
    }

}
