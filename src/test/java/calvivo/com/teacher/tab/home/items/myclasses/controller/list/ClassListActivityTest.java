/*
 * Reaches today's group classes from the MyClasses cell and checks each class row's totals. It
 * then checks a class's sign-in record: the date range, the main and assistant counts and the
 * day-grouped list. Next it adds a sign-in dated yesterday, widens the range through the filter
 * screen and its date dialog, and checks the record after the filter relaunches it. The substitute
 * tab stays empty. A second case shows that a sign-in with no clockInTime is listed with an empty
 * time.
 */
package calvivo.com.teacher.tab.home.items.myclasses.controller.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import java.time.LocalDate;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.myclasses.MyClassesDriver;
import calvivo.com.teacher.tab.home.items.myclasses.controller.filter.ClassFilterActivity;
import calvivo.com.teacher.tab.home.items.myclasses.controller.record.ClassRecordActivity;
import calvivo.com.teacher.tab.home.items.myclasses.controller.record.ClassRecordFragment;
import calvivo.com.teacher.tab.home.items.myclasses.controller.segmented.SalarySegmentedActivity;
import calvivo.com.teacher.tab.home.items.myclasses.controller.segmented.StatisticsFragment;
import standin.Admin;

public class ClassListActivityTest extends MyClassesDriver {

    @Test
    public void groupClassesTaughtAndEachClassesSignInsByDayWithTheDateFilter() throws Exception {
        ListView list = openTodaysClasses();
        assertEquals(2, list.getAdapter().getCount());
        // The two classes may come in either order, so the choir's row is found by its title.
        int choir = row(list, 0).startsWith("周六合唱班") ? 0 : 1;
        // Row texts are the visible TextViews, each followed by |.
        assertEquals("周六合唱班|已上:1节(4课时)|主教:2人，助教:0人|", row(list, choir));
        assertEquals("少儿素描班|已上:1节(2课时)|主教:1人，助教:0人|", row(list, 1 - choir));

        clickItem(list, choir);
        ClassRecordActivity record = next(ClassRecordActivity.class);
        ClassRecordFragment taught = fragment(record, R.id.tab1);
        LocalDate today = LocalDate.now();
        // The range starts as today to today, joined by 至.
        assertEquals(today + "至" + today, text(taught, R.id.textView_date));
        assertEquals("（主教2人，助教0人，共2人）", text(taught, R.id.textView_count));
        // Row 0 is the day header with that day's head count, and student rows follow it.
        assertEquals(today + "|2人|", row(taught.mListView, 0));
        // Each student row holds the lesson time, the name, the sign-in time and the lessons used.
        assertEquals("10:30~12:00|陈小明|签到：|10:25|(2课时)|", row(taught.mListView, 1));

        // roll call signed a student in to yesterday's lesson; widen the range to yesterday
        LocalDate yesterday = today.minusDays(1);
        // The new sign-in is for 周六合唱班 yesterday, as an assistant (isAssistant 1), using two
        // lessons.
        Admin.call("set", "table", "clockinlog", "id", "7231", "teacherId", "101", "studentId", "1003",
                "classType", "0", "classId", "7101", "className", "周六合唱班", "classTimeScheduleId", "7531",
                "startTime", yesterday + " 10:30:00", "endTime", yesterday + " 12:00:00", "clockInTime", yesterday + " 10:20:00",
                "isAssistant", "1", "substituteTeacher", "0", "clockUseLessonCount", "2", "isArrearage", "0");
        clickRight(record);
        ClassFilterActivity filter = next(ClassFilterActivity.class);
        // The filter's relativeLayout is hidden when the filter is opened from this screen.
        assertEquals(View.INVISIBLE, filter.findViewById(R.id.relativeLayout).getVisibility());
        click(filter, R.id.textView_start);
        // The start date dialog is found by its tag, StartDateDialog.
        pickDate(filter, "StartDateDialog", yesterday);
        clickRight(filter);
        // The filter starts ClassRecordActivity again; comeBack requires the existing record to
        // get the new Intent instead of a second one starting.
        comeBack(record, filter);
        assertEquals(yesterday + "至" + today, text(taught, R.id.textView_date));
        // Yesterday's assistant sign-in adds one: 2 main plus 1 assistant is 3.
        assertEquals("（主教2人，助教1人，共3人）", text(taught, R.id.textView_count));
        // Two days of rows: today's header and two students, plus yesterday's header and one
        // student, make 5.
        assertEquals(5, taught.mListView.getAdapter().getCount());

        ((TabHost) record.findViewById(R.id.tabhost)).setCurrentTabByTag("substitute");
        drain();
        // The substitute tab's fragment sits in tab2.
        ClassRecordFragment stoodIn = fragment(record, R.id.tab2);
        assertEquals("（已代上0节课，共0人）", text(stoodIn, R.id.textView_count));
        // With nothing to show, the list may have no adapter at all, so both forms are accepted.
        assertTrue(stoodIn.mListView.getAdapter() == null || stoodIn.mListView.getAdapter().getCount() == 0);
    }

    @Test
    public void aSignInWithoutItsTimeIsListedWithAnEmptyTime() throws Exception {
        LocalDate today = LocalDate.now();
        // Same class and lesson time as today's other sign-ins, but with no clockInTime.
        Admin.call("set", "table", "clockinlog", "id", "7232", "teacherId", "101", "studentId", "1003",
                "classType", "0", "classId", "7101", "className", "周六合唱班", "classTimeScheduleId", "7531",
                "startTime", today + " 10:30:00", "endTime", today + " 12:00:00",
                "isAssistant", "0", "substituteTeacher", "0", "clockUseLessonCount", "2", "isArrearage", "0");
        ListView list = openTodaysClasses();
        clickItem(list, row(list, 0).startsWith("周六合唱班") ? 0 : 1);
        ClassRecordFragment taught = fragment(next(ClassRecordActivity.class), R.id.tab1);
        // The header now counts three people.
        assertEquals(today + "|3人|", row(taught.mListView, 0));
        // The time between 签到： and (2课时) is empty, so two | follow each other.
        assertEquals("10:30~12:00|黄子涵|签到：||(2课时)|", row(taught.mListView, 3));
    }

    /** The MyClasses cell, today's figures, then the group classes: their list. */
    private ListView openTodaysClasses() throws Exception {
        SalarySegmentedActivity salary = openCell(MY_CLASSES, SalarySegmentedActivity.class);
        StatisticsFragment f = fragment(salary, R.id.tab1);
        // Today's figures are selected first, so the class list covers today.
        click(f, R.id.textView_today);
        // The relativeLayoutGrounp entry opens the group-class list.
        click(f, R.id.relativeLayoutGrounp);
        ClassListActivity classes = next(ClassListActivity.class);
        return classes.findViewById(R.id.listView);
    }
}
