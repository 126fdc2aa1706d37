/*
 * Logs in, opens the Me tab's teacher info screen and checks its list: row 0 is the header, then
 * one title and value row per field. That is why field i is read at row i + 1, so the four fields
 * sit in rows 1 to 4.
 */
package calvivo.com.teacher.tab.me.controller;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.TabbarActivity;
import calvivo.com.teacher.tab.TabsDriver;

public class MeTeacherActivityTest extends TabsDriver {

    @Test
    public void meTabShowsTheTeachersProfile() {
        TabbarActivity tabs = loginToTabs();
        clickIn(fragment(tabs, R.id.tabMe), R.id.btn_my_info);
        MeTeacherActivity teacher = next(MeTeacherActivity.class);

        ListView rows = (ListView) teacher.findViewById(R.id.listView);
        assertEquals("教师资料", rowText(rows, 0, R.id.textView));
        String[] titles = {"教师姓名", "教师性别", "入职日期", "工作性质"};
        String[] values = {"王芳", "女", "2020-09-01", "全职"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], rowText(rows, i + 1, R.id.textView_title));
            assertEquals(values[i], rowText(rows, i + 1, R.id.textView_content));
        }
    }
}
