package calvivo.com.teacher;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import calvivo.com.teacher.login.controller.LoginActivity;
import calvivo.com.teacher.tab.TabbarActivity;
import code.common.other.GlobalCode;
import standin.Admin;

/**
 * Drives the app as a user would, against the stand-in backend: starts screens with the Intents
 * the app gives, types, clicks, and lets the main looper and the network answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

    public static final String PHONE = "13800000000";
    public static final String PASSWORD = "abc12345";

    protected PausedExecutorService mBackground;

    @Before
    public void resetApp() {
        Admin.call("reset");
        mBackground = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(mBackground);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        // the app keeps its session in static fields, which outlive a test
        GlobalCode.schoolID = null;
        GlobalCode.schoolName = null;
        GlobalCode.companyName = null;
        GlobalCode.schoolWorkTime = null;
        GlobalCode.teacherID = null;
        GlobalCode.teacherName = null;
        GlobalCode.teacherSex = null;
        GlobalCode.areaCode = null;
        GlobalCode.username = null;
        GlobalCode.token = null;
        GlobalCode.schoolArr.clear();
        GlobalCode.schoolCount = 0;
        GlobalCode.isReceivePush = false;
    }

    /** Runs the main looper and the background tasks until neither has work left. */
    protected void drain() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (mBackground.runAll() > 0);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        drain();
        return activity;
    }

    /** Starts the activity that the app asked for last, with the app's Intent. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Class<T> type) {
        Intent intent = null;
        Intent started;
        // Robolectric hands out the most recent start first
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent == null) intent = started;
        }
        assertNotNull("no activity was started", intent);
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        return start(type, intent);
    }

    /** From the splash, as the app starts: the screen it routes to. */
    protected Activity launch() {
        start(MainActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertNotNull(intent);
        try {
            return next(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs the teacher in by hand and picks the first school: the tab screen. */
    protected TabbarActivity loginToTabs() {
        LoginActivity login = (LoginActivity) launch();
        type(login, R.id.editText_user, PHONE);
        type(login, R.id.editText_password, PASSWORD);
        login.click_login(null);
        drain();
        pickInDialog(login, "HomeSchoolDialog", 0);
        return next(TabbarActivity.class);
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        drain();
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void clickItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        drain();
    }

    /** Taps a row of the list in the DialogFragment with this tag. */
    protected void pickInDialog(Activity activity, String tag, int position) {
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, dialog);
        clickItem((ListView) dialog.getDialog().findViewById(R.id.listView), position);
    }

    /** The message of the alert shown last, or null. */
    protected String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

}
