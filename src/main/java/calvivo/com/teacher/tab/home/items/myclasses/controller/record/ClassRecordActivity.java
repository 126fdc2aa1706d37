/*
 * Shows a class's time records in two tabs, each backed by a ClassRecordFragment declared in the
 * layout: the "class" tab lists records with the substitute flag off, and the "substitute" tab
 * lists them with it on. Both fragments get the same TransferDataClass object from the launching
 * intent, so a date range changed here is what either fragment sends on its next request. The
 * right navigation button opens the filter screen with the current range. The chosen range returns
 * through onActivityResult, or through onNewIntent, and updates the shared object, resets both
 * fragments' labels and reloads only the visible tab.
 */
package calvivo.com.teacher.tab.home.items.myclasses.controller.record;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import code.common.controller.MyAppCompatActivity;
import code.common.other.GlobalCode;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.myclasses.controller.filter.ClassFilterActivity;
import calvivo.com.teacher.tab.home.items.myclasses.controller.list.ClassListActivity;
import calvivo.com.teacher.tab.home.items.myclasses.model.filter.TransferDataFilter;
import calvivo.com.teacher.tab.home.items.myclasses.model.list.TransferDataClass;

public class ClassRecordActivity extends MyAppCompatActivity implements TabHost.OnTabChangeListener {

    private TabHost mTabHost;
    private ClassRecordFragment mFragmentLeft;
    private ClassRecordFragment mFragmentRight;
    /**
     * Date range and class selection received under "TransferData". The same instance is assigned
     * to both fragments, so writing mStartDay and mEndDay here changes what both of them request.
     */
    private TransferDataClass mTransferDataClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_record);

        //NavigationBar
        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);
        mNavigationBarRight.setImageResource(R.mipmap.filter_icon_n);
        mNavigationBarRight.setVisibility(View.VISIBLE);
        mEnableHideKeyboard = false;
        //Data
        mTransferDataClass = (TransferDataClass) getIntent().getSerializableExtra("TransferData");
        // Passing false selects the collective icon next to the title.
        initNavigationBarTitle(false);
        setNavigationBarColor(Color.argb(255,131,184,85));
        //Tab
        mTabHost = findViewById(R.id.tabhost);
        mTabHost.setup();
        // These tag strings are what onTabChanged and onActivityResult switch on, so a renamed tag
        // must be changed in all three places.
        addTab(mTabHost, "class", "上课", R.id.tab1);
        addTab(mTabHost, "substitute", "代课", R.id.tab2);
        // The listener is registered after both tabs exist. Adding the first tab makes it current,
        // and with a listener already set that would call onTabChanged while mFragmentLeft and
        // mFragmentRight are still null.
        mTabHost.setOnTabChangedListener(this);
        //Fragment
        mFragmentLeft = (ClassRecordFragment) getSupportFragmentManager().findFragmentById(R.id.tab1);
        mFragmentRight = (ClassRecordFragment) getSupportFragmentManager().findFragmentById(R.id.tab2);
        // The fragments read the data and both flags in onActivityCreated, after this onCreate, so
        // they must be set here. Only the first tab loads by itself; the second loads when its tab
        // is selected.
        mFragmentLeft.mTransferData = mTransferDataClass;
        mFragmentRight.mTransferData = mTransferDataClass;

        mFragmentLeft.mIsSubstitute = false;
        mFragmentRight.mIsSubstitute = true;
        mFragmentLeft.mIsAutoRequest = true;
        mFragmentRight.mIsAutoRequest = false;
    }

    /**
     * Rebuilds the custom action bar title as a 20dp white text followed by an icon 6dp to its
     * right: personal when isFull is true, collective otherwise.
     */
    private void initNavigationBarTitle(boolean isFull) {
        //NavigationBar
        View view = getSupportActionBar().getCustomView();
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.titleBar);
        // Clearing first keeps a repeated call from adding a second title and icon.
        linearLayout.removeAllViews();

        //textView
        TextView textView = new TextView(this);
        textView.setText("课时详情");
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

        linearLayout.addView(textView);

        //imageView
        ImageView imageView = new ImageView(this);
        if (isFull) {
            imageView.setImageResource(R.mipmap.personal);
        } else {
            imageView.setImageResource(R.mipmap.collective);
        }

        LinearLayout.LayoutParams layoutParams_1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams_1.setMargins(GlobalCode.dpToPx(this, 6), 0, 0, 0);
        imageView.setLayoutParams(layoutParams_1);

        linearLayout.addView(imageView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalCode.print("~ ClassRecordActivity onDestroy");
    }

    @Override
    public void goBack() {
        Intent intent = new Intent(this, ClassListActivity.class);
        // REORDER_TO_FRONT brings an existing list screen forward instead of stacking a new one,
        // and finish removes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    public void navigationBarRight() {
        // Sends only the current start and end days, with course type 0, so the filter screen
        // opens on the range being shown.
        Intent intent = new Intent(this, ClassFilterActivity.class);
        TransferDataFilter transferDataFilter = new TransferDataFilter();
        transferDataFilter.mStartDate = mTransferDataClass.mStartDay;
        transferDataFilter.mEndDate = mTransferDataClass.mEndDay;
        intent.putExtra("TransferData", transferDataFilter);
        intent.putExtra("CourseType", 0);
        // Request code 100 is the only code onActivityResult acts on.
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private void addTab(final TabHost tabHost, final String tag, String label, int contentID) {
        TabHost.TabSpec spec = tabHost.newTabSpec(tag);
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.segmented_group, tabHost.getTabWidget(), false);
        spec.setIndicator(tabIndicator).setContent(contentID);
        TextView title = (TextView) tabIndicator.findViewById(R.id.title);
        title.setText(label);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        tabHost.addTab(spec);
    }

    @Override
    public void onTabChanged(String tabId) {
        switch (tabId) {
            case "class":
                mFragmentLeft.httpRequest();
                break;
            case "substitute":
                mFragmentRight.httpRequest();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == 100) {
            TransferDataFilter transferDataFilter = (TransferDataFilter) data.getSerializableExtra("TransferData");
            mTransferDataClass.mStartDay = transferDataFilter.mStartDate;
            mTransferDataClass.mEndDay = transferDataFilter.mEndDate;

            // Both date labels change immediately. The counts drop back to "--" because only the
            // visible tab reloads now, and the hidden one refreshes when its tab is next selected.
            mFragmentLeft.mTextView_Date.setText(String.format("%s至%s", mTransferDataClass.mStartDay, mTransferDataClass.mEndDay));
            mFragmentRight.mTextView_Date.setText(String.format("%s至%s", mTransferDataClass.mStartDay, mTransferDataClass.mEndDay));

            mFragmentLeft.mTextView_Count.setText("--");
            mFragmentRight.mTextView_Count.setText("--");

            // Picks the fragment to reload from the current tag, not from the tab index.
            switch (mTabHost.getCurrentTabTag()) {
                case "class":
                    mFragmentLeft.httpRequest();
                    break;
                case "substitute":
                    mFragmentRight.httpRequest();
                    break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The screen this one started for a result comes back by starting this one again, which
        // (launchMode in the manifest) keeps this instance and cancels that result: the choice
        // arrives here.
        if (intent.hasExtra("TransferData")) onActivityResult(100, RESULT_OK, intent);
    }
}
