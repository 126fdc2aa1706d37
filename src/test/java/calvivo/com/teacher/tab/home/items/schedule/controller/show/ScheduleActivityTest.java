/*
 * Opens the current week and reads ScheduleTableView's own lists. It checks lesson 701's student
 * and start, a block with id -1 that is a trial with two consult entries, the seven holiday flags,
 * and an overlap block of two lessons whose tap shows a ScheduleComplexDialog with both. Swiping
 * left then shows next week's lessons, and two swipes right reach the week before this one.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.GridView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.schedule.model.ClassData;

public class ScheduleActivityTest extends ScheduleDriver {

    @Test
    public void weekShowsLessonsTrialsAndHolidaysAndSwipesToOtherWeeks() {
        ScheduleActivity schedule = openSchedule();

        ClassData monday = lesson(schedule, 701);
        assertEquals("赵一鸣", monday.mData.studentName);
        assertEquals("16:00:00", monday.mData.classStartTime);
        assertTrue(lesson(schedule, -1).mData.isListenTest);
        assertEquals(2, lesson(schedule, -1).mData.consultList.size());
        // 711 belongs to next week, so it has no block yet.
        assertNull(lesson(schedule, 711));
        // Sunday is a holiday
        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0, 1), table(schedule).mHolidayList);

        // the two Thursday lessons that meet are one block; tapping it lists both
        ClassData group = null;
        // The loop keeps the last block with mComplexType 1; if there is none, group stays null
        // and the next line throws.
        for (ClassData c : table(schedule).mClassList) if (c.mComplexType == 1) group = c;
        assertEquals(2, group.mComplexData.size());
        // The tap goes to the block's centre, the same point tapLesson uses.
        tapTable(schedule, group.mTouchRect.centerX(), group.mTouchRect.centerY());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ScheduleComplexDialog);
        assertEquals(2, ((GridView) dialog.findViewById(R.id.gridView)).getAdapter().getCount());
        dialog.dismiss();

        swipe(schedule, true);
        assertNotNull(lesson(schedule, 711));
        assertNotNull(lesson(schedule, 714));
        assertNull(lesson(schedule, 701));
        // Two swipes right from next week go back past this week to the one before, where 721 lies
        // and 701 does not.
        swipe(schedule, false);
        swipe(schedule, false);
        assertNotNull(lesson(schedule, 721));
        assertNull(lesson(schedule, 701));
    }
}
