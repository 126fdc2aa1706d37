/*
 * Checks the my-students tab. The title counts the teacher's students, the list has one row more
 * than that count, and typing in the search box narrows the rows by name. An empty search brings
 * all rows back, and the title keeps the full count while a search is active. The second test
 * deletes all five seeded studentcourse records through Admin and expects a count of zero and the
 * no-data image.
 */
package calvivo.com.teacher.tab.home.items.mystudents.controller.segmented;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.myclasses.MyClassesDriver;
import standin.Admin;

public class MyStudentsFragmentTest extends MyClassesDriver {

    @Test
    public void theTeachersStudentsAndTheSearch() {
        MyStudentsSegmentedActivity screen = openCell(MY_STUDENTS, MyStudentsSegmentedActivity.class);
        MyStudentsFragment f = fragment(screen, R.id.tab1);
        ListView list = f.getView().findViewById(R.id.listView);
        assertEquals("我的学员(3)", screen.mNavigationBarTitle.getText().toString());
        // Three students give four rows, because the students start at row 1.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("陈小明|>|", row(list, 1));
        assertEquals("黄子涵|>|", row(list, 3));

        EditText search = f.getView().findViewById(R.id.editText_search);
        search.setText("晓");
        // drain() is called after each edit so the search has applied before the rows are counted.
        drain();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("林晓雨|>|", row(list, 1));
        search.setText("王");
        drain();
        // Only one row is left, so no student matched and only the row before the students
        // remains.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("我的学员(3)", screen.mNavigationBarTitle.getText().toString());
        search.setText("");
        drain();
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void aTeacherWithoutStudentsSeesTheEmptyImage() {
        // Removing each of these course links leaves the teacher with no students at all.
        for (String id : new String[]{"7001", "7002", "7003", "7004", "7005"}) Admin.call("delete", "table", "studentcourse", "id", id);
        MyStudentsSegmentedActivity screen = openCell(MY_STUDENTS, MyStudentsSegmentedActivity.class);
        MyStudentsFragment f = fragment(screen, R.id.tab1);
        assertEquals("我的学员(0)", screen.mNavigationBarTitle.getText().toString());
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.imageView_nodata).getVisibility());
    }
}
