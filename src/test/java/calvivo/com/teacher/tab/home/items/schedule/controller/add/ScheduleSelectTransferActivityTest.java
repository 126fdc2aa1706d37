/*
 * Tests putting a one-to-one student into a group lesson from the lesson details screen. The
 * insert screen lists the current class, then the groups, and each group expands to show its
 * students when clicked. Saving records the insertion on lesson 705 and on the schedule's copy of
 * that lesson. A student search narrows the groups to those holding that student.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleClassActivity;
import calvivo.com.teacher.tab.home.items.schedule.controller.show.ScheduleDriver;

public class ScheduleSelectTransferActivityTest extends ScheduleDriver {

    @Test
    public void teacherPutsAOneToOneStudentIntoAGroupLesson() {
        ScheduleActivity schedule = openSchedule();
        // Lesson 705 is tapped inside its block on the schedule grid, which opens its details
        // screen.
        tapInBlock(schedule, 705);
        ScheduleClassActivity details = next(ScheduleClassActivity.class);
        // Both transfer button ids are passed, and the click lands on whichever of the two the
        // details screen shows.
        clickShown(details, R.id.btnTransfer, R.id.btnTransfer2);
        ScheduleSelectTransferActivity insert = next(ScheduleSelectTransferActivity.class);
        ListView list = (ListView) insert.findViewById(R.id.listView);
        // Groups are listed after the current class, and at this point none of them is expanded.
        assertEquals("[当前班级, 钢琴--初级, 钢琴--中级]", rows(list).toString());
        clickItem(list, position(list, "钢琴--初级"));
        // Clicking the group expands it, so its students are added below it and can be clicked.
        clickItem(list, position(list, "孙可欣"));
        click(insert, R.id.rightItem);
        returnTo(details, insert);
        returnTo(schedule, details);

        // The lesson's inserted field keeps the chosen student and group, and the schedule's copy
        // gains one temporary entry.
        assertEquals("6303/503/1", lessonField("705", "inserted"));
        assertEquals(1, lesson(schedule, 705).mData.classTimeScheduleTmp.size());
    }

    @Test
    public void studentSearchNarrowsTheGroupsToThatStudent() {
        ScheduleActivity schedule = openSchedule();
        tapInBlock(schedule, 705);
        ScheduleClassActivity details = next(ScheduleClassActivity.class);
        clickShown(details, R.id.btnTransfer, R.id.btnTransfer2);
        ScheduleSelectTransferActivity insert = next(ScheduleSelectTransferActivity.class);
        click(insert, R.id.textView_search_student);
        ScheduleSearchActivity search = next(ScheduleSearchActivity.class);
        ListView found = (ListView) search.findViewById(R.id.listView);
        // Before any search text is typed, the search list holds all four students.
        assertTrue(rows(found).containsAll(Arrays.asList("赵一鸣", "钱思雨", "孙可欣", "李子轩")));
        type(search, R.id.editText_search, "孙可");
        assertEquals(1, found.getAdapter().getCount());
        clickItem(found, 0);
        click(search, R.id.rightItem);
        returnTo(insert, search);

        assertEquals("孙可欣", text(insert, R.id.textView_search_student));
        ListView list = (ListView) insert.findViewById(R.id.listView);
        // After the search only the group holding that student is listed, and expanding it shows
        // that student alone.
        assertEquals("[钢琴--初级]", rows(list).toString());
        clickItem(list, 0);
        assertEquals("[钢琴--初级, 孙可欣]", rows(list).toString());
    }
}
