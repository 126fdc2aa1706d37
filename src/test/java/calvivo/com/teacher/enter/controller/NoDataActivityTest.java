/*
 * Logs in with an account that has no school, so login opens NoDataActivity instead of the school
 * dialog. Leaving must end the session on the backend and drop the saved token before the app
 * returns to login.
 */
package calvivo.com.teacher.enter.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import calvivo.com.teacher.AppDriver;
import calvivo.com.teacher.R;
import calvivo.com.teacher.login.controller.LoginActivity;
import code.common.other.GlobalCode;
import standin.Admin;

public class NoDataActivityTest extends AppDriver {

    @Test
    public void teacherWithoutSchoolSeesNoDataAndLogsOutToLogin() {
        LoginActivity login = (LoginActivity) launch();
        type(login, R.id.editText_user, "13800000002");
        type(login, R.id.editText_password, PASSWORD);
        login.click_login(null);
        drain();
        NoDataActivity noData = next(NoDataActivity.class);
        // The token is read before leaving because logging out clears it, and it is the key for
        // the session lookup below.
        String token = GlobalCode.token;
        assertEquals("13800000002", ((TextView) noData.getSupportActionBar().getCustomView().findViewById(R.id.titleItem)).getText().toString());

        noData.click_leave(null);
        drain();
        next(LoginActivity.class);

        // An empty result from the session lookup means the row for this token is gone.
        assertEquals("", Admin.call("get", "table", "session", "id", token));
        assertNull(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("token", null));
    }

}
