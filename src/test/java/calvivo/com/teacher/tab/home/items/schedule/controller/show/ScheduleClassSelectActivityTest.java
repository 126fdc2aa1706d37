/*
 * Records leave for one student of group lesson 714, which is reached by swiping to next week. The
 * details' leave button opens ScheduleClassSelectActivity. Saving with no student ticked only
 * raises an alert; after one student is ticked, the reason screen opens with CourseType 0. Typing
 * a reason and saving, then handing each result back up the chain, leaves the lesson with a third
 * of its students off and Admin holding the reason.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.rollcall.controller.callleave.CallLeaveReasonActivity;
import standin.Admin;

public class ScheduleClassSelectActivityTest extends ScheduleDriver {

    @Test
    public void teacherRecordsLeaveForOneStudentOfAGroupLesson() {
        ScheduleActivity schedule = openSchedule();
        swipe(schedule, true);
        tapLesson(schedule, 714);
        ScheduleClassActivity details = next(ScheduleClassActivity.class);
        clickShown(details, R.id.btnLeave, R.id.btnLeave2);
        ScheduleClassSelectActivity pick = next(ScheduleClassSelectActivity.class);
        ListView list = (ListView) pick.findViewById(R.id.listView);
        assertTrue(rows(list).toString(), rows(list).containsAll(Arrays.asList("钱思雨", "孙可欣", "李子轩")));

        click(pick, R.id.rightItem);
        // takeAlert closes the alert, so the same pick screen can be used for the next step.
        assertEquals("请选择学员!", takeAlert());

        clickItem(list, position(list, "钱思雨"));
        click(pick, R.id.rightItem);
        CallLeaveReasonActivity reason = next(CallLeaveReasonActivity.class);
        assertEquals(0, reason.getIntent().getIntExtra("CourseType", -1));
        type(reason, R.id.editText_content, "感冒");
        click(reason, R.id.rightItem);
        // Results are handed back from the innermost screen outward: reason, then pick, then
        // details.
        returnTo(pick, reason);
        returnTo(details, pick);
        returnTo(schedule, details);

        // one of the three on leave
        assertEquals(33, lesson(schedule, 714).mData.offWorkPercent);
        assertEquals("感冒", Admin.call("get", "table", "studentoffwork", "studentId", "6302", "field", "reason"));
    }
}
