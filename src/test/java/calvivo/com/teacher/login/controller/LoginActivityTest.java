package calvivo.com.teacher.login.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import calvivo.com.teacher.AppDriver;
import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.TabbarActivity;
import code.common.other.GlobalCode;

public class LoginActivityTest extends AppDriver {

    @Test
    public void teacherOfTwoSchoolsLogsInPicksOneAndReachesTheTabs() {
        TabbarActivity tabs = loginToTabs();

        assertNotNull(GlobalCode.token);
        assertEquals(GlobalCode.schoolName, text(tabs, R.id.textView_school));
        assertEquals(GlobalCode.companyName, text(tabs, R.id.textView_company));
    }

}
