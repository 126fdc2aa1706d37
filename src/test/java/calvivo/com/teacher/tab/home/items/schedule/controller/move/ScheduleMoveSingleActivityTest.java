/*
 * Moves single lessons in two ways. In move mode, tapping lesson 703 and then a Friday 13:00 slot
 * opens ScheduleMoveSingleActivity with that date and time filled in, and saving moves only 703,
 * so 713 keeps its time. From the details of 701, btnMove opens the same screen for the lesson's
 * own date. Picking 17:00 and ticking img_period before saving shifts 701 and the later 711, while
 * the earlier 721 keeps 16:00.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.move;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleClassActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleDriver;

public class ScheduleMoveSingleActivityTest extends ScheduleDriver {

    @Test
    public void teacherMovesOneLessonInMoveModeAndASeriesFromItsDetails() {
        ScheduleActivity schedule = openSchedule();
        editMenu(schedule, R.id.linearLayout_move);
        tapLesson(schedule, 703);
        // Day 5 in tapAt is Friday, which the form confirms as day(4), since day() counts from
        // Monday as 0.
        tapAt(schedule, 5, "13:00");
        ScheduleMoveSingleActivity move = next(ScheduleMoveSingleActivity.class);
        assertEquals("孙可欣", text(move, R.id.tv_sname));
        assertEquals(day(4), text(move, R.id.tv_date));
        assertEquals("13:00", text(move, R.id.tv_time));
        click(move, R.id.rightItem);
        returnTo(schedule, move);

        assertEquals(5, lesson(schedule, 703).mData.weekDay);
        // The hour-long lesson now ends at 14:00, one hour after the picked 13:00 start.
        assertEquals(day(4) + " 14:00:00", lessonField("703", "endTime"));
        assertEquals(day(9) + " 15:00:00", lessonField("713", "startTime"));

        // from the details: the Monday lessons from now on start an hour later
        tapLesson(schedule, 701);
        ScheduleClassActivity details = next(ScheduleClassActivity.class);
        click(details, R.id.btnMove);
        move = next(ScheduleMoveSingleActivity.class);
        assertEquals(day(0), text(move, R.id.tv_date));
        pickTime(move, R.id.tv_time, 17, 0);
        click(move, R.id.img_period);
        click(move, R.id.rightItem);
        // The move screen was started from the details, so its result goes there first, and then
        // the details hand theirs to the timetable.
        returnTo(details, move);
        returnTo(schedule, details);

        assertEquals("17:00:00", lesson(schedule, 701).mData.classStartTime);
        assertEquals(day(7) + " 17:00:00", lessonField("711", "startTime"));
        // Lesson 721 lies a week before the moved one and is left at 16:00.
        assertEquals(day(-7) + " 16:00:00", lessonField("721", "startTime"));
    }
}
