/*
 * Shows a date picker in a bottom-anchored, full-width dialog with a title and OK and Cancel image
 * buttons, and reports the choice through the onCallBack interface. The caller first passes the
 * title and starting date with setDate and registers a listener with setCallBack. onCreateDialog
 * reads those fields only when the dialog is built, so later calls do not reach a picker that is
 * already showing. OK hands the picked year, month and day to the listener; Cancel closes the
 * dialog and then notifies it.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.add;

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

public class DateNumberDialog extends DialogFragment implements View.OnClickListener,DatePicker.OnDateChangedListener
{
    public interface onCallBack
    {
        void onDateNumberDialogCancel(DateNumberDialog a_dialog);
        void onDateNumberDialogOK(DateNumberDialog a_dialog, int year, int month, int day);
    }

    private DatePicker mDatePicker;
    private ImageButton mButton_OK;
    private ImageButton mButton_Cancel;
    private TextView mTextView;

    private int mYear;
    private int mMonth;
    private int mDay;

    private String mTitle;

    private onCallBack mCallBack=null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

            Dialog dialog=new Dialog(getActivity(),R.style.AskForLeaveDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //设置布局
            dialog.setContentView(R.layout.askforleave_add_date_dialog);
            //触摸其他区域时自动关闭
            dialog.setCanceledOnTouchOutside(true);

            //设置宽度
            Window dialogWindow=dialog.getWindow();
            WindowManager.LayoutParams lp=dialogWindow.getAttributes();
            lp.gravity= Gravity.BOTTOM;
            lp.width= WindowManager.LayoutParams.MATCH_PARENT;
            //将属性设置给窗口
            dialogWindow.setAttributes(lp);

            //初始化控件
            mDatePicker=(DatePicker)dialog.findViewById(R.id.datePicker);
            mButton_OK=(ImageButton)dialog.findViewById(R.id.btn_ok);
            mButton_Cancel=(ImageButton)dialog.findViewById(R.id.btn_cancel);
            mTextView=(TextView)dialog.findViewById(R.id.textView);

            mButton_OK.setOnClickListener(this);
            mButton_Cancel.setOnClickListener(this);

            // DatePicker.init takes a zero-based month, so the month given to setDate must be
            // 0..11, e.g. 0 for January. The fragment is also registered for date changes, though
            // onDateChanged ignores them.
            mDatePicker.init(mYear,mMonth,mDay,this);

            mTextView.setText(mTitle);

            return dialog;
    }

    /**
     * Only stores the values; it must run before the dialog is created, since nothing here pushes
     * them into an existing picker.
     */
    public void setDate(String title,int year,int month,int day)
    {
        mTitle=title;
        mYear=year;
        mMonth=month;
        mDay=day;


    }
    public void setCallBack(onCallBack callBack)
    {
        mCallBack=callBack;
    }

    @Override
    public void onClick(View v) {
            if(v.equals(mButton_OK))
            {
                if(mCallBack!=null)
                {
                    int year=mDatePicker.getYear();
                    // getMonth is zero-based, so one is added: picking March reports 3, even
                    // though setDate takes 2 for March.
                    int month=mDatePicker.getMonth()+1;
                    int day=mDatePicker.getDayOfMonth();
                    // The dialog is not dismissed here; it stays open until the listener or a
                    // touch outside closes it, and with no listener set OK does nothing.
                    mCallBack.onDateNumberDialogOK(this,year,month,day);
                }
            }
            else if(v.equals(mButton_Cancel))
            {
                // The dialog is dismissed before the listener is notified, and it closes whether
                // or not a listener is set.
                dismiss();

                if(mCallBack!=null)
                {
                    mCallBack.onDateNumberDialogCancel(this);
                }

            }
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {



    }
}
