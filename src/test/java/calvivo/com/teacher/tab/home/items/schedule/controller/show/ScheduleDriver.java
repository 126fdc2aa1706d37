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
import calvivo.com.teacher.tab.TabbarActivity;
import calvivo.com.teacher.tab.home.items.schedule.model.ClassData;
import calvivo.com.teacher.tab.home.items.schedule.view.ScheduleTableView;

/** Opens the timetable from the home grid, taps its table and hands results back like the system does. */
public abstract class ScheduleDriver extends AppDriver {

    protected static final LocalDate MONDAY = LocalDate.now().with(DayOfWeek.MONDAY);
    private final Map<String, Integer> mRequestCodes = new HashMap<>();

    protected ScheduleActivity openSchedule() {
        TabbarActivity tabs = loginToTabs();
        clickItem((GridView) tabs.findViewById(R.id.gridView), 0);
        return next(ScheduleActivity.class);
    }

    protected ScheduleTableView table(ScheduleActivity schedule) {
        return (ScheduleTableView) schedule.findViewById(R.id.schedule1).findViewById(R.id.scheduleTableView);
    }

    /** The block of lesson id (alone or inside an overlap group), or null. */
    protected ClassData lesson(ScheduleActivity schedule, int id) {
        for (ClassData c : table(schedule).mClassList) {
            if (c.mData != null && c.mData.id == id) return c;
        }
        return null;
    }

    /** Opens the edit menu and picks one of its items (R.id.linearLayout_add / _move / _change / _delete). */
    protected void editMenu(ScheduleActivity schedule, int item) {
        click(schedule, R.id.rightItem);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(menu);
        menu.getContentView().findViewById(item).performClick();
        drain();
    }

    /** A finger tap at a point of the table (table coordinates), scrolling it into view first. */
    protected void tapTable(ScheduleActivity schedule, int x, int y) {
        ScrollView scroll = (ScrollView) schedule.findViewById(R.id.schedule1).findViewById(R.id.scrollView);
        scroll.scrollTo(0, Math.max(0, y - scroll.getHeight() / 2));
        // a while after the last tap, so two taps are not a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drain();
        int[] at = new int[2];
        scroll.getLocationOnScreen(at);
        float sx = x + at[0];
        float sy = y + at[1] - scroll.getScrollY();
        long t = SystemClock.uptimeMillis();
        schedule.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sx, sy, 0));
        schedule.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, sx, sy, 0));
        drain();
    }

    protected void tapLesson(ScheduleActivity schedule, int id) {
        Rect r = lesson(schedule, id).mTouchRect;
        tapTable(schedule, r.centerX(), r.centerY());
    }

    /** Taps the overlap block that holds lesson id and picks that lesson in the dialog it opens. */
    protected void tapInBlock(ScheduleActivity schedule, int id) {
        for (ClassData c : table(schedule).mClassList) {
            if (c.mComplexType != 1) continue;
            for (Map<String, Object> inside : c.mComplexData) {
                if (((ClassData) inside.get("classData")).mData.id == id) tapTable(schedule, c.mTouchRect.centerX(), c.mTouchRect.centerY());
            }
        }
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((ClassData) ((Map) grid.getAdapter().getItem(i)).get("classData")).mData.id == id) clickItem(grid, i);
        }
    }

    /** Clicks whichever of the views is shown (the app shows one of two button bars). */
    protected void clickShown(Activity activity, int... ids) {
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

    /** Taps the table at a day (1 Monday .. 7 Sunday) and a time "HH:mm" (in add or move mode: a free box there). */
    protected void tapAt(ScheduleActivity schedule, int day, String time) {
        ScheduleTableView table = table(schedule);
        String[] hm = time.split(":");
        int minutes = (Integer.parseInt(hm[0]) - table.getStartHour(table.startTime)) * 60 + Integer.parseInt(hm[1]);
        int y = table.mCellHeight / 2 + (int) Math.ceil(minutes * table.mCellHeight / 60.0 + table.mCellHeight / 30.0);
        tapTable(schedule, day * table.mCellWidth + table.mCellWidth / 2, y);
    }

    /** A finger swipe across the table: to the left shows the next week, to the right the previous one. */
    protected void swipe(ScheduleActivity schedule, boolean toLeft) {
        ScrollView scroll = (ScrollView) schedule.findViewById(R.id.schedule1).findViewById(R.id.scrollView);
        int[] at = new int[2];
        scroll.getLocationOnScreen(at);
        float y = at[1] + 40;
        float from = toLeft ? 280 : 40;
        float to = toLeft ? 40 : 280;
        long t = SystemClock.uptimeMillis();
        schedule.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 4; i++) {
            schedule.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, y, 0));
        }
        schedule.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, to, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drain();
    }

    /** The child screen has closed: its result goes to the screen that started it for a result. */
    protected void returnTo(Activity parent, Activity child) {
        assertTrue(child.getClass().getSimpleName() + " is still open", child.isFinishing());
        // on closing, the app's screens also bring their parent to the front: that start is this return
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
        // the app's screens also start their parent again on closing, so the request code is looked up here
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(parent).getNextStartedActivityForResult()) != null) {
            if (started.requestCode >= 0) mRequestCodes.put(started.intent.getComponent().getClassName(), started.requestCode);
        }
        Integer code = mRequestCodes.get(child.getClass().getName());
        assertNotNull("not started for a result: " + child.getClass().getSimpleName(), code);
        shadowOf(parent).callOnActivityResult(code, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        drain();
    }

    /** The message of the alert showing now, which is closed; null if none shows. */
    protected String takeAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        String message = shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        drain();
        return message;
    }

    /** Presses a button of the alert showing now. */
    protected void answerAlert(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        drain();
    }

    /** Sets the time in the time dialog (tag "timeDialog") that tapping view opens, as a finger would. */
    protected void pickTime(FragmentActivity activity, int view, int hour, int minute) {
        click(activity, view);
        setTime(activity, "timeDialog", hour, minute);
    }

    /** Sets hour and minute in the open time dialog with this tag and saves. */
    protected void setTime(FragmentActivity activity, String tag, int hour, int minute) {
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        scrollTo((NumberPicker) dialog.findViewById(R.id.picker_hour), hour);
        scrollTo((NumberPicker) dialog.findViewById(R.id.picker_minute), minute / 5);
        dialog.findViewById(R.id.btn_ok).performClick();
        drain();
    }

    /** Sets the count in the number dialog (tag "numberDialog") that tapping view opens. */
    protected void pickNumber(FragmentActivity activity, int view, int number) {
        click(activity, view);
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("numberDialog")).getDialog();
        scrollTo((NumberPicker) dialog.findViewById(R.id.numberpicker), number);
        dialog.findViewById(R.id.btn_ok).performClick();
        drain();
    }

    /** A picker scrolled to a value: it tells its listener, as after a fling. */
    protected static void scrollTo(NumberPicker picker, int value) {
        int old = picker.getValue();
        picker.setValue(value);
        try {
            Field f = NumberPicker.class.getDeclaredField("mOnValueChangeListener");
            f.setAccessible(true);
            ((NumberPicker.OnValueChangeListener) f.get(picker)).onValueChange(picker, old, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Every text shown in the rows of a list. */
    protected static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) texts(list.getAdapter().getView(i, null, list), out);
        return out;
    }

    /** The row of a list that shows this text, or -1. */
    protected static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list), new ArrayList<>()).contains(text)) return i;
        }
        return -1;
    }

    protected static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    protected static String day(int plus) {
        return MONDAY.plusDays(plus).toString();
    }
}
