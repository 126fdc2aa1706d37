/*
 * Logs in by hand at the second school to leave a saved token, then restarts from the splash,
 * which must route to AutoLoginActivity. A live session lands on the tabs at that same school. An
 * expired one falls back to login with the phone filled in and the saved token removed.
 */
package calvivo.com.teacher.login.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import calvivo.com.teacher.AppDriver;
import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.TabbarActivity;
import code.common.other.GlobalCode;
import standin.Admin;

public class AutoLoginActivityTest extends AppDriver {

    @Test
    public void savedTokenLogsInAgainAtTheSchoolLastPicked() {
        String token = loginAtSecondSchool();
        // Clearing the school name means the tab label can only come from the automatic login, not
        // from the earlier session's static field.
        GlobalCode.schoolName = null;

        assertTrue(launch() instanceof AutoLoginActivity);
        TabbarActivity tabs = next(TabbarActivity.class);

        assertEquals(token, GlobalCode.token);
        assertEquals("102", GlobalCode.teacherID);
        assertEquals("城西校区", text(tabs, R.id.textView_school));
    }

    @Test
    public void expiredTokenGoesBackToLogin() {
        String token = loginAtSecondSchool();
        // Setting lastUsed to 0 ages the session so the backend treats the token as expired.
        Admin.call("set", "table", "session", "id", token, "lastUsed", "0");

        assertTrue(launch() instanceof AutoLoginActivity);
        LoginActivity login = next(LoginActivity.class);

        assertEquals(PHONE, text(login, R.id.editText_user));
        assertNull(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("token", null));
    }

    private String loginAtSecondSchool() {
        LoginActivity login = (LoginActivity) launch();
        type(login, R.id.editText_user, PHONE);
        type(login, R.id.editText_password, PASSWORD);
        login.click_login(null);
        drain();
        pickInDialog(login, "HomeSchoolDialog", 1);
        next(TabbarActivity.class);
        return GlobalCode.token;
    }

}
