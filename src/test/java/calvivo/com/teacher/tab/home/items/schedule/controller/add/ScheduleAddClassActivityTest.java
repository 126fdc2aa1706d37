/*
 * Tests adding group lessons from the schedule's add mode. A tap on a day column and time opens
 * the course list, and choosing a group course opens the add screen with its room, date and time
 * filled in. Saving passes results back through the course list to the schedule, and the stored
 * lesson rows are then checked through Admin.call. A course with no room and a start too late in
 * the day are both refused.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleDriver;
import standin.Admin;

public class ScheduleAddClassActivityTest extends ScheduleDriver {

    @Test
    public void teacherAddsTwoWeeksOfAGroupLesson() {
        ScheduleActivity schedule = openSchedule();
        editMenu(schedule, R.id.linearLayout_add);
        // Column 4 at 09:00 gives the date day(3), so a column n maps to day(n - 1).
        tapAt(schedule, 4, "09:00");
        ScheduleAddCourseActivity course = next(ScheduleAddCourseActivity.class);
        ListView list = (ListView) course.findViewById(R.id.listView);
        clickItem(list, position(list, "钢琴小组"));
        ScheduleAddClassActivity add = next(ScheduleAddClassActivity.class);
        assertEquals("钢琴小组", text(add, R.id.tv_cname));
        assertEquals("琴房2", text(add, R.id.tv_room));
        assertEquals(day(3), text(add, R.id.tv_date));
        assertEquals("09:00", text(add, R.id.tv_time));

        click(add, R.id.tv_week);
        // Choosing 2 in the number dialog asks for the lesson in two weeks running.
        pickIn(add, "numberDialog", R.id.numberpicker, 2);
        assertEquals("2", text(add, R.id.tv_week));
        click(add, R.id.rightItem);
        // Results go back from the add screen to the course list and then to the schedule, which
        // reloads.
        returnTo(course, add);
        returnTo(schedule, course);

        // The first lesson runs for one hour, 09:00 to 10:00, in room 602, and the second week
        // adds the same lesson at day(10), which is day(3) plus 7.
        String id = Admin.call("get", "table", "lesson", "classId", "33", "startTime", day(3) + " 09:00:00", "field", "id");
        assertEquals(day(3) + " 10:00:00", lessonField(id, "endTime"));
        assertEquals("602", lessonField(id, "classRoomId"));
        assertTrue(Admin.call("get", "table", "lesson", "classId", "33", "startTime", day(10) + " 09:00:00").contains("[lesson]"));
        assertNotNull(lesson(schedule, Integer.parseInt(id)));
        // The added lesson appears on the schedule with its new flag set.
        assertTrue(lesson(schedule, Integer.parseInt(id)).mIsNew);
    }

    @Test
    public void aNewClassNeedsARoomAndATimeBeforeMidnight() {
        ScheduleActivity schedule = openSchedule();
        editMenu(schedule, R.id.linearLayout_add);
        tapAt(schedule, 2, "10:00");
        ScheduleAddCourseActivity course = next(ScheduleAddCourseActivity.class);
        ListView list = (ListView) course.findViewById(R.id.listView);
        clickItem(list, position(list, "周末美术班"));
        // This other course comes with a room preset, and its add screen is closed before the
        // course that has no room is picked.
        ScheduleAddClassActivity other = next(ScheduleAddClassActivity.class);
        assertNotEquals("", text(other, R.id.tv_room));
        other.finish();
        clickItem(list, position(list, "美术提高班"));
        ScheduleAddClassActivity add = next(ScheduleAddClassActivity.class);
        // Saving without a room gives the choose-a-room alert.
        click(add, R.id.rightItem);
        assertEquals("请选择教室", takeAlert());

        click(add, R.id.tv_room);
        ScheduleSelectActivity rooms = next(ScheduleSelectActivity.class);
        ListView roomList = (ListView) rooms.findViewById(R.id.listView);
        clickItem(roomList, position(roomList, "美术室"));
        returnTo(add, rooms);
        // A start of 23:00 is refused with the duration alert, and no lesson is stored for class
        // 35.
        pickTime(add, R.id.tv_time, 23, 0);
        click(add, R.id.rightItem);
        assertEquals("时长不足，添加失败！", takeAlert());
        assertEquals("", Admin.call("get", "table", "lesson", "classId", "35"));
    }
}
