/*
 * Drives the timetable through two deletions, each started from the edit menu's delete item and a
 * tap on a lesson. A single lesson opens ScheduleDeleteSingleActivity, whose student, course and
 * date are checked before img_period is ticked and rightItem confirms. A group lesson opens
 * ScheduleDeleteClassActivity instead. After each return, the table and Admin are queried to see
 * which lessons are gone and which remain.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.delete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleDriver;
import standin.Admin;

public class ScheduleDeleteSingleActivityTest extends ScheduleDriver {

    @Test
    public void teacherDeletesALongTermLessonAndOneGroupLesson() {
        ScheduleActivity schedule = openSchedule();
        // Delete mode has to be chosen before the tap, because a plain tap on a lesson opens its
        // details, as the other tests show.
        editMenu(schedule, R.id.linearLayout_delete);
        tapLesson(schedule, 702);
        ScheduleDeleteSingleActivity single = next(ScheduleDeleteSingleActivity.class);
        assertEquals("钱思雨", text(single, R.id.tv_sname));
        assertEquals("钢琴(中级)", text(single, R.id.tv_cname));
        assertEquals(day(1) + " 10:00", text(single, R.id.tv_date));
        click(single, R.id.img_period);
        click(single, R.id.rightItem);
        returnTo(schedule, single);

        assertNull(lesson(schedule, 702));
        // Admin's delete of 712 must answer none, which this test takes to mean 712 went together
        // with 702 once img_period was ticked.
        assertEquals("none\n", Admin.call("delete", "table", "lesson", "id", "712"));
        // Lesson 701 stays, so the deletion did not reach every lesson in the week.
        assertNotNull(lesson(schedule, 701));

        editMenu(schedule, R.id.linearLayout_delete);
        tapLesson(schedule, 704);
        ScheduleDeleteClassActivity group = next(ScheduleDeleteClassActivity.class);
        click(group, R.id.rightItem);
        returnTo(schedule, group);

        assertNull(lesson(schedule, 704));
        // Class 31 still has lesson 714, so deleting 704 without img_period left the rest of the
        // group in place.
        assertEquals("714", Admin.call("get", "table", "lesson", "classId", "31", "field", "id"));
    }
}
