package calvivo.com.teacher.tab.home.items.schedule.controller.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import calvivo.com.teacher.R;

public class ScheduleClassActivityTest extends ScheduleDriver {

    @Test
    public void groupLessonShowsItsStudentsAndTeachers() {
        ScheduleActivity schedule = openSchedule();
        tapLesson(schedule, 704);
        ScheduleClassActivity details = next(ScheduleClassActivity.class);

        List<String> rows = rows((ListView) details.findViewById(R.id.listView));
        assertTrue(rows.toString(), rows.contains("周末美术班"));
        assertTrue(rows.toString(), rows.contains("示例教育"));
        assertTrue(rows.toString(), rows.contains("美术室"));
        assertTrue(rows.toString(), rows.contains("星期六/ 09:00~10:30"));
        assertTrue(rows.toString(), rows.contains("王芳"));
        assertTrue(rows.toString(), rows.contains("李强"));
        for (String name : new String[]{"林晓雨", "黄子涵", "周一航"}) assertTrue(rows.toString(), rows.contains(name));
        assertTrue(rows.toString(), rows.contains("未考勤"));
    }

    @Test
    public void oneToOneLessonCallsTheStudentsPhone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ScheduleActivity schedule = openSchedule();
        tapLesson(schedule, 701);
        ScheduleClassActivity details = next(ScheduleClassActivity.class);

        ListView list = (ListView) details.findViewById(R.id.listView);
        List<String> rows = rows(list);
        assertTrue(rows.toString(), rows.contains("陈小明"));
        assertTrue(rows.toString(), rows.contains("10"));
        View row = list.getAdapter().getView(position(list, "联系电话"), null, list);
        row.findViewById(R.id.textView_content).performClick();
        drain();
        assertEquals("13900000001", alert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drain();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());
    }
}
