package calvivo.com.teacher.tab.home.items.rollcall.controller.segmented;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.rollcall.RollCallDriver;

public class RollCallListFragmentTest extends RollCallDriver {

    @Test
    public void todaysListShowsOneToOneThenGroupsByStartThenTrials() {
        RollCallSegmentedActivity screen = openRollCall();
        ListView list = list(screen, R.id.tab1);

        // one-to-one 1 of 3 called; 合唱班 (08:30) before 美术班 (10:30); the class without students
        // and the trial without consults are left out
        assertEquals("一对一 1 / 3\n"
                + "少儿合唱班 08:30-09:30 0 / 2\n"
                + "素描提高班 10:30-12:00 1 / 3\n"
                + "钢琴 15:00-16:00 1 / 2\n", rows(list));
    }
}
