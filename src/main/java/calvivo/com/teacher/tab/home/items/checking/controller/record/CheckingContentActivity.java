/*
 * Shows the detail of one attendance record. It reads the TransferData that the record list put in
 * the intent and hands it to a ContentAdapter that fills the list view. Going back brings the
 * record list forward instead of creating a new one, then finishes this screen.
 */
package calvivo.com.teacher.tab.home.items.checking.controller.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import code.common.controller.MyAppCompatActivity;
import code.common.other.GlobalCode;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.checking.model.record.TransferData;
import calvivo.com.teacher.tab.home.items.checking.view.record.ContentAdapter;

public class CheckingContentActivity extends MyAppCompatActivity
{
	private ContentAdapter mCustomAdapter;

	private ListView mListView;
	private TransferData mTransferData;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_checking_content);
		this.mNavigationBarLeft.setVisibility(View.VISIBLE);
		this.mNavigationBarLeft.setClickable(true);
		this.mNavigationBarTitle.setText("考勤详情");

		mListView = (ListView)findViewById(R.id.listView);

		// The key must match the one used in CheckingRecordActivity.gotoContent. If the extra is
		// absent, null goes to the adapter.
		mTransferData = (TransferData)getIntent().getSerializableExtra("TransferData");
		mCustomAdapter = new ContentAdapter(this, mTransferData);
		mListView.setAdapter(mCustomAdapter);


		GlobalCode.print("CheckingContentActivity onCreate");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		GlobalCode.print("~ CheckingContentActivity onDestroy");
	}

	@Override
	public void goBack()
	{
		Intent intent = new Intent(CheckingContentActivity.this, CheckingRecordActivity.class);
		// REORDER_TO_FRONT reuses an existing record list instance, so its loaded pages are kept.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}
}
