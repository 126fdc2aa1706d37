package calvivo.com.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import calvivo.com.teacher.login.controller.AutoLoginActivity;
import calvivo.com.teacher.login.controller.LoginActivity;

public class MainActivityTest extends AppDriver {

    @Test
    public void withoutSavedTokenTheSplashOpensLoginWithTheSavedPhoneAndAreaCode() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("areaCode", "853").putString("username", "66001234").commit();

        Activity login = launch();

        assertTrue(login instanceof LoginActivity);
        assertEquals("66001234", text(login, R.id.editText_user));
        assertEquals("澳门 +853", text(login, R.id.textView_areacode));
    }

    @Test
    public void withSavedTokenTheSplashOpensAutomaticLogin() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("areaCode", "86").putString("username", PHONE).putString("token", "ABC").commit();

        assertTrue(launch() instanceof AutoLoginActivity);
    }

}
