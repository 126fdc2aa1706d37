/*
 * Opens the details of group lesson 704 and checks the texts its list shows: class, school, room,
 * day and time, teachers, students, attendance state and lesson count. Tapping one student's phone
 * brings an alert with the number. Confirming it starts an ACTION_CALL intent with a tel: URI for
 * that number. CALL_PHONE is granted first, since Android requires it for ACTION_CALL.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import calvivo.com.teacher.R;

public class ScheduleClassActivityTest extends ScheduleDriver {

    @Test
    public void groupLessonShowsStudentsAndTeachersAndCallsAStudent() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ScheduleActivity schedule = openSchedule();
        tapLesson(schedule, 704);
        ScheduleClassActivity details = next(ScheduleClassActivity.class);

        ListView list = (ListView) details.findViewById(R.id.listView);
        // rows collects every visible TextView of every row, so each expected string must equal
        // one whole label.
        List<String> rows = rows(list);
        for (String shown : new String[]{"周末美术班", "示例教育", "美术室", "星期六/ 09:00~10:30", "孙丽", "李强",
                "钱思雨", "孙可欣", "李子轩", "未考勤", "20节"}) {
            assertTrue(shown + " in " + rows, rows.contains(shown));
        }

        // The student's row is built fresh by getView with a null convertView, and its phone label
        // is clicked directly.
        list.getAdapter().getView(position(list, "钱思雨"), null, list).findViewById(R.id.textView_phone).performClick();
        drain();
        assertEquals("13900006302", alert());
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        // The call intent is read from the application's started-activity queue.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900006302", call.getDataString());
    }
}
