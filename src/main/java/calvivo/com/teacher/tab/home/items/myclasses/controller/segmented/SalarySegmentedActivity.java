/*
 * Hosts two tabs, statistics and payslip, each backed by a fragment declared in the layout, and
 * reloads the payslip list whenever its tab is selected. Every tab change first stops the payslip
 * fragment's requests; choosing the payslip tab then clears and refreshes that list, so it is
 * fetched again each time the tab is opened.
 */
package calvivo.com.teacher.tab.home.items.myclasses.controller.segmented;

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

public class SalarySegmentedActivity extends MyAppCompatActivity implements TabHost.OnTabChangeListener {
    private TabHost mTabHost;
    private StatisticsFragment mFragmentStatistics;
    private PayslipFragment mFragmentPayslip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_salary_segmented);

        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarTitle.setText("课时统计");

        mTabHost = (TabHost) findViewById(R.id.tabhost);
        mTabHost.setup();

        addTab(mTabHost, "clockin", "统计", R.id.tab1);
        addTab(mTabHost, "payslip", "工资条", R.id.tab2);
        mTabHost.setOnTabChangedListener(this);

        // Fragments are looked up by the same container ids used as tab content, so the layout
        // must place fragments of these classes at those ids or the casts fail.
        mFragmentStatistics = (StatisticsFragment) getSupportFragmentManager().findFragmentById(R.id.tab1);
        mFragmentPayslip = (PayslipFragment) getSupportFragmentManager().findFragmentById(R.id.tab2);

        GlobalCode.print("SalarySegmentedActivity onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        GlobalCode.print("~ SalarySegmentedActivity onDestroy");
    }

    /**
     * name becomes the tab tag that onTabChanged receives, and id is the view shown as the tab's
     * content.
     */
    private void addTab(TabHost tabhost, String name, String title, final int id) {
        TabHost.TabSpec tabSpec = tabhost.newTabSpec(name);

        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.segmented_me_school_info, tabhost.getTabWidget(), false);
        tabSpec.setIndicator(tabIndicator).setContent(id);

        TextView view = (TextView)tabIndicator.findViewById(R.id.title);
        view.setText(title);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);

        tabhost.addTab(tabSpec);
    }

    @Override
    public void goBack() {
        Intent intent = new Intent(this, TabbarActivity.class);
        // REORDER_TO_FRONT brings an existing TabbarActivity forward instead of stacking a new
        // one, and finish then removes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);

        finish();
    }

    @Override
    public void onTabChanged(String tabId) {
        // Stopping first cancels any payslip load still running when the user switches away from
        // that tab.
        mFragmentPayslip.stopHttpRequest();
        switch (tabId) {
            case "clockin":
                break;
            case "payslip":
                mFragmentPayslip.autoHttpRequest();
                break;
        }
    }

}
