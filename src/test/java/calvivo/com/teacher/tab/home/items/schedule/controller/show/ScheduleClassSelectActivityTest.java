package calvivo.com.teacher.tab.home.items.schedule.controller.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.rollcall.controller.callleave.CallLeaveReasonActivity;
import calvivo.com.teacher.tab.home.items.rollcall.model.callleave.RollCallLeaveData;

public class ScheduleClassSelectActivityTest extends ScheduleDriver {

    @Test
    public void teacherPicksStudentsOfAGroupLessonForLeave() {
        ScheduleActivity schedule = openSchedule();
        swipe(schedule, true);
        tapLesson(schedule, 714);
        ScheduleClassActivity details = next(ScheduleClassActivity.class);
        clickShown(details, R.id.btnLeave, R.id.btnLeave2);
        ScheduleClassSelectActivity pick = next(ScheduleClassSelectActivity.class);
        ListView list = (ListView) pick.findViewById(R.id.listView);
        assertTrue(rows(list).toString(), rows(list).containsAll(Arrays.asList("钱思雨", "孙可欣", "李子轩")));

        click(pick, R.id.rightItem);
        assertEquals("请选择学员!", takeAlert());

        clickItem(list, position(list, "钱思雨"));
        click(pick, R.id.rightItem);
        Intent reason = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(CallLeaveReasonActivity.class.getName(), reason.getComponent().getClassName());
        assertEquals(0, reason.getIntExtra("CourseType", -1));
        List<RollCallLeaveData> leave = (List<RollCallLeaveData>) reason.getSerializableExtra("TransferData");
        assertEquals(1, leave.size());
        assertEquals(6302, leave.get(0).studentId);
        assertEquals(714, leave.get(0).classTimeScheduleId);
    }
}
