/*
 * Tests the trial-lesson roll-call screen, which opens from row 3 of today's list. It checks that
 * a sign-in and an undo each change the consult row's status and move the student between the
 * to-call list (tab1) and the called list (tab2).
 */
package calvivo.com.teacher.tab.home.items.rollcall.controller.calltestlisten;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.rollcall.RollCallDriver;
import calvivo.com.teacher.tab.home.items.rollcall.controller.segmented.RollCallSegmentedActivity;

public class CallTestListenActivietyTest extends RollCallDriver {

    private CallTestListenActiviety openTrial() {
        RollCallSegmentedActivity list = openRollCall();
        // Row 3 of today's list is the trial lesson, which comes after the one-to-one row and the
        // two group rows.
        clickItem(list(list, R.id.tab1), 3);
        return next(CallTestListenActiviety.class);
    }

    @Test
    public void teacherSignsInATrialStudent() {
        CallTestListenActiviety screen = openTrial();
        ListView checking = list(screen, R.id.tab1);
        assertEquals("张可可\n", rows(checking));
        assertEquals("李乐乐 撤销 已签到\n", rows(list(screen, R.id.tab2)));

        clickItem(checking, 0);
        click(screen, R.id.btnSignIn);

        // Signing in a trial student sets consult 5221 to status 1.
        assertEquals("1", field("consult", "5221", "status"));
        RollCallSegmentedActivity list = next(RollCallSegmentedActivity.class);
        // The trial row's count rises from 1 / 2 to 2 / 2.
        assertEquals("钢琴 15:00-16:00 2 / 2", row(list(list, R.id.tab1), 3));
    }

    @Test
    public void teacherUndoesATrialMark() {
        CallTestListenActiviety screen = openTrial();
        ListView checked = list(screen, R.id.tab2);

        // Unlike the one-to-one screen, the undo here is checked without pressing any confirm
        // button.
        checked.getAdapter().getView(0, null, checked).findViewById(R.id.button_Cancel).performClick();
        drain();

        assertEquals("撤销成功", toast());
        // The undo puts consult 5222 back to status 0, and that student joins the end of the
        // to-call list.
        assertEquals("0", field("consult", "5222", "status"));
        assertEquals(0, count(list(screen, R.id.tab2)));
        assertEquals("张可可\n李乐乐\n", rows(list(screen, R.id.tab1)));
    }
}
