package calvivo.com.teacher.tab.home.items.myclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import java.time.LocalDate;

import org.robolectric.RuntimeEnvironment;

import calvivo.com.teacher.AppDriver;
import calvivo.com.teacher.R;

/** Opens the home grid's cells and reaches into the area's fragments and date dialogs. */
public abstract class MyClassesDriver extends AppDriver {

    public static final int MY_STUDENTS = 3;
    public static final int MY_CLASSES = 5;

    /** Logs in, taps the home grid cell and returns the screen it opens. */
    protected <T extends Activity> T openCell(int position, Class<T> screen) {
        GridView grid = loginToTabs().findViewById(R.id.gridView);
        clickItem(grid, position);
        return next(screen);
    }

    /** Taps the action bar's right button (the filter icon, or the filter screen's tick). */
    protected void clickRight(AppCompatActivity activity) {
        activity.getSupportActionBar().getCustomView().findViewById(R.id.rightItem).performClick();
        drain();
    }

    /**
     * The screen "above" (started by caller for a result) has started caller's class again and
     * finished, as the filter screens do. As Android does it: the caller's launch mode must keep
     * the one instance of caller, which gets the new Intent, while "above" is finished on the way
     * with RESULT_CANCELED.
     */
    protected void comeBack(Activity caller, Activity above) throws PackageManager.NameNotFoundException {
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(caller.getClass().getName(), again.getComponent().getClassName());
        ActivityInfo info = caller.getPackageManager().getActivityInfo(again.getComponent(), 0);
        boolean clearTop = (again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        boolean singleTop = (again.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        assertTrue("a second " + caller.getClass().getSimpleName() + " would start",
                info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || (clearTop && singleTop));
        assertTrue(above.isFinishing());
        shadowOf(caller).receiveResult(above.getIntent(), Activity.RESULT_CANCELED, null);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(caller, again);
        drain();
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T fragment(FragmentActivity activity, int id) {
        return (T) activity.getSupportFragmentManager().findFragmentById(id);
    }

    protected void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        drain();
    }

    protected String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** Sets the date picker of the DialogFragment with this tag and taps its OK button. */
    protected void pickDate(FragmentActivity activity, String tag, LocalDate day) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        DatePicker picker = dialog.getDialog().findViewById(R.id.datePicker);
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.getDialog().findViewById(R.id.btn_ok).performClick();
        drain();
    }

    /** The texts of a list row's TextViews, joined by "|". */
    protected String row(ListView list, int position) {
        View view = list.getAdapter().getView(position, null, list);
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            if (view.getVisibility() == View.VISIBLE) out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof android.view.ViewGroup && view.getVisibility() == View.VISIBLE) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
