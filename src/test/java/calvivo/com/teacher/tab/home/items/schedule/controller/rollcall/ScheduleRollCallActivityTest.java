/*
 * Checks roll call started from a lesson's details. Both tests open ScheduleRollCallActivity
 * through whichever roll-call button is shown, pick 07:00 in the list's time row, sign in and
 * confirm the alert. The first test, on single lesson 701, checks the alert text, the new start
 * today at 07:00, student 6301's clock-in row and the weekday the table now shows. The second sets
 * a school flag through Admin, ticks one student of group lesson 704, sets her count to 2 with the
 * row's number picker and checks the stored count.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.rollcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleClassActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleDriver;
import calvivo.com.teacher.tab.home.items.schedule.view.RollCallAdapter;
import standin.Admin;

public class ScheduleRollCallActivityTest extends ScheduleDriver {

    @Test
    public void rollCallMovesTheLessonToTodayAndSignsTheStudentIn() {
        ScheduleActivity schedule = openSchedule();
        tapLesson(schedule, 701);
        ScheduleClassActivity details = next(ScheduleClassActivity.class);
        clickShown(details, R.id.btnRollCall, R.id.btnRollCall2);
        ScheduleRollCallActivity rollCall = next(ScheduleRollCallActivity.class);
        ListView list = (ListView) rollCall.findViewById(R.id.listView);
        startAtSeven(rollCall, list);

        click(rollCall, R.id.btnSignIn);
        String today = LocalDate.now().toString();
        // The alert names today's date at the start and 07:00 at the end, so signing in also moves
        // the lesson to now.
        assertTrue(alert(), alert().startsWith("课时将调至" + today));
        assertTrue(alert(), alert().endsWith("07:00，并点名上课"));
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertEquals("签到成功", toast());
        returnTo(details, rollCall);
        returnTo(schedule, details);

        assertEquals(today + " 07:00:00", lessonField("701", "startTime"));
        assertEquals("0", Admin.call("get", "table", "clockinlog", "classTimeScheduleId", "701", "studentId", "6301", "field", "clockInType"));
        // getDayOfWeek().getValue() is ISO numbering, Monday 1 to Sunday 7, so the block must now
        // sit in today's column.
        assertEquals(LocalDate.now().getDayOfWeek().getValue(), lesson(schedule, 701).mData.weekDay);
    }

    @Test
    public void groupRollCallSignsTheTickedStudentsInWithTheChosenCount() {
        // teacherAppCanUpdateClockCount is set on school 1 before the schedule opens, so
        // everything loaded afterwards sees that setting.
        Admin.call("set", "table", "school", "id", "1", "teacherAppCanUpdateClockCount", "1");
        ScheduleActivity schedule = openSchedule();
        tapLesson(schedule, 704);
        ScheduleClassActivity details = next(ScheduleClassActivity.class);
        clickShown(details, R.id.btnRollCall, R.id.btnRollCall2);
        ScheduleRollCallActivity rollCall = next(ScheduleRollCallActivity.class);
        ListView list = (ListView) rollCall.findViewById(R.id.listView);
        int row = position(list, "钱思雨");
        // A position of -1 or 0 fails here, and the message lists every row's text.
        assertTrue(rows(list).toString(), row > 0);
        // getView with a null convertView builds a fresh row, whose count reads 1 before any
        // change.
        View count = list.getAdapter().getView(row, null, list).findViewById(R.id.textView_clockUseLessonCount);
        assertEquals("1", ((TextView) count).getText().toString());
        clickItem(list, row);
        // Clicking the count opens a picker dialog tagged with the row position as a string;
        // pickIn sets its numberpicker to 2 and saves.
        count.performClick();
        drain();
        pickIn(rollCall, "" + row, R.id.numberpicker, 2);
        startAtSeven(rollCall, list);

        click(rollCall, R.id.btnSignIn);
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertEquals("签到成功", toast());
        returnTo(details, rollCall);

        assertEquals(LocalDate.now() + " 07:00:00", lessonField("704", "startTime"));
        assertEquals("2", Admin.call("get", "table", "clockinlog", "classTimeScheduleId", "704", "studentId", "6302", "field", "clockUseLessonCount"));
    }

    /** Picks 07:00 in the time row. */
    private void startAtSeven(ScheduleRollCallActivity rollCall, ListView list) {
        // Walks the adapter's items to the first whose type is 3; if none has that type the index
        // runs past the end of mData.
        int timeRow = 0;
        while (((RollCallAdapter) list.getAdapter()).mData.get(timeRow).type != 3) timeRow++;
        clickItem(list, timeRow);
        // The row position as a string is the tag of the dialog that the row click opened.
        pickIn(rollCall, "" + timeRow, R.id.picker_hour, 7, R.id.picker_minute, 0);
    }
}
