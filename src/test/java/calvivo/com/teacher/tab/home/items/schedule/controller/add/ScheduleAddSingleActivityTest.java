/*
 * Tests adding one-to-one lessons. addFor taps a day and time in add mode, picks the first course
 * row and a student, and returns the add screen, keeping the course and student screens in fields
 * for returnTo. A normal add fills in course, room, date, time and main teacher. It saves and
 * passes results back through both screens to the schedule. The other tests cover the
 * missing-course and missing-room alerts, a start too late in the day, and a clash the server
 * reports that is sent again after confirmation.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleDriver;
import calvivo.com.teacher.tab.home.items.schedule.model.ClassData;
import standin.Admin;

public class ScheduleAddSingleActivityTest extends ScheduleDriver {

    /**
     * These are set by addFor so that a test can later return results through the student and
     * course screens in that order.
     */
    private ScheduleAddCourseActivity mCourse;
    private ScheduleSelectStuActivity mStudents;

    @Test
    public void teacherAddsAOneToOneLessonOnAFreeFriday() {
        ScheduleActivity schedule = openSchedule();
        // Column 5 at 11:00 gives the date day(4).
        ScheduleAddSingleActivity add = addFor(schedule, 5, "11:00", "赵一鸣");
        assertEquals("钢琴(初级)", text(add, R.id.tv_cname));
        assertEquals("琴房1", text(add, R.id.tv_room));
        assertEquals(day(4), text(add, R.id.tv_date));
        assertEquals("11:00", text(add, R.id.tv_time));
        assertEquals("孙丽", text(add, R.id.tv_mainTeacher));

        click(add, R.id.rightItem);
        // Results pass from the add screen to the student list, then to the course list, and last
        // to the schedule.
        returnTo(mStudents, add);
        returnTo(mCourse, mStudents);
        returnTo(schedule, mCourse);

        // The saved lesson is found by student and start time, and it runs one hour to 12:00 in
        // room 601.
        String id = Admin.call("get", "table", "lesson", "studentId", "6301", "startTime", day(4) + " 11:00:00", "field", "id");
        assertEquals("601", lessonField(id, "classRoomId"));
        assertEquals(day(4) + " 12:00:00", lessonField(id, "endTime"));
        ClassData added = lesson(schedule, Integer.parseInt(id));
        assertEquals("赵一鸣", added.mData.studentName);
        assertTrue(added.mIsNew);
    }

    /** From add mode, a day and time, "一对一", a student: the add screen. */
    private ScheduleAddSingleActivity addFor(ScheduleActivity schedule, int day, String time, String student) {
        editMenu(schedule, R.id.linearLayout_add);
        tapAt(schedule, day, time);
        mCourse = next(ScheduleAddCourseActivity.class);
        ListView courses = (ListView) mCourse.findViewById(R.id.listView);
        // The first course row must be the one-to-one entry, since the click below takes row 0.
        assertEquals("一对一", rows(courses).get(0));
        clickItem(courses, 0);
        mStudents = next(ScheduleSelectStuActivity.class);
        ListView list = (ListView) mStudents.findViewById(R.id.listView);
        clickItem(list, position(list, student));
        return next(ScheduleAddSingleActivity.class);
    }

    @Test
    public void addNeedsCourseRoomAndATimeBeforeMidnight() {
        // the course moved up a level since the last lesson: no course is preset
        Admin.call("set", "table", "studentclass", "id", "501", "subjectLevelId", "12", "subjectLevelName", "中级");
        ScheduleActivity schedule = openSchedule();
        ScheduleAddSingleActivity add = addFor(schedule, 5, "11:00", "赵一鸣");
        assertEquals("选择课程", text(add, R.id.tv_cname));
        // Until a course is chosen, both saving and tapping the room show the choose-a-course
        // alert.
        click(add, R.id.rightItem);
        assertEquals("请选择课程", takeAlert());
        click(add, R.id.tv_room);
        assertEquals("请选择课程", takeAlert());

        click(add, R.id.tv_cname);
        ScheduleSelectActivity courses = next(ScheduleSelectActivity.class);
        ListView list = (ListView) courses.findViewById(R.id.listView);
        clickItem(list, position(list, "钢琴(中级)"));
        returnTo(add, courses);
        assertEquals("钢琴(中级)", text(add, R.id.tv_cname));
        // With a course chosen but no room, saving asks for a room.
        click(add, R.id.rightItem);
        assertEquals("请选择教室", takeAlert());

        click(add, R.id.tv_room);
        ScheduleSelectActivity rooms = next(ScheduleSelectActivity.class);
        ListView roomList = (ListView) rooms.findViewById(R.id.listView);
        clickItem(roomList, position(roomList, "琴房1"));
        returnTo(add, rooms);
        // A start of 23:30 is refused, the screen stays open and no lesson is stored.
        pickTime(add, R.id.tv_time, 23, 30);
        assertEquals("23:30", text(add, R.id.tv_time));
        click(add, R.id.rightItem);
        assertEquals("时长不足，添加失败！", takeAlert());
        assertFalse(add.isFinishing());
        assertEquals("", Admin.call("get", "table", "lesson", "studentId", "6301", "startTime", day(4) + " 23:30:00"));
    }

    @Test
    public void clashIsAnsweredWith11001AndTheResendGoesThrough() {
        ScheduleActivity schedule = openSchedule();
        ScheduleAddSingleActivity add = addFor(schedule, 1, "16:00", "钱思雨");
        click(add, R.id.rightItem);
        // The clash alert names the lesson already at 16:00~17:00 on day(0), and nothing is saved
        // while the alert is open.
        String clash = alert();
        assertTrue(clash, clash.contains(day(0) + " 16:00~17:00 赵一鸣"));
        assertFalse(add.isFinishing());
        assertEquals("", Admin.call("get", "table", "lesson", "studentId", "6302", "startTime", day(0) + " 16:00:00"));

        // After the positive answer the request is sent again, the screen closes, and the lesson
        // is stored as 16:00 to 16:45.
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(add.isFinishing());
        assertEquals(day(0) + " 16:45:00", Admin.call("get", "table", "lesson", "studentId", "6302", "startTime", day(0) + " 16:00:00", "field", "endTime"));
    }
}
