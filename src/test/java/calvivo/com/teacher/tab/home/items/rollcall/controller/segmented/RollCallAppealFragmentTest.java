/*
 * Tests the appeals tab of the roll-call screen. It settles one appeal as attended and deletes
 * another, and it checks that appeals load twelve at a time. openAppeals switches the tab host to
 * its second tab and returns the list in tab2. Settling an appeal goes through the detail screen
 * and then returns to the roll-call screen with the settled row removed. Rows are seeded through
 * Admin.call before the screen opens.
 */
package calvivo.com.teacher.tab.home.items.rollcall.controller.segmented;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import java.time.LocalDate;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.rollcall.RollCallDriver;
import standin.Admin;

public class RollCallAppealFragmentTest extends RollCallDriver {

    private ListView openAppeals() {
        RollCallSegmentedActivity screen = openRollCall();
        ((TabHost) screen.findViewById(R.id.tabhost)).setCurrentTab(1);
        drain();
        return list(screen, R.id.tab2);
    }

    @Test
    public void teacherSettlesOneAppealAsAttendedAndDeletesTheOther() {
        // The school setting is changed before the screen opens, so the detail screen reads it
        // from the start.
        Admin.call("set", "table", "school", "id", "1", "teacherAppChangeClassClockInStatus", "1");
        ListView appeals = openAppeals();
        String day = LocalDate.now().minusDays(3).toString();
        // The two appeals seeded for three days ago are listed, each with its class name, day and
        // time.
        assertEquals("钢琴（中级） " + day + " 16:00~17:00\n素描提高班 " + day + " 09:00~10:30\n", rows(appeals));

        clickItem(appeals, 0);
        RollCallAppealDetailActivity detail = next(RollCallAppealDetailActivity.class);
        String shown = rows((ListView) detail.findViewById(R.id.listView));
        // The detail screen shows the student, the recorded attendance and the remark the appeal
        // was sent with.
        assertTrue(shown, shown.contains("学员名称 何子轩") && shown.contains("考勤情况 旷课") && shown.contains("孩子当天按时到了，请核实。"));
        click(detail, R.id.btnSignIn);

        assertEquals("操作成功", toast());
        // Settling the appeal as attended turns log 6011 into clockInType 0.
        assertTrue(get("clockinlog", "id", "6011").contains("clockInType = 0"));
        RollCallSegmentedActivity screen = next(RollCallSegmentedActivity.class);
        appeals = list(screen, R.id.tab2);
        assertEquals("素描提高班 " + day + " 09:00~10:30\n", rows(appeals));

        clickItem(appeals, 0);
        click(next(RollCallAppealDetailActivity.class), R.id.btnCancel);
        assertEquals("操作成功", toast());
        // Deleting the second appeal removes log 6012, and the tab then has no rows.
        assertEquals("", get("clockinlog", "id", "6012"));
        screen = next(RollCallSegmentedActivity.class);
        assertEquals(0, count(list(screen, R.id.tab2)));
    }

    @Test
    public void appealsComeInPagesOfTwelve() {
        // Twelve newer appeals are added yesterday with clock-in times from 10:11 to 10:22, so
        // together with the two seeded appeals there are 14.
        for (int i = 1; i <= 12; i++) {
            Admin.call("set", "table", "clockinlog", "id", "" + (6100 + i), "classTimeScheduleId", "5045", "studentId", "5304",
                    "teacherId", "5001", "clockInType", "1", "clockUseLessonCount", "1", "remark", "",
                    "clockInTime", LocalDate.now().minusDays(1) + " 10:" + (10 + i) + ":00", "dissentStatus", "2", "dissentRemark", "第" + i + "次");
        }
        ListView appeals = openAppeals();
        // The first load stops at twelve rows, so the two older appeals are not shown yet.
        assertEquals(12, count(appeals));
        ViewGroup pullable = (ViewGroup) appeals.getParent();
        // The load-more view is taken as the last child of the list's parent.
        View more = pullable.getChildAt(pullable.getChildCount() - 1);

        // The second page adds the 2 remaining rows, which makes 14, and the oldest appeal ends
        // the list.
        more.performClick();
        drain();
        assertEquals(14, count(appeals));
        assertTrue(rows(appeals).endsWith("素描提高班 " + LocalDate.now().minusDays(3) + " 09:00~10:30\n"));
        // Another load finds nothing more, so the count stays at 14.
        more.performClick();
        drain();
        assertEquals(14, count(appeals));
    }
}
