/*
 * Drives the group roll call screen opened from today's roll call list. The tests cover signing a
 * student in, undoing a recorded roll call, sending the class-over notice, and the cases where no
 * student is selected or no student attended. openGroup opens row 1 or row 2 of today's list, and
 * showCalled switches to the second tab, which lists students already called. Each action is
 * checked against the tables read through get(), where an empty result means no matching record,
 * and against the roll call list the screen returns to.
 */
package calvivo.com.teacher.tab.home.items.rollcall.controller.callgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.rollcall.RollCallDriver;
import calvivo.com.teacher.tab.home.items.rollcall.controller.segmented.RollCallSegmentedActivity;

public class CallGroupActivityTest extends RollCallDriver {

    /** Row 1 of today's list is 少儿合唱班 (08:30), row 2 素描提高班 (10:30). */
    private CallGroupActivity openGroup(int row) {
        // Opens the roll call list and taps the given row of its first tab.
        RollCallSegmentedActivity list = openRollCall();
        clickItem(list(list, R.id.tab1), row);
        return next(CallGroupActivity.class);
    }

    private void showCalled(CallGroupActivity screen) {
        ((TabHost) screen.findViewById(R.id.tabhost)).setCurrentTab(1);
        // drain() is called so the second tab's list has loaded before it is read.
        drain();
    }

    @Test
    public void teacherSignsInAStudentOfTheClass() {
        CallGroupActivity screen = openGroup(1);
        ListView checking = list(screen, R.id.tab1);
        // The first text of each row is the student's name, so splitting on spaces takes it.
        assertEquals("何子轩", row(checking, 0).split(" ")[0]);
        assertEquals("罗一诺", row(checking, 1).split(" ")[0]);

        // Only row 0 is selected, so the sign-in writes a log for 5302 alone and none for 5304.
        clickItem(checking, 0);
        click(screen, R.id.btnSignIn);

        String log = get("clockinlog", "classTimeScheduleId", "5012", "studentId", "5302");
        assertTrue(log, log.contains("clockInType = 0"));
        assertEquals("", get("clockinlog", "classTimeScheduleId", "5012", "studentId", "5304"));
        RollCallSegmentedActivity list = next(RollCallSegmentedActivity.class);
        // The list now counts one of the class's two students as signed in.
        assertEquals("少儿合唱班 08:30-09:30 1 / 2", row(list(list, R.id.tab1), 1));
    }

    @Test
    public void teacherUndoesAClassRollCall() {
        CallGroupActivity screen = openGroup(2);
        ListView checked = list(screen, R.id.tab2);
        // rows() ends each row with a newline, so this single line means exactly one called
        // student.
        assertEquals("马思远 20 撤销 已考勤\n", rows(checked));

        // The undo button belongs to the row view, so it is clicked on a view built by the
        // adapter.
        checked.getAdapter().getView(0, null, checked).findViewById(R.id.button_Cancel).performClick();
        drain();

        assertEquals("撤销成功", toast());
        // Undoing deletes the clock-in record, and the student moves from the called tab back to
        // the unchecked tab.
        assertEquals("", get("clockinlog", "id", "6002"));
        assertEquals(0, count(list(screen, R.id.tab2)));
        assertEquals(3, count(list(screen, R.id.tab1)));
    }

    @Test
    public void teacherSendsTheClassIsOverNoticeToAttendedStudents() {
        CallGroupActivity screen = openGroup(2);
        showCalled(screen);
        View send = screen.findViewById(R.id.btnLeaveMsg);
        assertTrue(send.isEnabled());

        // The notice is sent only after its confirm dialog, and the button is then disabled so it
        // is not sent twice.
        click(screen, R.id.btnLeaveMsg);
        assertEquals("确认发送下课通知？", title());
        confirm();

        assertEquals("发送成功", toast());
        String sent = get("arriveleaveschool", "studentIds", "5303");
        assertTrue(sent, sent.contains("className = 素描提高班"));
        assertFalse(send.isEnabled());
    }

    @Test
    public void aClassWithoutAttendedStudentsHasNobodyToNotify() {
        CallGroupActivity screen = openGroup(1);
        // With no student selected, the sign-in is refused with an alert.
        click(screen, R.id.btnSignIn);
        assertEquals("请选择学员!", alert());
        confirm();

        // Both rows are selected and marked absent, which writes clockInType 1 logs.
        clickItem(list(screen, R.id.tab1), 0);
        clickItem(list(screen, R.id.tab1), 1);
        click(screen, R.id.btnAbsent);
        assertTrue(get("clockinlog", "classTimeScheduleId", "5012", "clockInType", "1").contains("studentId = 5304"));
        RollCallSegmentedActivity list = next(RollCallSegmentedActivity.class);
        // The class is reopened from the list, so the called tab now holds the two absent
        // students.
        clickItem(list(list, R.id.tab1), 1);
        screen = next(CallGroupActivity.class);
        showCalled(screen);
        assertEquals(2, count(list(screen, R.id.tab2)));
        // both absent: the notice bar is hidden, and its button would answer
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.linearLayout_button).getVisibility());
        // The hidden button still answers a click, but with nobody attended it raises an alert and
        // writes no notice record.
        click(screen, R.id.btnLeaveMsg);
        assertEquals("没有可发送学员!", alert());
        assertEquals("", get("arriveleaveschool"));
    }
}
