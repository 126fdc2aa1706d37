package calvivo.com.teacher.tab.home.items.rollcall.controller.rerollcalllist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import java.time.LocalDate;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.rollcall.RollCallDriver;

public class ReRollCallMoveSingleActivityTest extends RollCallDriver {

    private ReRollCallListActivity mList;
    private ReRollCallCheckingSingleActivity mChecking;

    /** The move screen of yesterday's missed lesson of 陈小明 (16:00-17:00). */
    private ReRollCallMoveSingleActivity openMove() {
        ReRollCallFilterActivity filter = openMakeUp();
        filter.mNavigationBarRight.performClick();
        drain();
        mList = next(ReRollCallListActivity.class);
        clickItem((ListView) mList.findViewById(R.id.listView), 0);
        mChecking = next(ReRollCallCheckingSingleActivity.class);
        ListView students = (ListView) mChecking.findViewById(R.id.listView);
        students.getAdapter().getView(0, null, students).findViewById(R.id.frameLayout_move).performClick();
        drain();
        return next(ReRollCallMoveSingleActivity.class);
    }

    private Dialog dialog(ReRollCallMoveSingleActivity screen, int tapped, String tag) {
        click(screen, tapped);
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private void pickDay(ReRollCallMoveSingleActivity screen, LocalDate day) {
        Dialog d = dialog(screen, R.id.textView_date, "StartDateDialog");
        ((DatePicker) d.findViewById(R.id.datePicker)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        d.findViewById(R.id.btn_ok).performClick();
        drain();
    }

    private void pickTime(ReRollCallMoveSingleActivity screen, int hour, int minute) {
        Dialog d = dialog(screen, R.id.textView_time, "timeDialog");
        spin((NumberPicker) d.findViewById(R.id.picker_hour), hour);
        spin((NumberPicker) d.findViewById(R.id.picker_minute), minute / 5);
        d.findViewById(R.id.btn_ok).performClick();
        drain();
    }

    private void spin(NumberPicker picker, int value) {
        int old = picker.getValue();
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    @Test
    public void teacherMovesAMissedLessonOntoABusyTimeConfirmsAndSignsIn() {
        ReRollCallMoveSingleActivity screen = openMove();
        assertEquals(LocalDate.now().minusDays(1).toString(), text(screen, R.id.textView_date));
        assertEquals("16:00", text(screen, R.id.textView_time));
        String today = LocalDate.now().toString();
        pickDay(screen, LocalDate.now());
        pickTime(screen, 9, 30);
        click(screen, R.id.btnSignIn);
        assertTrue(alert(), alert().startsWith("课时将调至" + today + " 星期") && alert().endsWith(" 09:30，并点名上课"));
        confirm();

        // 09:30-10:30 overlaps today's 09:00-10:00 lesson of 陈小明: the server asks first
        assertEquals("与" + today + " 09:00-10:00 陈小明的钢琴课时间冲突，是否继续调课？", alert());
        assertEquals(LocalDate.now().minusDays(1).toString(), field("lesson", "5041", "date"));
        confirm();

        assertEquals("签到成功", toast());
        assertEquals(today, field("lesson", "5041", "date"));
        assertEquals("09:30:00", field("lesson", "5041", "classStartTime"));
        assertEquals("10:30:00", field("lesson", "5041", "classEndTime"));
        assertTrue(get("clockinlog", "classTimeScheduleId", "5041", "studentId", "1001").contains("clockInType = 0"));
        returnResult(mChecking, screen);
        returnResult(mList, mChecking);
        assertEquals("周末美术班 09:00~10:30 2\n", rows((ListView) mList.findViewById(R.id.listView)));
    }

    @Test
    public void aMoveThatWouldRunPastMidnightIsRefused() {
        ReRollCallMoveSingleActivity screen = openMove();
        pickTime(screen, 23, 30);
        click(screen, R.id.btnAbsent);

        assertEquals("时长不足，添加失败！", alert());
        assertEquals("16:00:00", field("lesson", "5041", "classStartTime"));
        assertEquals("", get("clockinlog", "classTimeScheduleId", "5041"));
    }
}
