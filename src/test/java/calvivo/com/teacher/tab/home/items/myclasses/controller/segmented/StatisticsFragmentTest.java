/*
 * Checks that the statistics tab of the salary screen, opened from the my-classes cell, sums
 * clock-ins over the chosen date range. The default range runs from the first of this month to
 * today. The first test picks today, adds a clock-in through Admin, then picks today again to show
 * the counts are rebuilt on each pick, and then picks yesterday. The second test checks that a
 * start after the end, or an end before the start, raises an alert and keeps the shown date, while
 * a valid start reloads the counts.
 */
package calvivo.com.teacher.tab.home.items.myclasses.controller.segmented;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.myclasses.MyClassesDriver;
import standin.Admin;

public class StatisticsFragmentTest extends MyClassesDriver {

    /**
     * Four-digit year, then two-digit month and day, joined by slashes, as the start and end views
     * show them.
     */
    static final DateTimeFormatter SLASHES = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    @Test
    public void statisticsSumTheClockInsOfTheChosenRange() {
        SalarySegmentedActivity screen = openCell(MY_CLASSES, SalarySegmentedActivity.class);
        StatisticsFragment f = fragment(screen, R.id.tab1);
        LocalDate today = LocalDate.now();
        // The default start is day 1 of the current month, and the default end is today.
        assertEquals(today.withDayOfMonth(1).format(SLASHES), text(f, R.id.textView_start));
        assertEquals(today.format(SLASHES), text(f, R.id.textView_end));

        // Picking today sets both ends to today and reloads, so the expected counts are those of
        // today's seeded clock-ins.
        click(f, R.id.textView_today);
        assertEquals("3人", text(f, R.id.labelSingleMainPeople));
        assertEquals("3节", text(f, R.id.labelSingleMainCount));
        assertEquals("4课时", text(f, R.id.labelSingleMainClockCount));
        assertEquals("1人", text(f, R.id.labelSingleAssistantPeople));
        assertEquals("1课时", text(f, R.id.labelSingleAssistantClockCount));
        assertEquals("3人", text(f, R.id.labelGroupMainPeople));
        assertEquals("2节", text(f, R.id.labelGroupMainCount));
        assertEquals("6课时", text(f, R.id.labelGroupMainClockCount));
        assertEquals("0人", text(f, R.id.labelGroupAssistantPeople));
        // The sum lines add the single and group figures: 3 + 3 = 6 people and 4 + 6 = 10 hours.
        assertEquals("6人", text(f, R.id.labelSumMainPeople));
        assertEquals("10课时", text(f, R.id.labelSumMainClockCount));

        // a sign-in that roll call records today counts at the next load
        Admin.call("set", "table", "clockinlog", "id", "7230", "teacherId", "101", "studentId", "1003",
                "classType", "0", "classId", "7101", "className", "周六合唱班", "classTimeScheduleId", "7530",
                "startTime", today + " 15:00:00", "endTime", today + " 16:00:00", "clockInTime", today + " 14:59:00",
                "isAssistant", "1", "substituteTeacher", "0", "clockUseLessonCount", "1", "isArrearage", "0");
        // The record is only seen after another pick, and it lands in the group assistant labels
        // as one person with clockUseLessonCount 1.
        click(f, R.id.textView_today);
        assertEquals("1人", text(f, R.id.labelGroupAssistantPeople));
        assertEquals("1课时", text(f, R.id.labelGroupAssistantClockCount));

        // Yesterday moves both ends, so the counts now cover that day alone.
        click(f, R.id.textView_yesterday);
        assertEquals(today.minusDays(1).format(SLASHES), text(f, R.id.textView_start));
        assertEquals("1人", text(f, R.id.labelSingleMainPeople));
        assertEquals("1课时", text(f, R.id.labelSingleMainClockCount));
        assertEquals("0人", text(f, R.id.labelGroupMainPeople));
    }

    @Test
    public void aStartAfterTheEndIsRefused() {
        SalarySegmentedActivity screen = openCell(MY_CLASSES, SalarySegmentedActivity.class);
        StatisticsFragment f = fragment(screen, R.id.tab1);
        LocalDate today = LocalDate.now();
        // Today is picked first, so the start and end both read today before the date dialogs are
        // tried.
        click(f, R.id.textView_today);

        click(f, R.id.textView_start);
        // A start of tomorrow lies after the end of today, so it is refused and the start keeps
        // today.
        pickDate(screen, "StartDialog", today.plusDays(1));
        assertEquals("开始日期必需早于结束日期!", alert());
        assertEquals(today.format(SLASHES), text(f, R.id.textView_start));

        // Clears the recorded dialogs so that the next alert() reads the new alert and not the one
        // above.
        ShadowAlertDialog.reset();
        click(f, R.id.textView_end);
        pickDate(screen, "EndDialog", today.minusDays(1));
        assertEquals("开始日期必需早于结束日期!", alert());
        assertEquals(today.format(SLASHES), text(f, R.id.textView_end));

        // Yesterday as the start is valid, and the range yesterday to today gives 1 + 3 = 4
        // one-to-one students.
        click(f, R.id.textView_start);
        pickDate(screen, "StartDialog", today.minusDays(1));
        assertEquals(today.minusDays(1).format(SLASHES), text(f, R.id.textView_start));
        assertEquals("4人", text(f, R.id.labelSingleMainPeople));
    }
}
