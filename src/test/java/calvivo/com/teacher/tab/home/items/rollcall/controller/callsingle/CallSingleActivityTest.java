/*
 * Tests the one-to-one roll-call screen, which opens from row 0 of today's roll-call list. Each
 * test enters through openSingle. It then works on one of two lists: tab1 holds the students still
 * to call and tab2 holds those already called. The checks cover the toast or dialog text and the
 * stored clockinlog, studentclass and arriveleaveschool rows. Ticking a row is what sign-in,
 * absence and leave act on. Leaving the screen with a tick set asks for confirmation first.
 */
package calvivo.com.teacher.tab.home.items.rollcall.controller.callsingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.rollcall.RollCallDriver;
import calvivo.com.teacher.tab.home.items.rollcall.controller.segmented.RollCallSegmentedActivity;

public class CallSingleActivityTest extends RollCallDriver {

    /** Today's one-to-one lessons: the combined row of the roll call list. */
    private CallSingleActivity openSingle() {
        // openRollCall shows today's list, and clicking row 0 of tab1 starts the one-to-one
        // screen, which next returns as the activity launched last.
        RollCallSegmentedActivity list = openRollCall();
        clickItem(list(list, R.id.tab1), 0);
        return next(CallSingleActivity.class);
    }

    @Test
    public void teacherSignsInATickedStudent() {
        CallSingleActivity screen = openSingle();
        ListView checking = list(screen, R.id.tab1);
        assertTrue(row(checking, 0).startsWith("许嘉怡"));
        assertTrue(row(checking, 1).startsWith("何子轩"));

        // The row must be ticked before the button is pressed, because with no tick the buttons
        // only raise the choose-a-student alert.
        clickItem(checking, 0);
        click(screen, R.id.btnSignIn);

        assertEquals("签到成功", toast());
        // The sign-in should be stored as one clockinlog row for schedule 5001 and student 5301,
        // with clockInType 0 and one lesson used.
        String log = get("clockinlog", "classTimeScheduleId", "5001", "studentId", "5301");
        assertTrue(log, log.contains("clockInType = 0") && log.contains("clockUseLessonCount = 1"));
        // The lesson used comes off the student's course balance, which is expected to read 9
        // afterwards.
        assertEquals("9", field("studentclass", "5201", "leftCount"));
        // After the sign-in the list screen is back, and its combined row moves from 1 / 3 called
        // to 2 / 3.
        RollCallSegmentedActivity list = next(RollCallSegmentedActivity.class);
        assertEquals("一对一 2 / 3", row(list(list, R.id.tab1), 0));
    }

    @Test
    public void teacherUndoesTodaysRollCall() {
        CallSingleActivity screen = openSingle();
        ListView checked = list(screen, R.id.tab2);
        assertTrue(row(checked, 0).startsWith("马思远"));

        // Building the row with a null convertView gives a fresh view from the adapter, so
        // clicking its cancel button runs the same listener as a real row.
        checked.getAdapter().getView(0, null, checked).findViewById(R.id.button_Cancel).performClick();
        assertEquals("确认撤销点名？", title());
        confirm();

        assertEquals("撤销成功", toast());
        // The undo deletes log 6001, so the lookup comes back empty, and the lesson goes back to
        // the balance of studentclass 5203.
        assertEquals("", get("clockinlog", "id", "6001"));
        assertEquals("9", field("studentclass", "5203", "leftCount"));
        // The undone student moves from the called list back to the to-call list, so tab2 becomes
        // empty and tab1 then holds 3 rows.
        assertEquals(0, count(checked));
        assertEquals(3, count(list(screen, R.id.tab1)));
    }

    @Test
    public void teacherSendsTheClassIsOverNotice() {
        CallSingleActivity screen = openSingle();
        ListView checked = list(screen, R.id.tab2);
        // The send button shows on a called row until the notice for that row has gone out.
        View send = checked.getAdapter().getView(0, null, checked).findViewById(R.id.button_SendLeaveMsg);
        assertEquals(View.VISIBLE, send.getVisibility());

        send.performClick();
        assertEquals("确认发送下课通知？", title());
        confirm();

        assertEquals("发送成功", toast());
        // The notice is looked up by the student id of the called row, and it is stored with type
        // 2 and the class name.
        String sent = get("arriveleaveschool", "studentIds", "5303");
        assertTrue(sent, sent.contains("type = 2") && sent.contains("className = 钢琴(中级)"));
        // The row is built again from the adapter, since the view fetched before the send still
        // holds the old visibility.
        send = checked.getAdapter().getView(0, null, checked).findViewById(R.id.button_SendLeaveMsg);
        assertEquals(View.GONE, send.getVisibility());
    }

    @Test
    public void withNothingTickedEachButtonAsksToChooseAStudent() {
        CallSingleActivity screen = openSingle();
        // Every clockinlog row is taken here, so the end of the test can show that none of the
        // refused clicks wrote anything.
        String logs = get("clockinlog");

        // All three buttons give the same alert, and each alert is confirmed so that the next
        // click is not blocked.
        for (int button : new int[] {R.id.btnSignIn, R.id.btnAbsent, R.id.btnLeave}) {
            click(screen, button);
            assertEquals("请选择学员!", alert());
            confirm();
        }
        // a tick taken back counts as none
        clickItem(list(screen, R.id.tab1), 0);
        // The second click on the same row clears the tick that the first click set.
        clickItem(list(screen, R.id.tab1), 0);
        click(screen, R.id.btnSignIn);
        assertEquals("请选择学员!", alert());
        assertEquals(logs, get("clockinlog"));
    }

    @Test
    public void leavingWithStudentsTickedAsksFirst() {
        CallSingleActivity screen = openSingle();
        clickItem(list(screen, R.id.tab1), 0);

        screen.mNavigationBarLeft.performClick();
        assertEquals("确认放弃点名？", title());
        // The negative button keeps the screen open, and only the positive answer finishes it.
        press(android.content.DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());
        screen.mNavigationBarLeft.performClick();
        confirm();
        assertTrue(screen.isFinishing());
        // Even with a row ticked, leaving the screen writes no log for schedule 5001.
        assertEquals("", get("clockinlog", "classTimeScheduleId", "5001"));
    }
}
