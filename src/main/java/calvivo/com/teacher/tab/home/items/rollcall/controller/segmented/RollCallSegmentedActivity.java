/*
 * Hosts two tabs in a TabHost: the roll-call list fragment and the parent-appeal fragment. The
 * intent's defaultTab chooses which fragment loads automatically once its view is set up. Every
 * tab switch cancels the requests of both fragments and then starts loading the selected one. The
 * right navigation button opens make-up roll-call filtering; it is shown only on the list tab, and
 * only when teacherAppCanAddMissClockInLog is nonzero.
 */
package calvivo.com.teacher.tab.home.items.rollcall.controller.segmented;

import android.content.Intent;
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
import calvivo.com.teacher.tab.home.items.rollcall.controller.rerollcalllist.ReRollCallFilterActivity;

public class RollCallSegmentedActivity extends MyAppCompatActivity implements TabHost.OnTabChangeListener {

    private TabHost mTabHost;
    private RollCallListFragment mFragmentRollCallList;
    private RollCallAppealFragment mFragmentRollCallAppeal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rollcall_segmented);
        //顶部导航
        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarTitle.setText("上课点名");
        //顶部导航右侧
        mNavigationBarRight.setImageResource(R.mipmap.rerollcall_icon_n);
        // A value of 0 hides the make-up roll-call button; any other value shows it.
        if (GlobalCode.teacherAppCanAddMissClockInLog == 0) {
            //老师不允许补点名
            mNavigationBarRight.setVisibility(View.INVISIBLE);
        }
        else {
            //老师允许补点名
            mNavigationBarRight.setVisibility(View.VISIBLE);
        }
        //tabhost分段控制器
        mTabHost = (TabHost)findViewById(R.id.tabhost);
        mTabHost.setup();
        addTab(mTabHost, "list", "上课点名", R.id.tab1);
        addTab(mTabHost, "appeal", "家长申诉", R.id.tab2);
        mTabHost.setOnTabChangedListener(RollCallSegmentedActivity.this);
        //Fragment
        mFragmentRollCallList = (RollCallListFragment)getSupportFragmentManager().findFragmentById(R.id.tab1);
        mFragmentRollCallAppeal = (RollCallAppealFragment)getSupportFragmentManager().findFragmentById(R.id.tab2);
        // A defaultTab of 1 opens the appeal tab; any other value, including an absent extra read
        // as 0, opens the list tab. mIsAutoRequest is set before each fragment's
        // onActivityCreated, so its first load starts there.
        Integer defaultTab = Integer.valueOf(getIntent().getIntExtra("defaultTab", 0));
        if (defaultTab.equals(1)) {
            mFragmentRollCallAppeal.mIsAutoRequest = true;
            mTabHost.setCurrentTab(1);
        } else {
            mFragmentRollCallList.mIsAutoRequest = true;
            mTabHost.setCurrentTab(0);
        }
        GlobalCode.print("~ RollCallSegmentedActivity onCreate");
    }
    private void addTab(TabHost tabHost, String tag, String titleString, int contentId) {
        TabHost.TabSpec spec = tabHost.newTabSpec(tag);
        // Each tab uses a custom indicator view with its title at 17dp. The tag string is the
        // value that onTabChanged switches on.
        View view = LayoutInflater.from(this).inflate(R.layout.segmented_me_school_info, tabHost.getTabWidget(), false);
        spec.setIndicator(view).setContent(contentId);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(titleString);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        tabHost.addTab(spec);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalCode.print("~ RollCallSegmentedActivity onDestroy");
    }
    @Override
    public void goBack() {
        Intent intent = new Intent(this, TabbarActivity.class);
        // Reorder-to-front brings an existing tab bar activity instance forward instead of
        // stacking a new one; this screen then finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }
    @Override
    public void onTabChanged(String s) {
        // Both fragments are stopped first, so that only the newly selected tab keeps requests in
        // flight.
        mFragmentRollCallList.stopHttpRequest();
        mFragmentRollCallAppeal.stopHttpRequest();
        switch (s) {
            case "list":
                mFragmentRollCallList.autoHttpRequest();
                //需要配置老师是否允许补点名
                if (GlobalCode.teacherAppCanAddMissClockInLog == 0) {
                    //老师不允许补点名
                    mNavigationBarRight.setVisibility(View.INVISIBLE);
                }
                else {
                    //老师允许补点名
                    mNavigationBarRight.setVisibility(View.VISIBLE);
                }
                break;
            case "appeal":
                mFragmentRollCallAppeal.autoHttpRequest();
                mNavigationBarRight.setVisibility(View.INVISIBLE);
                break;
        }
    }
    @Override
    public void navigationBarRight() {
        //补点名
        Intent intent = new Intent(this, ReRollCallFilterActivity.class);
        // The filter screen is launched for a result with request code 100.
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

}
