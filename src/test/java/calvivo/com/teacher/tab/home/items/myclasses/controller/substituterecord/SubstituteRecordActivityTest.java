/*
 * Opens the list of substituted lessons from the statistics tab's bottom bar, first for yesterday
 * and then for today. Yesterday yields no rows. Today yields a header with the day and 2 people,
 * followed by one row per substituted sign-in, the one-to-one lesson before the group class.
 */
package calvivo.com.teacher.tab.home.items.myclasses.controller.substituterecord;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.time.LocalDate;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.myclasses.MyClassesDriver;
import calvivo.com.teacher.tab.home.items.myclasses.controller.segmented.SalarySegmentedActivity;
import calvivo.com.teacher.tab.home.items.myclasses.controller.segmented.StatisticsFragment;

public class SubstituteRecordActivityTest extends MyClassesDriver {

    @Test
    public void lessonsStoodInForOneToOneThenGroupWithHoursAndMinutes() {
        SalarySegmentedActivity salary = openCell(MY_CLASSES, SalarySegmentedActivity.class);
        StatisticsFragment f = fragment(salary, R.id.tab1);
        click(f, R.id.textView_yesterday);
        click(f, R.id.relativeLayout_bottom_bar);
        ListView list = next(SubstituteRecordActivity.class).findViewById(R.id.listView);
        assertEquals(0, list.getAdapter().getCount());

        // The fragment is looked up again from the salary screen before today is picked on it.
        f = fragment(salary, R.id.tab1);
        click(f, R.id.textView_today);
        click(f, R.id.relativeLayout_bottom_bar);
        list = next(SubstituteRecordActivity.class).findViewById(R.id.listView);
        // Three rows: the day header plus the two substituted sign-ins it counts.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(LocalDate.now() + "|2人|", row(list, 0));
        assertEquals("18:00~19:00|周一航|钢琴(中级)|签到：|17:50|(1课时)|", row(list, 1));
        assertEquals("19:00~20:30|黄子涵|少儿素描班|签到：|18:58|(2课时)|", row(list, 2));
    }
}
