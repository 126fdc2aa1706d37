package calvivo.com.teacher.tab.home.items.rollcall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.time.LocalDate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import calvivo.com.teacher.AppDriver;
import calvivo.com.teacher.R;
import calvivo.com.teacher.login.controller.LoginActivity;
import calvivo.com.teacher.tab.TabbarActivity;
import calvivo.com.teacher.tab.home.items.rollcall.controller.rerollcalllist.ReRollCallFilterActivity;
import calvivo.com.teacher.tab.home.items.rollcall.controller.segmented.RollCallSegmentedActivity;
import standin.Admin;

/** Opens the roll call screens from the home grid and reads their lists. */
public abstract class RollCallDriver extends AppDriver {

    /** The teacher of the roll call records (data-rollcall.txt): account 5001, teacher 5001 at school 1 only. */
    public static final String TEACHER_PHONE = "13800005001";

    /** Logs the roll call teacher in (one school: no school to pick) and taps the home grid's "上课点名" cell. */
    protected RollCallSegmentedActivity openRollCall() {
        LoginActivity login = (LoginActivity) launch();
        type(login, R.id.editText_user, TEACHER_PHONE);
        type(login, R.id.editText_password, PASSWORD);
        login.click_login(null);
        drain();
        TabbarActivity tabs = next(TabbarActivity.class);
        clickItem((GridView) tabs.findViewById(R.id.gridView), 1);
        return next(RollCallSegmentedActivity.class);
    }

    /** The dialog (by fragment tag) that tapping the view "tapped" opens. */
    protected Dialog dialog(FragmentActivity screen, int tapped, String tag) {
        click(screen, tapped);
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Picks a day in the date dialog (tag "StartDateDialog") that tapping the view "tapped" opens. */
    protected void pickDay(FragmentActivity screen, int tapped, LocalDate day) {
        Dialog d = dialog(screen, tapped, "StartDateDialog");
        ((DatePicker) d.findViewById(R.id.datePicker)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        d.findViewById(R.id.btn_ok).performClick();
        drain();
    }

    /** Turns the hour and minute wheels of the time dialog (tag "timeDialog") as a finger would. */
    protected void pickTime(FragmentActivity screen, int hour, int minute) {
        Dialog d = dialog(screen, R.id.textView_time, "timeDialog");
        spin((NumberPicker) d.findViewById(R.id.picker_hour), hour);
        spin((NumberPicker) d.findViewById(R.id.picker_minute), minute / 5);
        d.findViewById(R.id.btn_ok).performClick();
        drain();
    }

    protected void spin(NumberPicker picker, int value) {
        int old = picker.getValue();
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    /**
     * Gives the parent the result the child finished with, as the system does on return. The
     * starts the child made on leaving (its REORDER_TO_FRONT of the parent, which is alive) are
     * dropped, so that next() finds what the parent starts afterwards.
     */
    protected void returnResult(Activity parent, Activity child) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
        shadowOf(parent).receiveResult(child.getIntent(),
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        drain();
    }

    /** The make-up list of the filter's defaults (yesterday, all students and classes), from the roll call screen. */
    protected ReRollCallFilterActivity openMakeUp() {
        RollCallSegmentedActivity screen = openRollCall();
        screen.mNavigationBarRight.performClick();
        drain();
        return next(ReRollCallFilterActivity.class);
    }

    /** The ListView "listView" of the fragment in this container. */
    protected ListView list(FragmentActivity activity, int fragmentId) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(fragmentId);
        return (ListView) f.getView().findViewById(R.id.listView);
    }

    /** The visible texts of a row, joined by " ". */
    protected String row(AdapterView<?> list, int position) {
        StringBuilder out = new StringBuilder();
        texts(list.getAdapter().getView(position, null, list), out);
        return out.toString().trim();
    }

    protected String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count(list); i++) out.append(row(list, i)).append('\n');
        return out.toString();
    }

    /** Rows of a list, without its header and footer views. */
    protected int count(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE ...) of the latest AlertDialog. */
    protected void press(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        drain();
    }

    /** The title of the latest AlertDialog. */
    protected String title() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    protected void confirm() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The records of a stand-in table whose fields have these values, in the data file's format. */
    protected String get(String table, String... keyValues) {
        String[] a = new String[keyValues.length + 2];
        a[0] = "table";
        a[1] = table;
        System.arraycopy(keyValues, 0, a, 2, keyValues.length);
        return Admin.call("get", a);
    }

    protected String field(String table, String id, String field) {
        return Admin.call("get", "table", table, "id", id, "field", field);
    }
}
