/*
 * Shows a date picker as a full-width dialog along the bottom of the screen and reports the chosen
 * date through ClassEarnDialogCallBack. setDate must be called before the dialog is created,
 * because onCreateDialog seeds the picker from mYear, mMonth and mDay. setCallBack may be called
 * any time before a button is pressed. OK hands back the picked date with a 1-based month and
 * leaves dismissing to the callback, while Cancel dismisses first and then notifies.
 */
package calvivo.com.teacher.tab.home.items.myclasses.controller.earn;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import calvivo.com.teacher.R;

public class ClassEarnDialog extends DialogFragment implements View.OnClickListener,DatePicker.OnDateChangedListener {

	public interface ClassEarnDialogCallBack {
		void onClassEarnDialogCancel(ClassEarnDialog dialog);
		void onClassEarnDialogOK(ClassEarnDialog dialog,int year, int monthOfYear, int dayOfMonth);
	}
	
	private ClassEarnDialogCallBack mCallBack = null;
	private DatePicker mDatePicker;
	private Button mButton_OK;
	private Button mButton_Cancel;
	private int mYear;
	private int mMonth;
	private int mDay;
	
	 @Override
     public Dialog onCreateDialog(Bundle savedInstanceState) {
         final Dialog dialog = new Dialog(getActivity(),R.style.MyclassesDialog);
         dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         dialog.setContentView(R.layout.myclasses_earn_dialog);
         dialog.setCanceledOnTouchOutside(true);
         
         Window window = dialog.getWindow();
         // Bottom gravity with MATCH_PARENT width makes the dialog span the bottom edge of the
         // screen.
         WindowManager.LayoutParams params = window.getAttributes();
         params.gravity = Gravity.BOTTOM;
         params.width = ViewGroup.LayoutParams.MATCH_PARENT;
         window.setAttributes(params);
         
         mDatePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
		 mButton_OK = (Button)dialog.findViewById(R.id.btn_ok);
         mButton_Cancel = (Button)dialog.findViewById(R.id.btn_cancel);
         mButton_OK.setOnClickListener(this);
         mButton_Cancel.setOnClickListener(this);
         // mMonth goes to init unchanged, and DatePicker treats it as zero-based, so setDate
         // expects a month in 0 to 11.
         mDatePicker.init(mYear, mMonth, mDay,this);
         return dialog;
    }
	 
	 public void setDate(int year,int month,int day) {
		 mYear = year;
		 mMonth = month;
		 mDay = day;
	 }
	 	 
	 public void setCallBack(ClassEarnDialogCallBack callBack) {
		 mCallBack = callBack;
	 }

	@Override
	public void onClick(View view) {
		if (view.equals(mButton_OK)) {
			// Without a callback, OK does nothing, not even dismiss.
			if (mCallBack != null) {
				int year = mDatePicker.getYear();
				// DatePicker months are zero-based
				int month = mDatePicker.getMonth() + 1;
				int day = mDatePicker.getDayOfMonth();
				mCallBack.onClassEarnDialogOK(this,year,month,day);
			}
		} else if (view.equals(mButton_Cancel)) {
			dismiss();
			if (mCallBack != null) {
				mCallBack.onClassEarnDialogCancel(this);
			}
		}
	}

	/**
	 * Present because init needs a listener. The date is read from the picker only when OK is
	 * pressed.
	 */
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
		
	}
}
