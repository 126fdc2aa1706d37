/*
 * Tests making up a missed one-to-one lesson from yesterday. The test opens the missed-lesson list
 * with the default filter, picks the one-to-one row and signs the first student in. Once the
 * result comes back, the list holds only the group row.
 */
package calvivo.com.teacher.tab.home.items.rollcall.controller.rerollcalllist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.rollcall.RollCallDriver;

public class ReRollCallListActivityTest extends RollCallDriver {

    @Test
    public void teacherMakesUpYesterdaysMissedOneToOneLesson() {
        ReRollCallFilterActivity filter = openMakeUp();
        filter.mNavigationBarRight.performClick();
        drain();
        ReRollCallListActivity list = next(ReRollCallListActivity.class);
        ListView missed = (ListView) list.findViewById(R.id.listView);
        // With the default filter the list shows the one-to-one row first and the group row
        // second, each followed by its missed count.
        assertEquals("一对一 1\n素描提高班 09:00~10:30 2\n", rows(missed));

        clickItem(missed, 0);
        ReRollCallCheckingSingleActivity checking = next(ReRollCallCheckingSingleActivity.class);
        ListView students = (ListView) checking.findViewById(R.id.listView);
        assertTrue(row(students, 0), row(students, 0).startsWith("许嘉怡"));
        clickItem(students, 0);
        click(checking, R.id.btnSignIn);

        assertEquals("签到成功", toast());
        // A make-up sign-in is stored against the missed schedule 5041 with clockInType 0.
        String log = get("clockinlog", "classTimeScheduleId", "5041", "studentId", "5301");
        assertTrue(log, log.contains("clockInType = 0"));
        // After the result is passed back, the list reloads and the one-to-one row is gone because
        // nothing in it is missed any more.
        returnResult(list, checking);
        assertEquals("素描提高班 09:00~10:30 2\n", rows(missed));
    }
}
