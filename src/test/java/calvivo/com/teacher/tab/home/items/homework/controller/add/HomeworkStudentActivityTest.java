/*
 * Drives the student picker reached from the homework screen's course list. It checks the course
 * header, the rows and their image_substitute marks. It then checks how the select button and row
 * taps change the selected count, and that confirming with nobody selected is refused.
 */
package calvivo.com.teacher.tab.home.items.homework.controller.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.homework.HomeworkDriver;

public class HomeworkStudentActivityTest extends HomeworkDriver {

    @Test
    public void theStudentsOfACourseAreChosenOneByOneOrAllAndNoneIsRefused() {
        // Position 1 of the course list is the course with two students, 钢琴(中级).
        HomeworkStudentActivity students = pickCourse(openHomework(), 1);
        ListView list = students.findViewById(R.id.listView);

        assertEquals("钢琴(中级)", text(students, R.id.textView_CourseName));
        assertEquals("2", text(students, R.id.textView_count));
        assertEquals("林晓雨", rowText(list, 0, R.id.textView));
        // Only the second row shows its image_substitute view; the first row keeps it invisible
        // but still in the layout.
        assertEquals(View.INVISIBLE, rowView(list, 0).findViewById(R.id.image_substitute).getVisibility());
        assertEquals("周一航", rowText(list, 1, R.id.textView));
        assertEquals(View.VISIBLE, rowView(list, 1).findViewById(R.id.image_substitute).getVisibility());

        // Pressing btn_select with nothing chosen takes both students, so the count reads 2.
        click(students, R.id.btn_select);
        assertEquals("2", text(students, R.id.textView_selected));
        // Tapping a chosen row unselects it, so 2 becomes 1.
        clickItem(list, 1);
        assertEquals("1", text(students, R.id.textView_selected));
        click(students, R.id.btn_select);
        click(students, R.id.btn_select);
        // Only the count after both presses is checked: starting from one chosen, the pair of
        // presses ends with none.
        assertEquals("0", text(students, R.id.textView_selected));

        barRight(students);
        assertEquals("请选择学员!", alert());
        // The refusal comes before any navigation, so no activity was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
