/*
 * Hosts two tabs, each a fragment placed in the layout. Switching tabs changes the bar colour and
 * title and shows the filter button only on the leave tab. It also makes that tab's fragment load
 * again. The filter button opens StudentsLeaveFilterActivity with the leave fragment's dates. The
 * chosen dates come back through onActivityResult with code 100, or through onNewIntent, which
 * forwards to that method. Either way the leave fragment's dates, date text and data are updated.
 */
package calvivo.com.teacher.tab.home.items.mystudents.controller.segmented;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import code.common.controller.MyAppCompatActivity;
import code.common.other.GlobalCode;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.TabbarActivity;
import calvivo.com.teacher.tab.home.items.mystudents.controller.filter.StudentsLeaveFilterActivity;

public class MyStudentsSegmentedActivity extends MyAppCompatActivity implements TabHost.OnTabChangeListener {
    private TabHost mTabHost;
    private MyStudentsFragment mFragmentStudent;
    private StudentsLeaveFragment mFragmentLeave;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mystudents_segmented);
        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarTitle.setText("我的学员");
        mNavigationBarRight.setImageResource(R.mipmap.filter_icon_n);
        // Hidden at first because the student tab is the one shown on opening.
        mNavigationBarRight.setVisibility(View.INVISIBLE);
        mTabHost = (TabHost) findViewById(R.id.tabhost);
        // Required before addTab when the TabHost is not inside a TabActivity.
        mTabHost.setup();
        addTab(mTabHost, "student", "我的学员", R.id.tab1);
        addTab(mTabHost, "leave", "请假统计", R.id.tab2);
        // Set after both tabs are added, so selecting the first tab during addTab does not trigger
        // onTabChanged.
        mTabHost.setOnTabChangedListener(this);
        // Each fragment is found by the id that also serves as its tab's content view.
        mFragmentStudent = (MyStudentsFragment)getSupportFragmentManager().findFragmentById(R.id.tab1);
        mFragmentLeave = (StudentsLeaveFragment)getSupportFragmentManager().findFragmentById(R.id.tab2);
        // The fragment reads this flag at the end of its onActivityCreated and loads then, once
        // its request object exists.
        mFragmentStudent.mIsAutoRequest = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalCode.print("~ HomeworkSegmentedActivity onDestroy");
    }

    /**
     * The tab's indicator is an inflated view whose title text is set to 17dip; the content is an
     * existing view id.
     */
    private void addTab(TabHost mTabHost, String tag, String title, int content) {
        TabHost.TabSpec tab = mTabHost.newTabSpec(tag);
        LayoutInflater inflater = LayoutInflater.from(this);
        TabWidget tabWidget = mTabHost.getTabWidget();
        View v = inflater.inflate(R.layout.segmented_me_school_info,tabWidget,false);
        tab.setIndicator(v).setContent(content);

        TextView tv = (TextView) v.findViewById(R.id.title);
        tv.setText(title);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);

        mTabHost.addTab(tab);
    }

    @Override
    public void goBack() {
        Intent intent = new Intent(this, TabbarActivity.class);
        // CLEAR_TOP finishes the activities above an existing TabbarActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void navigationBarRight() {
        // 跳转筛选页面
        Intent intent = new Intent(this, StudentsLeaveFilterActivity.class);
        // The leave fragment's current dates seed the filter screen's two texts.
        intent.putExtra("startDate", mFragmentLeave.mStartDate);
        intent.putExtra("endDate", mFragmentLeave.mEndDate);
        // Code 100 is the only request code that onActivityResult and onNewIntent act on.
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }


    @Override
    public void onTabChanged(String s) {
        switch (s) {
            case "student":
                setNavigationBarColor(Color.argb(255, 122, 228, 183));
                hideKeyboard();
                mNavigationBarTitle.setText("我的学员");
                mNavigationBarRight.setVisibility(View.INVISIBLE);
                // Every switch to a tab reloads that tab's data; nothing is cached between visits.
                mFragmentStudent.startHttpRequest();
                break;
            case "leave":
                hideKeyboard();
                setNavigationBarColor(Color.argb(255, 255, 58, 100));
                mNavigationBarTitle.setText("请假统计");
                mNavigationBarRight.setVisibility(View.VISIBLE);
                mFragmentLeave.startHttpRequest();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // A cancelled result, or any other request code, leaves the filter unchanged.
        if (resultCode == RESULT_OK && requestCode == 100) {
            // 筛选
            mFragmentLeave.mStartDate = data.getStringExtra("startDate");
            mFragmentLeave.mEndDate = data.getStringExtra("endDate");
            // The date text joins both dates with "至", e.g. start至end.
            mFragmentLeave.mTextView_Date.setText(mFragmentLeave.mStartDate + "至" + mFragmentLeave.mEndDate);
            mFragmentLeave.startHttpRequest();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The screen this one started for a result comes back by starting this one again, which
        // (launchMode in the manifest) keeps this instance and cancels that result: the choice
        // arrives here.
        if (intent.hasExtra("startDate")) onActivityResult(100, RESULT_OK, intent);
    }
}
