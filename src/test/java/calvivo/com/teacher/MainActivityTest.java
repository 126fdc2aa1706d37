/*
 * Checks where the splash screen goes on start-up, based on what is in the default shared
 * preferences. With no saved token it opens the login screen, filled in from the saved phone and
 * area code. With a saved token it opens automatic login. The third case presses back and destroys
 * the splash before its delay ends, then moves the looper clock on and expects nothing to start.
 */
package calvivo.com.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import calvivo.com.teacher.login.controller.AutoLoginActivity;
import calvivo.com.teacher.login.controller.LoginActivity;

public class MainActivityTest extends AppDriver {

    @Test
    public void withoutSavedTokenTheSplashOpensLoginWithTheSavedPhoneAndAreaCode() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("areaCode", "853").putString("username", "66001234").commit();

        // launch idles the looper for three seconds, the splash delay, and then starts whichever
        // screen the splash asked for.
        Activity login = launch();

        assertTrue(login instanceof LoginActivity);
        assertEquals("66001234", text(login, R.id.editText_user));
        // The area-code label is built from the saved code "853", not from the default one.
        assertEquals("澳门 +853", text(login, R.id.textView_areacode));
    }

    @Test
    public void withSavedTokenTheSplashOpensAutomaticLogin() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("areaCode", "86").putString("username", PHONE).putString("token", "ABC").commit();

        assertTrue(launch() instanceof AutoLoginActivity);
    }

    @Test
    public void backDuringTheSplashOpensNothingLater() {
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Three seconds matches launch's wait, so a start the splash had queued would show up here
        // if back and destroy had not stopped it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}
