/*
 * Hosts the message tab as a TabHost with two child-fragment panes, the first for approvals and
 * the second for messages. Every tab change and every remote notification goes through
 * httpRequest. It hides the host's right navigation button, stops the approval list's request,
 * then either restarts the approval request or refreshes the message list, depending on the
 * selected tab. Opening the approval tab also zeroes the stored approval badge count for the
 * current teacher and school and asks the hosting TabbarActivity to redraw its message badge.
 */
package calvivo.com.teacher.tab;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import code.common.model.MySQL;
import code.common.other.GlobalCode;

import java.util.Map;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.msg.controller.ApprovalListFragment;
import calvivo.com.teacher.tab.msg.controller.MsgListFragment;

public class MsgFragment extends Fragment implements TabHost.OnTabChangeListener {
    private View mView;
    private TabHost mTabHost;
    private MsgListFragment mMsgListFragment;
    private ApprovalListFragment mApprovalListFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GlobalCode.print("MsgFragment onCreateView");
        mView = inflater.inflate(R.layout.fragment_msg, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTabHost = mView.findViewById(R.id.tabhost);
        mTabHost.setup();
        
        // Tab order fixes the indexes: tab1 is index 0 and tab2 is index 1, matching the switch in
        // httpRequest.
        this.addTab(mTabHost, "tab1", "审核", R.id.tab1);
        this.addTab(mTabHost, "tab2", "消息", R.id.tab2);
        mTabHost.setOnTabChangedListener(this);
        
        // Both panes are child fragments, looked up by the same ids used as tab content.
        mApprovalListFragment = (ApprovalListFragment) getChildFragmentManager().findFragmentById(R.id.tab1);
        mMsgListFragment = (MsgListFragment) getChildFragmentManager().findFragmentById(R.id.tab2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalCode.print("~ MsgFragment onDestroy");
    }

    private void addTab(TabHost tabHost, String tag, String title, int id) {
        TabHost.TabSpec spec = tabHost.newTabSpec(tag);
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Each tab uses a custom indicator from segmented_msg, with its title set at 17dp.
        View indicator = inflater.inflate(R.layout.segmented_msg, tabHost.getTabWidget(), false);
        spec.setIndicator(indicator).setContent(id);
        TextView textView = indicator.findViewById(R.id.title);
        textView.setText(title);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        tabHost.addTab(spec);
    }

    @Override
    public void onTabChanged(String tabId) {
        this.httpRequest();
    }

    public void httpRequest(){
        // 重置Navigation
        TabbarActivity tabbarActivity = (TabbarActivity)getActivity();
        tabbarActivity.mNavigationBarRight.setVisibility(View.INVISIBLE);
        // The approval request is stopped on every call, so switching to messages leaves it
        // stopped and switching to approvals starts it again.
        mApprovalListFragment.stopHttpRequest();
        int index = mTabHost.getCurrentTab();
        switch (index){
            case 0:
                // 审核公告栏
                mApprovalListFragment.startHttpRequest();
                this.cleanApprovalBadge();
                break;
            case 1:
                // 消息
                mMsgListFragment.autoRefresh();
                break;
        }
    }

    public void receiveRemoteNotification(){
        this.httpRequest();
    }

    // 清理角标
    private void cleanApprovalBadge(){
        if(MySQL.mSQLiteDatabase != null){
            // Rewrites the badge row with homework, comment and leave unchanged and approval set
            // to 0; stored counts of 2, 0, 1 and 3 become 2, 0, 1 and 0.
            Map mAccountBadgeMap = MySQL.findBadge(Long.parseLong(GlobalCode.teacherID), Integer.parseInt(GlobalCode.schoolID));
            if(mAccountBadgeMap != null){
                int homeworkCount = Integer.parseInt((String) mAccountBadgeMap.get("homework"));
                int commentCount = Integer.parseInt((String) mAccountBadgeMap.get("comment"));
                int leaveCount = Integer.parseInt((String) mAccountBadgeMap.get("leave"));
                MySQL.updateBadge(Long.parseLong(GlobalCode.teacherID), Integer.parseInt(GlobalCode.schoolID), homeworkCount, commentCount, leaveCount, 0);
            }
        }

        // Runs even without a database, so the tab badge is redrawn either way; the host must be a
        // TabbarActivity for the cast to succeed.
        TabbarActivity tabbarActivity = (TabbarActivity)getActivity();
        tabbarActivity.showMsgBadge();
    }
    
}
