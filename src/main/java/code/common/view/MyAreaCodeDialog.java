/*
 * Shows a bottom-anchored, full-width dialog where the user picks a phone area code on a
 * NumberPicker, and reports the choice through a callback. Callers may preselect a code with
 * setCurrentAreaCode and register a callback with setCallBack before the dialog is shown.
 * onCreateDialog builds the window, maps the current code to a picker index, and onValueChange
 * keeps the current code and label in step with the wheel. OK hands the pair to the callback,
 * while Cancel dismisses the dialog and then notifies.
 */
package code.common.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import calvivo.com.teacher.R;

public class MyAreaCodeDialog extends DialogFragment implements View.OnClickListener,NumberPicker.OnValueChangeListener
{
    private NumberPicker mPicker;                         // 选择器
    private ImageButton mButton_Cancel;                   // 取消按钮
    private ImageButton mButton_OK;                       // 确认按钮
    /**
     * areaCode and areaCodeLabel are parallel arrays: index i in one must describe the same entry
     * as index i in the other, and the picker range comes from the label array's length.
     */
    public String[] areaCode={"86","853"};                // 区号数据
    public String[] areaCodeLabel={"中国 +86","澳门 +853"}; // 区号标签
    private MyAreaCodeDialogCallBack mCallBack=null;      // 回调
    private String currentAreaCode="86";                  // 当前区号
    private String currentAreaCodeLabel="中国 +86";         // 当前区号标签

    @Override
    public void onClick(View view)
    {
        // 点击确定按钮后处理
        if(view.equals(mButton_OK))
        {
            // The callback runs before dismiss, so it gets the fragment while it is still showing.
            if(mCallBack!=null)
            {
                // 使用回调
                mCallBack.onMyAreaCodeDialogDone(this,currentAreaCode,currentAreaCodeLabel);
                dismiss();
            }
        }

        // 点击取消按钮后处理
        else if(view.equals(mButton_Cancel))
        {
            // Here the order is reversed: the dialog is dismissed first and the callback is told
            // afterwards.
            dismiss();
            if(mCallBack!=null)
            {
                mCallBack.onMyAreaCodeDialogCancel(this);
            }
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // 底部弹出、宽度铺满的对话框
        final Dialog dialog=new Dialog(getActivity(),R.style.MyAreaCodeDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.my_areacode_dialog);
        dialog.setCanceledOnTouchOutside(true);
        Window window=dialog.getWindow();
        WindowManager.LayoutParams lp=window.getAttributes();
        lp.gravity=Gravity.BOTTOM;
        lp.width=WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        mButton_Cancel=(ImageButton)dialog.findViewById(R.id.btn_cancel);
        mButton_OK=(ImageButton)dialog.findViewById(R.id.btn_ok);
        mPicker=(NumberPicker)dialog.findViewById(R.id.picker);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening the keyboard, so values can only be scrolled.
        mPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mButton_Cancel.setOnClickListener(this);
        mButton_OK.setOnClickListener(this);
        mPicker.setOnValueChangedListener(this);

        // 设置选择器数据
        mPicker.setMinValue(0);
        // The maximum index is length-1 so the indices cover every label once.
        mPicker.setMaxValue(areaCodeLabel.length-1);
        mPicker.setDisplayedValues(areaCodeLabel);

        // 设置选择器初始化数据
        int currentPicker=0;
        // Finds the index of the preset code. For example, setCurrentAreaCode("853") selects index
        // 1. An unknown code leaves index 0.
        for(int i=0;i<areaCode.length;i++)
        {
            if(areaCode[i].equals(currentAreaCode))
            {
                currentPicker=i;
                break;
            }
        }
        // Both fields are reassigned from the found index, so an unknown preset falls back to the
        // first entry and the label always matches the code.
        currentAreaCode=areaCode[currentPicker];
        currentAreaCodeLabel=areaCodeLabel[currentPicker];
        mPicker.setValue(currentPicker);

        return dialog;
    }

    // 设置回调
    public void setCallBack(MyAreaCodeDialogCallBack mCallBack)
    {
        this.mCallBack=mCallBack;
    }

    // 回调函数
    public interface MyAreaCodeDialogCallBack
    {
        void onMyAreaCodeDialogDone(MyAreaCodeDialog dialog,String code,String label);
        void onMyAreaCodeDialogCancel(MyAreaCodeDialog dialog);
    }

    // 改变区号标签的监听函数
    @Override
    public void onValueChange(NumberPicker picker,int oldVal,int newVal)
    {
        // Guards the array lookup so an index outside the data leaves the previous selection in
        // place.
        if(newVal>=0 && newVal<areaCode.length)
        {
            currentAreaCode=areaCode[newVal];
            currentAreaCodeLabel=areaCodeLabel[newVal];
        }
    }

    // 设置当前区号
    public void setCurrentAreaCode(String areaCode)
    {
        currentAreaCode=areaCode;
    }
}
