/*
 * Moves group lesson 704 from its day(5) slot into a Monday slot that collides with another
 * lesson. The first save is answered with a clash alert while the screen stays open and the stored
 * start is unchanged. Confirming the alert resends the move, after which Admin shows the new start
 * and end, and lesson 714 of the same group keeps its own time.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.move;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleDriver;

public class ScheduleMoveClassActivityTest extends ScheduleDriver {

    @Test
    public void moveOntoAnotherLessonIsAnswered11001AndTheResendGoesThrough() {
        ScheduleActivity schedule = openSchedule();
        editMenu(schedule, R.id.linearLayout_move);
        tapLesson(schedule, 704);
        // Day 1 is Monday in tapAt, which matches the day(0) the move screen shows.
        tapAt(schedule, 1, "09:00");
        ScheduleMoveClassActivity move = next(ScheduleMoveClassActivity.class);
        assertEquals("周末美术班", text(move, R.id.tv_cname));
        assertEquals(day(0), text(move, R.id.tv_date));
        pickTime(move, R.id.tv_time, 16, 0);
        click(move, R.id.rightItem);

        String clash = alert();
        assertTrue(clash, clash.contains(day(0) + " 16:00~17:00 赵一鸣"));
        // Until the alert is answered nothing has been saved: the screen is still open and 704
        // still starts on day(5).
        assertFalse(move.isFinishing());
        assertEquals(day(5) + " 09:00:00", lessonField("704", "startTime"));

        answerAlert(DialogInterface.BUTTON_POSITIVE);
        returnTo(schedule, move);
        assertEquals(day(0) + " 16:00:00", lessonField("704", "startTime"));
        // The end moves with the start and keeps the lesson's length: 16:00 plus the 90 minutes
        // from 09:00 to 10:30 gives 17:30.
        assertEquals(day(0) + " 17:30:00", lessonField("704", "endTime"));
        assertEquals(1, lesson(schedule, 704).mData.weekDay);
        assertEquals(day(12) + " 09:00:00", lessonField("714", "startTime"));
    }
}
