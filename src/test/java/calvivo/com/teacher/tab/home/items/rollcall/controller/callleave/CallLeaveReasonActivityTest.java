/*
 * Records a student's leave from the one-to-one roll call. Opening row 0 of today's list,
 * selecting row 1 and tapping the leave button opens the reason screen. The reason field counts
 * its characters against 255 and cuts longer text to 255. Submitting through the navigation bar's
 * right button writes a studentoffwork record with the reason and the teacher, and a
 * studentoffworksub record for schedule 5002 with status 1. After that, the student's row shows
 * leave and cannot be selected.
 */
package calvivo.com.teacher.tab.home.items.rollcall.controller.callleave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.rollcall.RollCallDriver;
import calvivo.com.teacher.tab.home.items.rollcall.controller.callsingle.CallSingleActivity;
import calvivo.com.teacher.tab.home.items.rollcall.controller.segmented.RollCallSegmentedActivity;

public class CallLeaveReasonActivityTest extends RollCallDriver {

    @Test
    public void teacherRecordsAStudentsLeaveWithAReason() {
        RollCallSegmentedActivity list = openRollCall();
        clickItem(list(list, R.id.tab1), 0);
        CallSingleActivity single = next(CallSingleActivity.class);
        clickItem(list(single, R.id.tab1), 1);
        click(single, R.id.btnLeave);

        CallLeaveReasonActivity screen = next(CallLeaveReasonActivity.class);
        assertEquals("何子轩(14:00~15:00)", text(screen, R.id.textView_course));
        assertEquals("共1课时", text(screen, R.id.textView_edit));
        assertEquals("0/255", text(screen, R.id.textView_length));
        // The phrase has 13 characters, so 30 copies give 390, which is more than the 255 limit.
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 30; i++) longText.append("家里有事，今天不能来上课。");
        type(screen, R.id.editText_content, longText.toString());
        assertEquals("255/255", text(screen, R.id.textView_length));
        assertEquals(255, text(screen, R.id.editText_content).length());
        // Typing replaces the text, and the counter follows: 2 + 1 space + 4 = 7 characters.
        type(screen, R.id.editText_content, "发烧 在家休息");
        assertEquals("7/255", text(screen, R.id.textView_length));

        // The navigation bar's right button submits the leave with the reason typed.
        screen.mNavigationBarRight.performClick();
        drain();

        assertEquals("请假成功", toast());
        String leave = get("studentoffwork", "studentId", "5302", "reason", "发烧 在家休息");
        assertTrue(leave, leave.contains("teacherId = 5001"));
        String sub = get("studentoffworksub", "classTimeScheduleId", "5002");
        assertTrue(sub, sub.contains("status = 1"));
        list = next(RollCallSegmentedActivity.class);
        clickItem(list(list, R.id.tab1), 0);
        ListView checking = list(next(CallSingleActivity.class), R.id.tab1);
        assertTrue(row(checking, 1), row(checking, 1).startsWith("何子轩") && row(checking, 1).contains("请假"));
        // A student on leave is disabled in the list, so they cannot be selected for roll call
        // again.
        assertFalse(checking.getAdapter().isEnabled(1));
    }
}
