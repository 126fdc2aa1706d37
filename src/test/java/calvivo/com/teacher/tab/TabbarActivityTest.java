/*
 * Exercises the main tab screen after login: the fragments of its three tabs, the home grid and
 * its eight feature screens, switching school through HomeSchoolDialog, push messages delivered as
 * JPush broadcasts, clearing the message list, and logout. Tests change backend rows with
 * Admin.call, then read GlobalCode statics, shared preferences and view state to confirm the app
 * picked up the change. Each test starts from loginToTabs. started() takes the next
 * started-activity intent off the queue, so each call checks exactly one launch.
 */
package calvivo.com.teacher.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import calvivo.com.teacher.R;
import calvivo.com.teacher.login.controller.LoginActivity;
import calvivo.com.teacher.tab.home.items.askforleave.controller.AskForLeaveListActivity;
import calvivo.com.teacher.tab.home.items.checking.controller.map.CheckingActivity;
import calvivo.com.teacher.tab.home.items.homework.controller.segmented.HomeworkSegmentedActivity;
import calvivo.com.teacher.tab.home.items.myclasses.controller.segmented.SalarySegmentedActivity;
import calvivo.com.teacher.tab.home.items.mystudents.controller.segmented.MyStudentsSegmentedActivity;
import calvivo.com.teacher.tab.home.items.rollcall.controller.segmented.RollCallSegmentedActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleActivity;
import calvivo.com.teacher.tab.me.controller.MeSchoolActivity;
import calvivo.com.teacher.tab.msg.controller.MsgListFragment;
import code.common.other.GlobalCode;
import standin.Admin;

public class TabbarActivityTest extends TabsDriver {

    @Test
    public void tabsHoldHomeMessagesAndMeAndLoadTheSchoolFlagsOnEachStart() {
        TabbarActivity tabs = loginToTabs();

        assertTrue(fragment(tabs, R.id.tabHome) instanceof HomeFragment);
        assertTrue(fragment(tabs, R.id.tabMsg) instanceof MsgFragment);
        assertTrue(fragment(tabs, R.id.tabMe) instanceof MeFragment);
        // School 1's flags as loaded at the first start: adding student leave allowed, changing
        // the clock count not.
        assertEquals(1, GlobalCode.teacherAppCanAddStudentOffwork);
        assertEquals(0, GlobalCode.teacherAppCanUpdateClockCount);

        // Flips both school flags on the backend; the start below must load them again instead of
        // keeping the values from login.
        Admin.call("set", "table", "school", "id", "1", "teacherAppCanAddStudentOffwork", "0", "teacherAppCanUpdateClockCount", "1");
        // A freshly started TabbarActivity reloads the school flags into GlobalCode, which the
        // next two asserts check.
        start(TabbarActivity.class, new Intent(RuntimeEnvironment.getApplication(), TabbarActivity.class));

        assertEquals(0, GlobalCode.teacherAppCanAddStudentOffwork);
        assertEquals(1, GlobalCode.teacherAppCanUpdateClockCount);
    }

    @Test
    public void homeShowsCompanyAndSchoolAndEachCellOpensItsFeature() {
        TabbarActivity tabs = loginToTabs();
        assertEquals("示例教育", text(tabs, R.id.textView_company));
        assertEquals("城东校区", text(tabs, R.id.textView_school));

        // Expected destination of each grid cell in adapter order; the cell count must equal this
        // array's length, so adding or removing a cell fails the test.
        Class<?>[] screens = {ScheduleActivity.class, RollCallSegmentedActivity.class, HomeworkSegmentedActivity.class,
                MyStudentsSegmentedActivity.class, CheckingActivity.class, SalarySegmentedActivity.class,
                AskForLeaveListActivity.class, MeSchoolActivity.class};
        GridView grid = (GridView) tabs.findViewById(R.id.gridView);
        assertEquals(screens.length, grid.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            clickItem(grid, i);
            // Each click must start exactly its own screen; reading started() removes that intent,
            // so the next index checks only its own launch.
            assertEquals(screens[i].getName(), started());
        }
    }

    @Test
    public void switchSchoolOffersTheOtherSchoolAndAppliesItsFlags() {
        TabbarActivity tabs = loginToTabs();
        // The switch button is visible because another school is available; the dialog below lists
        // it.
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.button_option).getVisibility());

        ListView rows = schoolRows(tabs);
        // The dialog lists only the schools other than the current one, here a single row for
        // school 2.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("城西校区", rowText(rows, 0, R.id.textView_school));
        // teacher 102 has no badge-only message at school 2
        assertEquals(View.GONE, rowVisibility(rows, 0, R.id.imageView_badge));
        // Picking row 0 switches to school 2, where the same login is teacher 102 with school 2's
        // flags.
        pickInDialog(tabs, "HomeSchoolDialog", 0);

        assertEquals("切换成功", toast());
        assertEquals("城西校区", text(tabs, R.id.textView_school));
        assertEquals("102", GlobalCode.teacherID);
        assertEquals("2", GlobalCode.schoolID);
        assertEquals(0, GlobalCode.teacherAppCanAddStudentOffwork);
        assertEquals(1, GlobalCode.teacherAppCanUpdateClockCount);
        // The chosen school id is also stored in the default shared preferences under schoolID.
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(tabs).getString("schoolID", null));

        // teacher 101 has badge-only messages 2 and 3 at school 1
        rows = schoolRows(tabs);
        // After the switch, the dialog offers school 1 back, now with a badge for that school's
        // messages.
        assertEquals("城东校区", rowText(rows, 0, R.id.textView_school));
        assertEquals(View.VISIBLE, rowVisibility(rows, 0, R.id.imageView_badge));
    }

    /**
     * Opens the switcher and returns the list inside the dialog fragment tagged HomeSchoolDialog;
     * if the click shows no dialog, this throws a NullPointerException.
     */
    private ListView schoolRows(TabbarActivity tabs) {
        click(tabs, R.id.button_option);
        return (ListView) ((androidx.fragment.app.DialogFragment) tabs.getSupportFragmentManager()
                .findFragmentByTag("HomeSchoolDialog")).getDialog().findViewById(R.id.listView);
    }

    @Test
    public void aPushIsFetchedListedWithUnreadDotsBadgedAndClearedAll() {
        TabbarActivity tabs = loginToTabs();
        // Message 6, for teacher 101 at school 1, is inserted after login, so only a fetch after
        // the push can bring it in.
        Admin.call("set", "table", "pushmessage", "id", "6", "companyId", "1", "schoolId", "1", "targetId", "101",
                "title", "通知", "message", "明天停课一天。", "createTime", "2099-01-02 08:00:00", "isShow", "1", "type", "0");

        // the push comes while another screen is in front: the tabs fetch when they are back
        clickItem((GridView) tabs.findViewById(R.id.gridView), 7);
        // Cell 7 opens MeSchoolActivity; finishing it at once means the push arrives while the
        // tabs are not in front.
        next(MeSchoolActivity.class).finish();
        push();
        // Receiving the push alone does not update the badge while the tabs are away.
        assertEquals(View.GONE, tabs.mLayout_Badge_Msg.getVisibility());
        // Calling restart and then start, as when the user returns to the tabs, triggers the fetch
        // of new messages.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(tabs);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(tabs);
        drain();

        // unread: messages 1 and 6; approval badge: message 2
        assertEquals(View.VISIBLE, tabs.mLayout_Badge_Msg.getVisibility());
        // 3 = two unread messages (1 and 6) plus one approval badge (message 2).
        assertEquals("3", tabs.mTextView_Badge.getText().toString());
        // school 2 has an unread message: the switcher shows a dot
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.imageView_badge).getVisibility());

        openMsgPage(tabs, 1);
        // tab2 is the message page's list fragment, nested in the messages tab fragment.
        ListView list = list(child(fragment(tabs, R.id.tabMsg), R.id.tab2));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("明天停课一天。", rowText(list, 0, R.id.textView_message));
        // The time is shown to the minute after a fixed prefix; createTime's seconds are dropped.
        assertEquals("发表于2099-01-02 08:00", rowText(list, 0, R.id.textView_time));
        // Row 0 keeps its unread dot, while the tab badge hides once the message page is open.
        assertEquals(View.VISIBLE, rowVisibility(list, 0, R.id.img_dot));
        assertEquals(View.GONE, tabs.mLayout_Badge_Msg.getVisibility());

        // The right navigation button asks for confirmation before clearing every message.
        tabs.mNavigationBarRight.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("消息将全部清空？", alert());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drain();

        assertEquals(0, list(child(fragment(tabs, R.id.tabMsg), R.id.tab2)).getAdapter().getCount());
        // With nothing left to clear, the button's tag changes to eliminate_icon_d.
        assertEquals("eliminate_icon_d", tabs.mNavigationBarRight.getTag());
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLoginWithoutToken() {
        TabbarActivity tabs = loginToTabs();
        // The token is read before logout because logout clears GlobalCode.token.
        String token = GlobalCode.token;

        clickIn(fragment(tabs, R.id.tabMe), R.id.buttonLogout);

        // An empty result means the backend no longer has a session row with this token.
        assertEquals("", Admin.call("get", "table", "session", "id", token, "field", "id"));
        assertNotNull(next(LoginActivity.class));
        assertNull(GlobalCode.token);
        // Logout removes the stored token but keeps the username, PHONE, in preferences.
        assertNull(PreferenceManager.getDefaultSharedPreferences(tabs).getString("token", null));
        assertEquals(PHONE, PreferenceManager.getDefaultSharedPreferences(tabs).getString("username", null));
    }

    @Test
    public void laterPushesBringOnlyNewMessagesAndRefreshTheOpenList() {
        TabbarActivity tabs = loginToTabs();
        // The first push after login brings only the seeded unread message, so the list shows one
        // row.
        push();
        openMsgPage(tabs, 1);
        assertEquals(1, list(child(tabs.mMsgFragment, R.id.tab2)).getAdapter().getCount());

        Admin.call("set", "table", "pushmessage", "id", "7", "companyId", "1", "schoolId", "1", "targetId", "101",
                "title", "通知", "message", "周六补课。", "createTime", "2099-01-03 08:00:00", "isShow", "1", "type", "0");
        Admin.call("set", "table", "pushmessage", "id", "8", "companyId", "1", "schoolId", "1", "targetId", "101",
                "title", "请假审核", "message", "林晓雨提交了请假申请。", "createTime", "2099-01-03 09:00:00", "isShow", "0", "type", "3");
        // With home in front, new messages show up in the tab badge.
        tabs.mTabHost.setCurrentTab(0);
        push();
        // one new unread message and one new approval; nothing stored before counts again
        assertEquals("2", tabs.mTextView_Badge.getText().toString());
        // A repeated push with nothing new must leave the count at 2, so messages already stored
        // are never counted twice.
        push();
        assertEquals("2", tabs.mTextView_Badge.getText().toString());

        openMsgPage(tabs, 1);
        Admin.call("set", "table", "pushmessage", "id", "9", "companyId", "1", "schoolId", "1", "targetId", "101",
                "title", "通知", "message", "周日休息。", "createTime", "2099-01-04 08:00:00", "isShow", "1", "type", "0");
        // With the message page open, a push updates the shown list in place: three rows, newest
        // first.
        push();
        ListView list = list(child(tabs.mMsgFragment, R.id.tab2));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("周日休息。", rowText(list, 0, R.id.textView_message));
    }

    @Test
    public void aFailedLogoutClosesItsProgressAndStaysOnTheTabs() {
        TabbarActivity tabs = loginToTabs();
        // the stand-in fails (HTTP 500) on a session record it cannot read
        Admin.call("set", "table", "session", "id", GlobalCode.token, "lastUsed", "unreadable");
        // Empties the started-activity queue, so the check below sees only launches caused by the
        // failed logout.
        started();

        clickIn(fragment(tabs, R.id.tabMe), R.id.buttonLogout);

        // The progress dialog shown for the request must be dismissed when the request fails.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertNull(started());
        // The token survives, so the user stays logged in.
        assertNotNull(GlobalCode.token);
    }

    /** A push as JPush delivers it: its broadcast to the app's receiver. */
    private void push() {
        // Action, category and package match the app's JPush receiver, so the broadcast reaches
        // it; the extra is only a marker, and the app fetches the actual messages from the
        // backend.
        Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
        intent.addCategory("calvivo.com.teacher");
        intent.setPackage("calvivo.com.teacher");
        intent.putExtra("cn.jpush.android.MESSAGE", "new");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Drains so the receiver's fetch finishes before the test asserts.
        drain();
    }
}
