/*
 * Shows a school list as a full-width dialog anchored to the bottom of the screen, using
 * HomeSchoolDialogAdapter. The caller sets the list, and usually the callback, before showing it,
 * since neither survives re-creation by the system. A tap passes the dialog and the row position
 * to the callback. The dialog does not dismiss itself on a tap, but a touch outside closes it.
 */
package calvivo.com.teacher.tab.home.controller;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.util.List;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.view.HomeSchoolDialogAdapter;

public class HomeSchoolDialog extends DialogFragment implements
		AdapterView.OnItemClickListener {

	private ListView mListView;
	/**
	 * Raw list handed to the adapter. It is null after system re-creation, which onCreate treats
	 * as a reason to close.
	 */
	private List mList;

	private HomeSchoolCallBack mCallBack = null;

	public void setList(List list) {
		this.mList = list;
	}

	public void setCallBack(HomeSchoolCallBack callBack) {
		this.mCallBack = callBack;
	}

	/**
	 * One that the system rebuilds (after a rotation or a restore) has neither list nor callback:
	 * it closes, so that the screen can show a new one.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (this.mList == null) {
			this.setShowsDialog(false);
			this.dismissAllowingStateLoss();
		}
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(this.getActivity(),
				R.style.HomeSchoolDialog);
		// The no-title feature has to be requested before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.home_school_dialog);
		dialog.setCanceledOnTouchOutside(true);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.gravity = Gravity.BOTTOM;
		layoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
		window.setAttributes(layoutParams);

		this.mListView = (ListView) dialog.findViewById(R.id.listView);
		HomeSchoolDialogAdapter adapter = new HomeSchoolDialogAdapter(this.getContext(), this.mList);
		this.mListView.setAdapter(adapter);
		this.mListView.setOnItemClickListener(this);

		return dialog;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Without a callback, taps are ignored.
		if (this.mCallBack != null) {
			this.mCallBack.onHomeSchoolClickItem(this, position);
		}
	}
}
