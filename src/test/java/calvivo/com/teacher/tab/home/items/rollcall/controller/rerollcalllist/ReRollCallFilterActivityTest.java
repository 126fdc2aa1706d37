/*
 * Tests the filter screen used to find missed roll calls. The filter starts at yesterday with all
 * students. A student search screen narrows the student through returnResult. The right navigation
 * button then opens the list of missed lessons that match the filter, and a day with none shows
 * the no-data image.
 */
package calvivo.com.teacher.tab.home.items.rollcall.controller.rerollcalllist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import java.time.LocalDate;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.rollcall.RollCallDriver;

public class ReRollCallFilterActivityTest extends RollCallDriver {

    @Test
    public void teacherNarrowsTheMissedRollCallsToAStudentAndADay() {
        ReRollCallFilterActivity filter = openMakeUp();
        // By default the start day is yesterday, and the student filter is set to all.
        assertEquals(LocalDate.now().minusDays(1).toString(), text(filter, R.id.textView_start));
        assertEquals("全部", text(filter, R.id.textView_student));

        click(filter, R.id.relativeLayout_student);
        ReRollCallSearchActivity search = next(ReRollCallSearchActivity.class);
        ListView students = (ListView) search.findViewById(R.id.listView);
        // The search list puts the all entry first, followed by the students.
        assertEquals("全部\n许嘉怡\n何子轩\n马思远\n罗一诺\n", rows(students));
        // Typing matches part of a name, and the all entry drops out as well, because it does not
        // match.
        type(search, R.id.editText_search, "子");
        assertEquals("何子轩\n", rows(students));
        clickItem(students, 0);
        // returnResult hands the search screen's result back to the filter, which then shows the
        // chosen student.
        returnResult(filter, search);
        assertEquals("何子轩", text(filter, R.id.textView_student));

        filter.mNavigationBarRight.performClick();
        drain();
        ReRollCallListActivity list = next(ReRollCallListActivity.class);
        // For that student yesterday there is one missed lesson, shown as a group row with a count
        // of 1.
        assertEquals("素描提高班 09:00~10:30 1\n", rows((ListView) list.findViewById(R.id.listView)));

        // two days ago only 罗一诺 missed a lesson
        pickDay(filter, R.id.textView_start, LocalDate.now().minusDays(2));
        filter.mNavigationBarRight.performClick();
        drain();
        list = next(ReRollCallListActivity.class);
        // A missed-lesson list with no rows shows the no-data image.
        assertEquals(0, count((ListView) list.findViewById(R.id.listView)));
        assertEquals(View.VISIBLE, list.findViewById(R.id.imageView_nodata).getVisibility());
    }

    @Test
    public void aQuickSecondTapOnTheDayShowsTheOneDialog() {
        ReRollCallFilterActivity filter = openMakeUp();
        View start = filter.findViewById(R.id.textView_start);
        // The day view is tapped twice before the queued work runs, so any dialog the first tap
        // started is still pending at the second tap.
        start.performClick();
        start.performClick();
        drain();

        // The check asserts that the fragment under the tag StartDateDialog is showing its dialog
        // after the two taps.
        assertTrue(((ReRollCallFilterDialog) filter.getSupportFragmentManager().findFragmentByTag("StartDateDialog")).getDialog().isShowing());
    }
}
