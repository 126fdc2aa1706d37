/*
 * Helpers shared by the schedule tests, built on AppDriver. openSchedule logs the teacher in and
 * opens the timetable. lesson and tapTable find a lesson's block in ScheduleTableView and send a
 * real touch at its centre, while tapAt turns a day and a time into table pixels. returnTo hands a
 * closed child's result to its parent and keeps request codes in mRequestCodes across calls,
 * because each parent's queue of started activities is emptied as it is read. Dialog pickers are
 * set through pickIn, list rows are read as visible text, and dates come from day(), counted from
 * this week's Monday.
 */
package calvivo.com.teacher.tab.home.items.schedule.controller.show;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import calvivo.com.teacher.AppDriver;
import calvivo.com.teacher.R;
import calvivo.com.teacher.login.controller.LoginActivity;
import calvivo.com.teacher.tab.TabbarActivity;
import calvivo.com.teacher.tab.home.items.schedule.model.ClassData;
import calvivo.com.teacher.tab.home.items.schedule.view.ScheduleTableView;
import standin.Admin;

/** Opens the timetable from the home grid, taps its table, hands results back. */
public abstract class ScheduleDriver extends AppDriver {

    /**
     * Computed once when the class loads; with(DayOfWeek.MONDAY) moves to the Monday of the
     * current ISO week, so on a Sunday it goes back six days.
     */
    protected static final LocalDate MONDAY = LocalDate.now().with(DayOfWeek.MONDAY);
    /**
     * Maps a child activity's class name to the request code its parent used, and lives as long as
     * one test instance.
     */
    private final Map<String, Integer> mRequestCodes = new HashMap<>();

    /** The area's own teacher (one school, so no school to pick). */
    protected static final String TEACHER_PHONE = "13800006001";

    /**
     * Logs in with the teacher's phone, then taps the home grid's first item, which must lead to
     * ScheduleActivity.
     */
    protected ScheduleActivity openSchedule() {
        LoginActivity login = (LoginActivity) launch();
        type(login, R.id.editText_user, TEACHER_PHONE);
        type(login, R.id.editText_password, PASSWORD);
        // click_login is called directly with a null view, and drain processes the login before
        // next looks for the tab screen.
        login.click_login(null);
        drain();
        TabbarActivity tabs = next(TabbarActivity.class);
        clickItem((GridView) tabs.findViewById(R.id.gridView), 0);
        return next(ScheduleActivity.class);
    }

    protected ScheduleTableView table(ScheduleActivity schedule) {
        // Both views are looked up under schedule1, the page the tests drive.
        return (ScheduleTableView) schedule.findViewById(R.id.schedule1).findViewById(R.id.scheduleTableView);
    }

    private static ScrollView scroll(ScheduleActivity schedule) {
        return (ScrollView) schedule.findViewById(R.id.schedule1).findViewById(R.id.scrollView);
    }

    /** The block of a lesson (alone or in an overlap group), or null. */
    protected ClassData lesson(ScheduleActivity schedule, int id) {
        // Returns the first block whose data has this id and skips blocks whose mData is null,
        // such as empty overlap holders.
        for (ClassData c : table(schedule).mClassList) {
            if (c.mData != null && c.mData.id == id) return c;
        }
        return null;
    }

    /** Picks an item of the edit menu (linearLayout_add, _move, _change, _delete). */
    protected void editMenu(ScheduleActivity schedule, int item) {
        click(schedule, R.id.rightItem);
        // The menu is a PopupWindow, found as the latest one Robolectric recorded after the
        // rightItem click.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(item).performClick();
        drain();
    }

    /** A finger tap at a point of the table, scrolled into view. */
    protected void tapTable(ScheduleActivity schedule, int x, int y) {
        ScrollView scroll = scroll(schedule);
        // Scrolls so the point sits mid-view: for y 900 and a 600-pixel view the scroll is 600,
        // and the max keeps it at 0 near the top.
        scroll.scrollTo(0, Math.max(0, y - scroll.getHeight() / 2));
        // not a double tap with the last one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drain();
        int[] at = new int[2];
        scroll.getLocationOnScreen(at);
        // Turns a table y into a screen y by adding the scroll view's top on screen and
        // subtracting how far it is scrolled.
        y += at[1] - scroll.getScrollY();
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP 40 ms apart at the same point make a single tap.
        schedule.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x + at[0], y, 0));
        schedule.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + at[0], y, 0));
        drain();
    }

    protected void tapLesson(ScheduleActivity schedule, int id) {
        // If the lesson is not in the shown week, lesson returns null and this throws.
        Rect r = lesson(schedule, id).mTouchRect;
        tapTable(schedule, r.centerX(), r.centerY());
    }

    /** Taps the overlap block holding a lesson and picks it in the dialog. */
    protected void tapInBlock(ScheduleActivity schedule, int id) {
        // Taps each overlap block that contains the lesson, then reads whichever dialog opened
        // last.
        for (ClassData c : table(schedule).mClassList) {
            if (c.mComplexType != 1) continue;
            for (Map<String, Object> inside : c.mComplexData) {
                if (((ClassData) inside.get("classData")).mData.id == id) tapTable(schedule, c.mTouchRect.centerX(), c.mTouchRect.centerY());
            }
        }
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Clicks each grid item whose lesson has the id.
            if (((ClassData) ((Map) grid.getAdapter().getItem(i)).get("classData")).mData.id == id) clickItem(grid, i);
        }
    }

    /** Clicks the one of the buttons that is shown (one of two button bars shows). */
    protected void clickShown(Activity activity, int... ids) {
        // Checks the parent bar's visibility, not the button's own, and stops at the first match.
        for (int id : ids) {
            View v = activity.findViewById(id);
            if (v != null && v.getParent() != null && ((View) v.getParent()).getVisibility() == View.VISIBLE) {
                v.performClick();
                drain();
                return;
            }
        }
        throw new AssertionError("none of the buttons is shown");
    }

    /** Taps the table at a day (1 Monday .. 7 Sunday) and a time "HH:mm". */
    protected void tapAt(ScheduleActivity schedule, int day, String time) {
        ScheduleTableView table = table(schedule);
        String[] hm = time.split(":");
        // Minutes past the table's first hour; if that hour were 8, "09:00" would give 60.
        int minutes = (Integer.parseInt(hm[0]) - table.getStartHour(table.startTime)) * 60 + Integer.parseInt(hm[1]);
        // Half a cell, plus the minutes scaled to cell height per hour, plus a thirtieth of a cell
        // rounded up: with mCellHeight 60 and 60 minutes this is 30 + ceil(60 + 2) = 92.
        int y = table.mCellHeight / 2 + (int) Math.ceil(minutes * table.mCellHeight / 60.0 + table.mCellHeight / 30.0);
        // x is the middle of the cell numbered day, so day 1 is the second cell from the left.
        tapTable(schedule, day * table.mCellWidth + table.mCellWidth / 2, y);
    }

    /** A swipe to the left (next week) or to the right. */
    protected void swipe(ScheduleActivity schedule, boolean toLeft) {
        int[] at = new int[2];
        scroll(schedule).getLocationOnScreen(at);
        float y = at[1] + 40;
        float from = toLeft ? 280 : 40;
        float to = toLeft ? 40 : 280;
        long t = SystemClock.uptimeMillis();
        schedule.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Four MOVE steps of 60 pixels each, 10 ms apart, between the DOWN and the UP.
        for (int i = 1; i <= 4; i++) {
            schedule.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, y, 0));
        }
        schedule.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, to, y, 0));
        // Idles the main looper for a second so work posted later by the swipe runs before drain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drain();
    }

    /** The child has closed: its result goes to the parent (the start of the parent it also made is this return). */
    protected void returnTo(Activity parent, Activity child) {
        // The child must have finished; its result is then read from its shadow.
        assertTrue(child.getClass().getSimpleName() + " is still open", child.isFinishing());
        // Empties the application-wide queue of started activities and discards the entries.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(parent).getNextStartedActivityForResult()) != null) {
            // Only entries with a non-negative request code were started for a result; each is
            // stored by class name, and a later start overwrites an earlier code.
            if (started.requestCode >= 0) mRequestCodes.put(started.intent.getComponent().getClassName(), started.requestCode);
        }
        Integer code = mRequestCodes.get(child.getClass().getName());
        assertNotNull("not started for a result: " + child.getClass().getSimpleName(), code);
        // Delivers onActivityResult to the parent with the child's result code and data, as the
        // system would when the child closes.
        shadowOf(parent).callOnActivityResult(code, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        drain();
    }

    /** Closes the alert showing now: its message, or null. */
    protected String takeAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when there is no alert or the latest one is already closed.
        if (dialog == null || !dialog.isShowing()) return null;
        String message = shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        drain();
        return message;
    }

    protected void answerAlert(int which) {
        // The latest alert must exist; which is a button constant such as
        // DialogInterface.BUTTON_POSITIVE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        drain();
    }

    protected void pickTime(FragmentActivity activity, int view, int hour, int minute) {
        click(activity, view);
        // The minute picker takes the index of a five-minute step, so 30 becomes 6, and minutes
        // not divisible by 5 round down.
        pickIn(activity, "timeDialog", R.id.picker_hour, hour, R.id.picker_minute, minute / 5);
    }

    /** Scrolls pickers (id, value, ...) of the dialog with this tag, as a finger would, and saves. */
    protected void pickIn(FragmentActivity activity, String tag, int... idValues) {
        // The fragment must already be added under this tag; otherwise the lookup is null and this
        // throws.
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        // idValues holds id and value pairs, so an odd length throws on its last index.
        for (int i = 0; i < idValues.length; i += 2) scrollTo((NumberPicker) dialog.findViewById(idValues[i]), idValues[i + 1]);
        dialog.findViewById(R.id.btn_ok).performClick();
        drain();
    }

    private static void scrollTo(NumberPicker picker, int value) {
        int old = picker.getValue();
        // setValue does not call the change listener, so the listener is read from NumberPicker by
        // reflection and called with the old and new values, as a scroll would.
        picker.setValue(value);
        try {
            Field f = NumberPicker.class.getDeclaredField("mOnValueChangeListener");
            f.setAccessible(true);
            ((NumberPicker.OnValueChangeListener) f.get(picker)).onValueChange(picker, old, value);
        } catch (ReflectiveOperationException e) {
            // A missing field or a refused access fails the test.
            throw new AssertionError(e);
        }
    }

    protected static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // Each row is built fresh from the adapter, and its visible texts are added in view order,
        // so the list can hold several texts per row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) texts(list.getAdapter().getView(i, null, list), out);
        return out;
    }

    protected static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Returns the first row with a visible TextView equal to the text, or -1.
            if (texts(list.getAdapter().getView(i, null, list), new ArrayList<>()).contains(text)) return i;
        }
        return -1;
    }

    protected static List<String> texts(View view, List<String> out) {
        // Only a TextView's own visibility is checked, so visible texts inside a hidden ViewGroup
        // are still collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** A field of a lesson in the stand-in. */
    protected static String lessonField(String id, String field) {
        // Times come back as text, which the tests compare with day(n) plus a time.
        return Admin.call("get", "table", "lesson", "id", id, "field", field);
    }

    protected static String day(int plus) {
        // day(0) is this week's Monday, and negative values go back, so day(-7) is last Monday.
        return MONDAY.plusDays(plus).toString();
    }
}
