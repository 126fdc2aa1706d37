/*
 * Hosts two HomeworkListFragment instances in a TabHost, the first listing homework and the
 * second, with mIsHomework false, listing class comments. The "isHomework" extra picks the
 * starting tab and which fragment loads its first page on its own once initialized. Each tab
 * switch cancels both fragments' requests, restyles the navigation bar and reloads the chosen
 * list. The right bar button opens HomeworkCourseActivity for the current tab's kind.
 */
package calvivo.com.teacher.tab.home.items.homework.controller.segmented;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import code.common.controller.MyAppCompatActivity;
import code.common.other.GlobalCode;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.TabbarActivity;
import calvivo.com.teacher.tab.home.items.homework.controller.add.HomeworkCourseActivity;

public class HomeworkSegmentedActivity extends MyAppCompatActivity implements TabHost.OnTabChangeListener {

    private HomeworkListFragment mFragmentHomework;
    private HomeworkListFragment mFragmentRemark;
    private TabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_segmented);
        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarTitle.setText("课后互动");
        mNavigationBarRight.setImageResource(R.mipmap.append_icon_n);
        mNavigationBarRight.setVisibility(View.VISIBLE);

        mTabHost = findViewById(R.id.tabhost);
        mTabHost.setup();
        // The tags "homework" and "remark" are the keys matched in navigationBarRight and
        // onTabChanged; each tab's content is the fragment container with the given id.
        addTab(mTabHost, "homework", "作业", R.id.tab1);
        addTab(mTabHost, "remark", "评语", R.id.tab2);
        mTabHost.setOnTabChangedListener(this);

        mFragmentHomework = (HomeworkListFragment) getSupportFragmentManager().findFragmentById(R.id.tab1);
        mFragmentRemark = (HomeworkListFragment) getSupportFragmentManager().findFragmentById(R.id.tab2);
        // Set here in onCreate so the second fragment's first request, made later from
        // onActivityCreated or a tab change, already goes to the comment endpoint.
        mFragmentRemark.mIsHomework = false;

        // Switching to tab 1 here can fire onTabChanged, but autoHttpRequest returns early while
        // the fragment is not yet initialized, so the mIsAutoRequest flag is what triggers the
        // first load.
        if (getIntent().getBooleanExtra("isHomework", true)) {
            mTabHost.setCurrentTab(0);
            mFragmentHomework.mIsAutoRequest = true;
        } else {
            mTabHost.setCurrentTab(1);
            mFragmentRemark.mIsAutoRequest = true;
        }

        GlobalCode.print("HomeworkSegmentedActivity onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalCode.print("~ HomeworkSegmentedActivity onDestroy");
    }

    private void addTab(TabHost tabHost, String tabID, String indicator, int tabContent) {
        TabHost.TabSpec tabSpec;
        tabSpec = tabHost.newTabSpec(tabID);
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.segmented_me_school_info,
                tabHost.getTabWidget(), false);
        // The inflated indicator view carries the tab label, set as text at 17dp just below.
        tabSpec.setIndicator(tabIndicator).setContent(tabContent);
        ((TextView)tabIndicator.findViewById(R.id.title)).setText(indicator);
        ((TextView)tabIndicator.findViewById(R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        tabHost.addTab(tabSpec);
    }

    @Override
    public void goBack() {
        Intent intent = new Intent(this, TabbarActivity.class);
        // Brings an existing TabbarActivity forward instead of stacking a new one, then closes
        // this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    public void navigationBarRight() {
        Intent intent = new Intent(this, HomeworkCourseActivity.class);
        // A tag other than the two known ones leaves the "isHomework" extra unset.
        switch (mTabHost.getCurrentTabTag()) {
            case "homework": {
                intent.putExtra("isHomework", true);
                break;
            }
            case "remark": {
                intent.putExtra("isHomework", false);
                break;
            }
        }
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void onTabChanged(String tabId) {
        // Both fragments are stopped, not only the one being left, so no load keeps running in a
        // hidden tab before the selected one reloads.
        mFragmentHomework.stopHttpRequest();
        mFragmentRemark.stopHttpRequest();
        switch (tabId) {
            case "homework": {
                setNavigationBarColor(Color.argb(255, 126, 228, 182));
                mFragmentHomework.autoHttpRequest();
                break;
            }
            case "remark": {
                super.setNavigationBarDrawable(R.mipmap.top_4);
                mFragmentRemark.autoHttpRequest();
                break;
            }
        }
    }
}
