/*
 * Tests moving a missed one-to-one lesson from the checking screen, both together with a roll call
 * and as a refused move. openMove opens the move screen through the filter, the missed list and
 * the checking screen, and it keeps the list and checking screens in fields. Once the move is done
 * the test passes the results back, first from the move screen to the checking screen and then on
 * to the list. A move onto a busy time must be confirmed twice: once for the move and again for
 * the clash the server reports.
 */
package calvivo.com.teacher.tab.home.items.rollcall.controller.rerollcalllist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.time.LocalDate;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.rollcall.RollCallDriver;

public class ReRollCallMoveSingleActivityTest extends RollCallDriver {

    /**
     * The list and checking screens are kept here so that a test can hand results back up the
     * chain after the move screen has closed.
     */
    private ReRollCallListActivity mList;
    private ReRollCallCheckingSingleActivity mChecking;

    /** The move screen of yesterday's missed lesson of 许嘉怡 (16:00-17:00). */
    private ReRollCallMoveSingleActivity openMove() {
        ReRollCallFilterActivity filter = openMakeUp();
        filter.mNavigationBarRight.performClick();
        drain();
        mList = next(ReRollCallListActivity.class);
        clickItem((ListView) mList.findViewById(R.id.listView), 0);
        mChecking = next(ReRollCallCheckingSingleActivity.class);
        ListView students = (ListView) mChecking.findViewById(R.id.listView);
        // The move control sits inside the student's row, so the row is built from the adapter and
        // its move frame is clicked.
        students.getAdapter().getView(0, null, students).findViewById(R.id.frameLayout_move).performClick();
        drain();
        return next(ReRollCallMoveSingleActivity.class);
    }

    @Test
    public void teacherMovesAMissedLessonOntoABusyTimeConfirmsAndSignsIn() {
        ReRollCallMoveSingleActivity screen = openMove();
        // The move screen starts at the lesson's current day and start time.
        assertEquals(LocalDate.now().minusDays(1).toString(), text(screen, R.id.textView_date));
        assertEquals("16:00", text(screen, R.id.textView_time));
        String today = LocalDate.now().toString();
        pickDay(screen, R.id.textView_date, LocalDate.now());
        pickTime(screen, 9, 30);
        click(screen, R.id.btnSignIn);
        // The first alert sums up the new day, its weekday and the start time, and it is confirmed
        // before anything is sent.
        assertTrue(alert(), alert().startsWith("课时将调至" + today + " 星期") && alert().endsWith(" 09:30，并点名上课"));
        confirm();

        // 09:30-10:30 overlaps today's 09:00-10:00 lesson of 许嘉怡: the server asks first
        assertEquals("与" + today + " 09:00-10:00 许嘉怡的钢琴课时间冲突，是否继续调课？", alert());
        // While the clash question is open, the lesson still has its old start time.
        assertEquals(LocalDate.now().minusDays(1) + " 16:00:00", field("lesson", "5041", "startTime"));
        confirm();

        assertEquals("签到成功", toast());
        // The lesson keeps its length of one hour, so 16:00 to 17:00 becomes 09:30 to 10:30 today.
        assertEquals(today + " 09:30:00", field("lesson", "5041", "startTime"));
        assertEquals(today + " 10:30:00", field("lesson", "5041", "endTime"));
        assertTrue(get("clockinlog", "classTimeScheduleId", "5041", "studentId", "5301").contains("clockInType = 0"));
        // Results are passed back from the innermost screen outwards, so the list reloads last and
        // shows only the group row.
        returnResult(mChecking, screen);
        returnResult(mList, mChecking);
        assertEquals("素描提高班 09:00~10:30 2\n", rows((ListView) mList.findViewById(R.id.listView)));
    }

    @Test
    public void aMoveThatWouldRunPastMidnightIsRefused() {
        ReRollCallMoveSingleActivity screen = openMove();
        // A start of 23:30 with the lesson's length of one hour would end after midnight.
        pickTime(screen, 23, 30);
        click(screen, R.id.btnAbsent);

        // The move is refused with the duration alert, the lesson's start time stays as it was and
        // no log is written.
        assertEquals("时长不足，添加失败！", alert());
        assertEquals(LocalDate.now().minusDays(1) + " 16:00:00", field("lesson", "5041", "startTime"));
        assertEquals("", get("clockinlog", "classTimeScheduleId", "5041"));
    }
}
