/*
 * Shows one school's details as two tabs, "info" and "class", each backed by a fragment placed in
 * that tab's content container. Switching tabs asks the fragment of the newly selected tab to run
 * its httpRequest, so every switch starts a fresh load. Going back brings MeSchoolActivity to the
 * front and finishes this screen.
 */
package calvivo.com.teacher.tab.me.controller;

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

public class MeSchoolInfoActivity extends MyAppCompatActivity implements TabHost.OnTabChangeListener {
    private TabHost mTabHost;
    private MeSchoolInfoLeftFragment mFragmentLeft;
    private MeSchoolInfoRightFragment mFragmentRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_school_info);

        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarTitle.setText("校区简介");

        mTabHost = (TabHost) findViewById(R.id.tabhost);
        // setup() must run before addTab when the TabHost is found by id rather than supplied by a
        // TabActivity.
        mTabHost.setup();
        this.addTab(mTabHost, "info", "简介", R.id.tab1);
        this.addTab(mTabHost, "class", "课程", R.id.tab2);
        // The listener is attached after both tabs are added, so the automatic selection of the
        // first tab during addTab does not reach onTabChanged.
        mTabHost.setOnTabChangedListener(this);
        mFragmentLeft = (MeSchoolInfoLeftFragment) getSupportFragmentManager().findFragmentById(R.id.tab1);
        mFragmentRight = (MeSchoolInfoRightFragment) getSupportFragmentManager().findFragmentById(R.id.tab2);
        GlobalCode.print("MeSchoolInfoActivity onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalCode.print("~ MeSchoolInfoActivity onDestroy");
    }

    /**
     * Creates a tab whose indicator is an inflated custom view showing title at 17dp text and
     * whose content is the view with contentId. The tag is the string later passed to
     * onTabChanged.
     */
    private void addTab(TabHost tabHost, String tag, String title, int contentId){
        TabHost.TabSpec spec = tabHost.newTabSpec(tag);
        LayoutInflater inflater = LayoutInflater.from(this);
        View tabview = inflater.inflate(R.layout.segmented_me_school_info, tabHost.getTabWidget(), false);
        spec.setIndicator(tabview).setContent(contentId);
        TextView titleView = (TextView) tabview.findViewById(R.id.title);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
        tabHost.addTab(spec);
    }

    @Override
    public void goBack() {
        Intent intent = new Intent(this, MeSchoolActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.startActivity(intent);
        this.finish();
    }

    @Override
    public void onTabChanged(String s) {
        // Tags other than the two added in onCreate fall through without loading anything.
        switch (s) {
            case "info":
                mFragmentLeft.httpRequest();
                break;
            case "class":
                mFragmentRight.httpRequest();
                break;

        }
    }
}
