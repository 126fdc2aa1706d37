/*
 * Opens the school screen in two ways: from the home grid's item at index 7 and from the Me tab's
 * school button. The list starts with a company row, followed by header rows and campuses. Picking
 * a campus opens MeSchoolInfoActivity with its name, address and times, and switching its tab host
 * to the second tab shows that campus's courses. The first campus checked lists three courses, the
 * other none.
 */
package calvivo.com.teacher.tab.me.controller;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.TabbarActivity;
import calvivo.com.teacher.tab.TabsDriver;

public class MeSchoolActivityTest extends TabsDriver {

    @Test
    public void homeCellShowsTheCompanyAndItsCampusesAndACampusShowsItsInfoAndCourses() {
        TabbarActivity tabs = loginToTabs();
        clickItem((GridView) tabs.findViewById(R.id.gridView), 7);
        MeSchoolActivity school = next(MeSchoolActivity.class);

        ListView rows = (ListView) school.findViewById(R.id.listView);
        assertEquals("示例教育", rowText(rows, 0, R.id.textView_companyName));
        String[] texts = {"你的校区", "城东校区", "城西校区", "其它校区", "城北校区"};
        // Row i + 1 holds texts[i], since row 0 is the company row.
        for (int i = 0; i < texts.length; i++) assertEquals(texts[i], rowText(rows, i + 1, R.id.textView));

        // Row 2 is 城东校区, checked above.
        clickItem(rows, 2);
        MeSchoolInfoActivity info = next(MeSchoolInfoActivity.class);
        assertEquals("城东校区", text(info, R.id.textView_name));
        assertEquals("东风路100号2楼", text(info, R.id.textView_address));
        // The times text is two lines, one per day range with its opening and closing times.
        assertEquals("1,5 08:00:00 17:30:00\n6,6 09:00:00 12:00:00", text(info, R.id.textView_time));

        courses(info);
        // The course list is read from the fragment in tab2 after courses() has switched to it and
        // drained.
        ListView courses = (ListView) info.getSupportFragmentManager().findFragmentById(R.id.tab2).getView().findViewById(R.id.listView);
        assertEquals(3, courses.getAdapter().getCount());
        assertEquals("钢琴(初级)", courses.getAdapter().getItem(0));
        assertEquals("美术(启蒙)", courses.getAdapter().getItem(2));
    }

    @Test
    public void meTabOpensTheSameScreenAndACampusWithoutCoursesListsNone() {
        TabbarActivity tabs = loginToTabs();
        clickIn(fragment(tabs, R.id.tabMe), R.id.btn_school_info);
        MeSchoolActivity school = next(MeSchoolActivity.class);

        // Row 5 is 城北校区, the campus whose address is checked below.
        clickItem((ListView) school.findViewById(R.id.listView), 5);
        MeSchoolInfoActivity info = next(MeSchoolInfoActivity.class);
        assertEquals("北环路66号", text(info, R.id.textView_address));
        courses(info);
        ListView courses = (ListView) info.getSupportFragmentManager().findFragmentById(R.id.tab2).getView().findViewById(R.id.listView);
        assertEquals(0, courses.getAdapter().getCount());
    }

    private void courses(MeSchoolInfoActivity info) {
        ((TabHost) info.findViewById(R.id.tabhost)).setCurrentTab(1);
        drain();
    }
}
