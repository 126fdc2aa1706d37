/*
 * Follows the statistics tab's one-to-one area, for a range of just today, into the single-lesson
 * screen. It checks the taught and substituted tabs, the sign-in record list, and the filter.
 * openToday picks today before tapping, so every test starts from a one-day range. The second test
 * narrows the list to one level and a two-day range through the filter screens, and checks that
 * returning rebuilds the totals on the same screen.
 */
package calvivo.com.teacher.tab.home.items.myclasses.controller.singlerecord;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TabHost;

import java.time.LocalDate;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.myclasses.MyClassesDriver;
import calvivo.com.teacher.tab.home.items.myclasses.controller.filter.ClassFilterActivity;
import calvivo.com.teacher.tab.home.items.myclasses.controller.filter.ClassFilterSubjectActivity;
import calvivo.com.teacher.tab.home.items.myclasses.controller.segmented.SalarySegmentedActivity;
import calvivo.com.teacher.tab.home.items.myclasses.controller.segmented.StatisticsFragment;

public class SingleSegmentedActivityTest extends MyClassesDriver {

    /**
     * Reaches the single-lesson screen with both range ends set to today, because today is picked
     * on the statistics tab before the one-to-one area is tapped.
     */
    SingleSegmentedActivity openToday() {
        SalarySegmentedActivity salary = openCell(MY_CLASSES, SalarySegmentedActivity.class);
        StatisticsFragment f = fragment(salary, R.id.tab1);
        click(f, R.id.textView_today);
        click(f, R.id.relativeLayoutSingle);
        return next(SingleSegmentedActivity.class);
    }

    @Test
    public void oneToOneLessonsTaughtAndStoodInForPerLevelWithTheSignIns() {
        SingleSegmentedActivity screen = openToday();
        String today = LocalDate.now().toString();
        SingleSegmentedFragment taught = fragment(screen, R.id.tab1);
        SingleSegmentedFragment stoodIn = fragment(screen, R.id.tab2);
        assertEquals(today + "至" + today, text(taught, R.id.textView_date));
        // The totals add the level rows: 1 + 1 = 2 main lessons with 1 + 2 = 3 hours, and 1
        // assistant lesson from the beginner row.
        assertEquals("合计：主教2节(3课时)，助教1节(1课时)", text(taught, R.id.textView_count));
        assertEquals("钢琴|(初级)|主教1节(1课时)，助教1节(1课时)|", row(taught.mListView, 0));
        assertEquals("钢琴|(中级)|主教1节(2课时)，助教0节(0课时)|", row(taught.mListView, 1));

        ((TabHost) screen.findViewById(R.id.tabhost)).setCurrentTabByTag("substitute");
        drain();
        assertEquals("合计：已代上1节课(1课时)", text(stoodIn, R.id.textView_count));
        assertEquals("钢琴|(中级)|已代上1节(1课时)|", row(stoodIn.mListView, 0));

        // The record button on the taught tab opens the list of today's sign-ins.
        click(taught, R.id.relativeLayout_record);
        ListView records = next(SingleRecordActivity.class).findViewById(R.id.listView);
        // Four rows: a header with the day and 3 people, then one row for each of the three
        // sign-ins.
        assertEquals(4, records.getAdapter().getCount());
        assertEquals(today + "|3人|", row(records, 0));
        assertEquals("09:30~10:30|陈小明|钢琴(初级)|签到：|09:28|(1课时)|", row(records, 1));
        // An assistant sign-in has an extra marker between the student and the course.
        assertEquals("16:00~17:00|黄子涵|助教|钢琴(初级)|签到：|15:58|(1课时)|", row(records, 3));
    }

    @Test
    public void theFilterNarrowsToOneLevelAndARangeAndComesBackToTheSameScreen() throws Exception {
        SingleSegmentedActivity screen = openToday();
        LocalDate today = LocalDate.now();
        SingleSegmentedFragment taught = fragment(screen, R.id.tab1);

        // The navigation bar's right button opens the filter screen, which starts on the
        // all-classes choice.
        clickRight(screen);
        ClassFilterActivity filter = next(ClassFilterActivity.class);
        assertEquals("全部", text(filter, R.id.tv_cname));
        click(filter, R.id.relativeLayout);
        ClassFilterSubjectActivity subjects = next(ClassFilterSubjectActivity.class);
        ListView list = subjects.findViewById(R.id.listView);
        assertEquals("全部|", row(list, 0));
        // Row 0 is the all choice, so the levels start at row 1 and the intermediate piano level
        // is row 2.
        assertEquals("钢琴（中级）|", row(list, 2));
        clickItem(list, 2);
        // Hands the chosen level back to the filter screen, which then shows it.
        comeBack(filter, subjects);
        assertEquals("钢琴（中级）", text(filter, R.id.tv_cname));

        // an end before the start is refused, and the screen stays
        click(filter, R.id.textView_end);
        // Yesterday as the end comes before the default start, so confirming is refused.
        pickDate(filter, "EndDateDialog", today.minusDays(1));
        clickRight(filter);
        assertEquals("开始日期不能大于结束日期!", alert());
        // The filter does not finish after a refused range, so the user can correct the dates.
        assertEquals(false, filter.isFinishing());

        // With yesterday to today the range is valid, and confirming returns to the single-lesson
        // screen.
        click(filter, R.id.textView_start);
        pickDate(filter, "StartDateDialog", today.minusDays(1));
        click(filter, R.id.textView_end);
        pickDate(filter, "EndDateDialog", today);
        clickRight(filter);
        comeBack(screen, filter);

        // Only the intermediate row is left, so the totals equal that row: 1 main lesson with 2
        // hours and no assistant lessons.
        assertEquals(today.minusDays(1) + "至" + today, text(taught, R.id.textView_date));
        assertEquals("合计：主教1节(2课时)，助教0节(0课时)", text(taught, R.id.textView_count));
        assertEquals(1, taught.mListView.getAdapter().getCount());
        assertEquals("钢琴|(中级)|主教1节(2课时)，助教0节(0课时)|", row(taught.mListView, 0));
    }
}
