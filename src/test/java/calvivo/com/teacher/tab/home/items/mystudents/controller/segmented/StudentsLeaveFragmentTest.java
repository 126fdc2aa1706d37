/*
 * Checks the leave tab of the my-students screen: approved leave counted per student over a range,
 * the filter that changes the range, and one student's leave detail. The default range runs from
 * the first of the month to today. Record 7321 is set to status 2 and the range is narrowed to
 * today, after which only one student row is left beside row 0. The week helper turns a date into
 * the weekday label the detail rows show.
 */
package calvivo.com.teacher.tab.home.items.mystudents.controller.segmented;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;
import android.widget.TabHost;

import java.time.LocalDate;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.myclasses.MyClassesDriver;
import calvivo.com.teacher.tab.home.items.mystudents.controller.content.StudentsLeaveContentActivity;
import calvivo.com.teacher.tab.home.items.mystudents.controller.filter.StudentsLeaveFilterActivity;
import standin.Admin;

public class StudentsLeaveFragmentTest extends MyClassesDriver {

    @Test
    public void approvedLeavePerStudentForARangeAndOneStudentsLeave() throws Exception {
        MyStudentsSegmentedActivity screen = openCell(MY_STUDENTS, MyStudentsSegmentedActivity.class);
        ((TabHost) screen.findViewById(R.id.tabhost)).setCurrentTabByTag("leave");
        drain();
        StudentsLeaveFragment f = fragment(screen, R.id.tab2);
        ListView list = f.getView().findViewById(R.id.listView);
        LocalDate today = LocalDate.now();
        assertEquals(today.withDayOfMonth(1) + "至" + today, text(f, R.id.textView_date));
        assertEquals("陈小明|男|请假2次|", row(list, 1));
        assertEquals("林晓雨|女|请假1次|", row(list, 2));

        // 林晓雨's leave is refused after all; the teacher narrows the range to today
        Admin.call("set", "table", "studentoffworksub", "id", "7321", "status", "2");
        clickRight(screen);
        StudentsLeaveFilterActivity filter = next(StudentsLeaveFilterActivity.class);
        click(filter, R.id.textView_start);
        // A start of tomorrow lies after the end of today, so confirming raises an alert and the
        // filter stays open.
        pickDate(filter, "StartDateDialog", today.plusDays(1));
        clickRight(filter);
        assertEquals("开始日期不能大于结束日期!", alert());
        assertFalse(filter.isFinishing());
        click(filter, R.id.textView_start);
        pickDate(filter, "StartDateDialog", today);
        clickRight(filter);
        comeBack(screen, filter);
        assertEquals(today + "至" + today, text(f, R.id.textView_date));
        // Two rows: row 0 plus the one student who still has approved leave in the range.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("陈小明|男|请假2次|", row(list, 1));

        clickItem(list, 1);
        ListView detail = next(StudentsLeaveContentActivity.class).findViewById(R.id.listView);
        // The leave was applied for 40 days ago, yet its lessons fall on today.
        assertEquals("申请时间：|" + today.minusDays(40) + " 07:00|", row(detail, 0));
        assertEquals("钢琴(初级)|", row(detail, 1));
        assertEquals(today + "|" + week(today) + "|09:30-10:30|", row(detail, 2));
        assertEquals("周六合唱班|", row(detail, 4));
        assertEquals(today + "|" + week(today) + "|10:30-12:00|", row(detail, 5));
    }

    static String week(LocalDate day) {
        // getValue gives 1 for Monday through 7 for Sunday, so subtracting 1 indexes the
        // seven-character string; for example, Wednesday is 3 and picks index 2.
        return "星期" + "一二三四五六日".charAt(day.getDayOfWeek().getValue() - 1);
    }
}
