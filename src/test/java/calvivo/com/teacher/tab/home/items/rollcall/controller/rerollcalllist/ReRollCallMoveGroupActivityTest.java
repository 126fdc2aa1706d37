/*
 * Tests moving a missed group lesson and then marking its students absent. The test opens the
 * checking screen for the group row and picks today at 08:30 on the move screen. It accepts the
 * server's clash question and checks the lesson's new times. It then marks both students absent,
 * which takes the group row off the missed list.
 */
package calvivo.com.teacher.tab.home.items.rollcall.controller.rerollcalllist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.time.LocalDate;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.rollcall.RollCallDriver;

public class ReRollCallMoveGroupActivityTest extends RollCallDriver {

    @Test
    public void teacherMovesAMissedClassToTodayAndMarksItsStudentsAbsent() {
        ReRollCallFilterActivity filter = openMakeUp();
        filter.mNavigationBarRight.performClick();
        drain();
        ReRollCallListActivity list = next(ReRollCallListActivity.class);
        clickItem((ListView) list.findViewById(R.id.listView), 1);
        ReRollCallCheckingGroupActivity checking = next(ReRollCallCheckingGroupActivity.class);
        ListView students = (ListView) checking.findViewById(R.id.listView);
        // Each of the two students in the group shows a missed count of 1.
        assertEquals("许嘉怡 1\n何子轩 1\n", rows(students));

        click(checking, R.id.textView_time);
        ReRollCallMoveGroupActivity move = next(ReRollCallMoveGroupActivity.class);
        String today = LocalDate.now().toString();
        pickDay(move, R.id.textView_date, LocalDate.now());
        // pickTime sets only the start, and the end follows from the lesson's length.
        pickTime(move, 8, 30);
        move.mNavigationBarRight.performClick();
        drain();
        // 08:30-10:00 runs into today's 09:00 lesson: asked, then sent again
        assertEquals("与" + today + " 09:00-10:00 许嘉怡的钢琴课时间冲突，是否继续调课？", alert());
        confirm();
        assertEquals("调课成功", toast());
        // The lesson keeps its length of 90 minutes, so it ran 09:00~10:30 before the move and
        // runs 08:30 to 10:00 after it.
        assertEquals(today + " 08:30:00", field("lesson", "5043", "startTime"));
        assertEquals(today + " 10:00:00", field("lesson", "5043", "endTime"));
        returnResult(checking, move);
        // The checking screen shows the new day with the start and end times in brackets.
        assertEquals(today + "（08:30~10:00）", text(checking, R.id.textView_time));

        // After this click, the absence button writes rows for both students, each with
        // clockInType 1.
        click(checking, R.id.linearLayout_checking_right);
        click(checking, R.id.btnAbsent);

        assertEquals("签到成功", toast());
        assertTrue(get("clockinlog", "classTimeScheduleId", "5043", "clockInType", "1").contains("studentId = 5302"));
        assertTrue(get("clockinlog", "classTimeScheduleId", "5043", "clockInType", "1").contains("studentId = 5301"));
        returnResult(list, checking);
        // With both students marked, only the one-to-one row is left on the missed list.
        assertEquals("一对一 1\n", rows((ListView) list.findViewById(R.id.listView)));
    }
}
