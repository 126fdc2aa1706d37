/*
 * Tests the schedule's change mode, in which two lessons swap times. Picking two lessons in change
 * mode opens the swap screen, and saving changes only that pair. The per-lesson mChangeStatus
 * follows each pick: the first pick marks the chosen lesson and changes the values of other
 * lessons, a second tap on the same lesson undoes the pick, and the end button leaves the mode so
 * that a tap opens the details screen again.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.change;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleClassActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleDriver;
import standin.Admin;

public class ScheduleChangeActivityTest extends ScheduleDriver {

    @Test
    public void teacherSwapsTwoLessonsOnce() {
        ScheduleActivity schedule = openSchedule();
        editMenu(schedule, R.id.linearLayout_change);
        // The second pick opens the swap screen, which shows the student of each lesson.
        tapLesson(schedule, 701);
        tapLesson(schedule, 703);
        ScheduleChangeActivity change = next(ScheduleChangeActivity.class);
        assertEquals("赵一鸣", text(change, R.id.textView_student1));
        assertEquals("孙可欣", text(change, R.id.textView_student2));
        click(change, R.id.rightItem);
        returnTo(schedule, change);

        // After the swap, lesson 701 starts at day(2) 15:00 (weekDay 3) and lesson 703 at day(0)
        // 16:00.
        assertEquals(3, lesson(schedule, 701).mData.weekDay);
        assertEquals(day(2) + " 15:00:00", lessonField("701", "startTime"));
        assertEquals(day(0) + " 16:00:00", lessonField("703", "startTime"));
        // Lesson 711, a week on at day(7), keeps its 16:00 start, so only the pair that was picked
        // changes.
        assertEquals(day(7) + " 16:00:00", lessonField("711", "startTime"));
    }

    @Test
    public void firstPickHidesLessonsOfTheSameCourseASecondTapCancelsAndEndLeavesTheMode() {
        // Lesson 706's classTag is set to 0 before the schedule opens.
        Admin.call("set", "table", "lesson", "id", "706", "classTag", "0");
        ScheduleActivity schedule = openSchedule();
        editMenu(schedule, R.id.linearLayout_change);
        // On entering the mode, 707 is at 0 and 706 at 1.
        assertEquals(0, lesson(schedule, 707).mChangeStatus);
        assertEquals(1, lesson(schedule, 706).mChangeStatus);
        // Picking 702 sets it to 2, brings 706 down to 0 and leaves 701 at 1.
        tapLesson(schedule, 702);
        assertEquals(2, lesson(schedule, 702).mChangeStatus);
        assertEquals(0, lesson(schedule, 706).mChangeStatus);
        assertEquals(1, lesson(schedule, 701).mChangeStatus);
        // A second tap on 702 cancels the pick and sets it back to 1.
        tapLesson(schedule, 702);
        assertEquals(1, lesson(schedule, 702).mChangeStatus);
        // Tapping 707 while it is at 0 starts no activity.
        tapLesson(schedule, 707);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // After the end button, 701 is back at 0, and tapping it opens the details screen instead
        // of picking it.
        click(schedule, R.id.btn_end);
        assertEquals(0, lesson(schedule, 701).mChangeStatus);
        tapLesson(schedule, 701);
        assertEquals(ScheduleClassActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName());
    }
}
