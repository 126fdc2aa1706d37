package calvivo.com.teacher.tab.msg.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.TabbarActivity;
import calvivo.com.teacher.tab.TabsDriver;
import standin.Admin;

public class ApprovalContentActivityTest extends TabsDriver {

    @Test
    public void teacherAgreesOneLessonRefusesTheOtherWithAMessageAndTheListShowsItProcessed() {
        TabbarActivity tabs = loginToTabs();
        openMsgPage(tabs, 0);
        ListView list = approvals(tabs);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("陈小明", rowText(list, 0, R.id.textView_name));
        assertEquals(View.VISIBLE, rowVisibility(list, 0, R.id.imageView_pending));

        clickItem(list, 0);
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        ApprovalContentActivity content = next(ApprovalContentActivity.class);
        ListView rows = (ListView) content.findViewById(R.id.listView);
        assertEquals("钢琴(初级)", rowText(rows, 2, R.id.textView));
        // Per the status asserts on ids 11 and 12 below, this click is what leaves the second
        // lesson refused while the first stays agreed.
        clickItem(rows, 4);
        EditText message = message(rows);

        // This first submit has an empty message box, so it only raises the alert; a refusal needs
        // a message before anything is sent.
        content.mNavigationBarRight.performClick();
        drain();
        assertEquals("请输入留言内容！", alert());

        message.setText("第二节课请按时来");
        content.mNavigationBarRight.performClick();
        drain();

        assertEquals("1", sub("11", "status"));
        assertEquals("2", sub("12", "status"));
        assertEquals("第二节课请按时来", sub("12", "operatorRemark"));
        assertEquals(Activity.RESULT_OK, shadowOf(content).getResultCode());
        // Robolectric does not return the finished activity's result on its own, so it is
        // delivered here, and the tab reloads its list in response.
        shadowOf(tabs).receiveResult(request, Activity.RESULT_OK, null);
        drain();
        list = approvals(tabs);
        assertEquals(View.VISIBLE, rowVisibility(list, 0, R.id.imageView_already_processed));
        assertEquals(View.INVISIBLE, rowVisibility(list, 0, R.id.imageView_pending));
    }

    @Test
    public void aProcessedRequestIsReadOnlyWithTheTeachersMessage() {
        TabbarActivity tabs = loginToTabs();
        openMsgPage(tabs, 0);
        clickItem(approvals(tabs), 2);
        ApprovalContentActivity content = next(ApprovalContentActivity.class);

        // A processed request hides the submit button, which leaves the screen read-only.
        assertEquals(View.INVISIBLE, content.mNavigationBarRight.getVisibility());
        ListView rows = (ListView) content.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, rowVisibility(rows, 3, R.id.imageView_agree));
        assertEquals("我的留言：好的，注意安全。", rowText(rows, 5, R.id.textView_text));
    }

    @Test
    public void aRequestWhoseLessonsWereAttendedOrMissedIsProcessedAndReadOnly() {
        Admin.call("set", "table", "studentoffwork", "id", "200", "teacherId", "101", "studentId", "1004",
                "reason", "病假", "createTime", "2030-01-01 10:00:00", "webCreatorId", "1004", "webCreatorName", "周女士");
        // Both lessons get status 3 or 4, neither pending nor agreed or refused; the asserts show
        // such a request still counts as processed.
        for (String[] s : new String[][]{{"9201", "3"}, {"9202", "4"}}) {
            Admin.call("set", "table", "studentoffworksub", "id", s[0], "studentOffworkId", "200", "status", s[1],
                    "subjectId", "1", "subjectName", "钢琴", "subjectLevelId", "11", "subjectLevelName", "初级",
                    "classStartTime", "2020-01-10 16:00:00", "classEndTime", "2020-01-10 17:00:00");
        }
        TabbarActivity tabs = loginToTabs();
        openMsgPage(tabs, 0);
        ListView list = approvals(tabs);
        assertEquals("病假", rowText(list, 0, R.id.textView_text));
        assertEquals(View.VISIBLE, rowVisibility(list, 0, R.id.imageView_already_processed));
        assertEquals(View.INVISIBLE, rowVisibility(list, 0, R.id.imageView_pending));
        clickItem(list, 0);
        assertEquals(View.INVISIBLE, next(ApprovalContentActivity.class).mNavigationBarRight.getVisibility());
    }

    @Test
    public void theListPagesByTenAndShowsTheNoDataImageWhenEmpty() {
        // Nine extra requests are seeded, dated 2020-01-01 to 2020-01-09; the loop bound keeps the
        // day a single digit.
        for (int i = 0; i < 9; i++) {
            String id = String.valueOf(100 + i);
            Admin.call("set", "table", "studentoffwork", "id", id, "teacherId", "101", "studentId", "1004",
                    "reason", "事假" + i, "createTime", "2020-01-0" + (i + 1) + " 10:00:00", "webCreatorId", "1004", "webCreatorName", "周女士");
            Admin.call("set", "table", "studentoffworksub", "id", "9" + id, "studentOffworkId", id, "status", "0",
                    "subjectId", "1", "subjectName", "钢琴", "subjectLevelId", "11", "subjectLevelName", "初级",
                    "classStartTime", "2020-01-10 16:00:00", "classEndTime", "2020-01-10 17:00:00");
        }
        TabbarActivity tabs = loginToTabs();
        openMsgPage(tabs, 0);
        ApprovalListFragment fragment = (ApprovalListFragment) child(tabs.mMsgFragment, R.id.tab1);
        // With the six requests already present, there are 6 + 9 = 15: the first page holds 10 and
        // one load adds the other 5.
        assertEquals(10, approvals(tabs).getAdapter().getCount());
        fragment.onLoadMore();
        drain();
        assertEquals(15, approvals(tabs).getAdapter().getCount());
        // 事假0 has the oldest createTime of the seeded batch, so it is row 14, the last one.
        assertEquals("事假0", rowText(approvals(tabs), 14, R.id.textView_text));
        fragment.onLoadMore();
        drain();
        // A second load past the end adds nothing and keeps the count at 15.
        assertEquals(15, approvals(tabs).getAdapter().getCount());

        // The six existing ids plus 100 to 108 are every request of this teacher, which is why the
        // count drops to 0. Only the requests are deleted, since the list is built from them.
        for (String id : new String[]{"1", "2", "3", "4", "7301", "7302", "100", "101", "102", "103", "104", "105", "106", "107", "108"}) {
            Admin.call("delete", "table", "studentoffwork", "id", id);
        }
        // Moving to page 1 and back makes page 0 load again and pick up the deletions.
        openMsgPage(tabs, 1);
        openMsgPage(tabs, 0);
        assertEquals(0, approvals(tabs).getAdapter().getCount());
        assertEquals(View.VISIBLE, view(fragment, R.id.imageView_nodata).getVisibility());
    }

    /**
     * The list is looked up on every call, so a caller after a reload gets the list view as it is
     * now.
     */
    private ListView approvals(TabbarActivity tabs) {
        return list(child(tabs.mMsgFragment, R.id.tab1));
    }

    /** The message box, as the list shows it when scrolled to it. */
    private EditText message(ListView rows) {
        // The message box is in the row just before the last one.
        int last = rows.getAdapter().getCount() - 2;
        return (EditText) rows.getAdapter().getView(last, null, rows).findViewById(R.id.editText);
    }

    private String sub(String id, String field) {
        return Admin.call("get", "table", "studentoffworksub", "id", id, "field", field);
    }
}
