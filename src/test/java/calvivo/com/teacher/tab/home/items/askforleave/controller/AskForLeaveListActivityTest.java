/*
 * Tests the teacher's leave requests: the list behind home grid cell 6, adding a request through
 * date and time picker dialogs, the two detail screens, withdrawal, form checks, paging, the empty
 * state, and a picker dialog surviving recreation. Expected dates are offsets from TODAY, so they
 * only match backend rows dated relative to the current day. Backend rows are set and read with
 * Admin.call. assertStamp checks that exactly one of the five status stamps is visible. After each
 * change the list screen is taken again through next, so the asserts see the reloaded rows.
 */
package calvivo.com.teacher.tab.home.items.askforleave.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import calvivo.com.teacher.AppDriver;
import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.TabbarActivity;
import code.common.view.pullableview.PullableLayout;
import standin.Admin;

public class AskForLeaveListActivityTest extends AppDriver {

    /**
     * Read once when the class loads; every expected date is an offset from it.
     */
    static final LocalDate TODAY = LocalDate.now();
    /**
     * Indexed by status: position i holds the stamp shown for status i, from 0 to 4.
     */
    static final int[] STAMPS = {R.id.img_untreated, R.id.img_agree, R.id.img_disagree, R.id.img_invalid, R.id.img_canceled};

    @Test
    public void ownRequestsNewestFirstWithTheirStamps() {
        AskForLeaveListActivity leave = openList();
        ListView list = (ListView) leave.findViewById(R.id.listView);

        assertEquals("请假记录", leave.getSupportActionBar().getCustomView().<TextView>findViewById(R.id.titleItem).getText().toString());
        // The six seeded requests, newest first, fit in one page of ten.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals(TODAY.minusDays(1) + " 09:30", text(row(list, 0), R.id.textView_date));
        // Rows 0 to 4 carry statuses 0 to 4 in that order, so each stamp is checked once.
        for (int status = 0; status <= 4; status++) assertStamp(row(list, status), status);
        assertEquals(TODAY.minusDays(65) + " 11:20", text(row(list, 5), R.id.textView_date));
        // INVISIBLE, not GONE, is the hidden state of the no-data image.
        assertEquals(View.INVISIBLE, leave.findViewById(R.id.imageView_nodata).getVisibility());
    }

    @Test
    public void askForLeaveAndFindItInTheList() {
        AskForLeaveListActivity leave = openList();
        click(leave, R.id.rightItem);
        AskForLeaveAddActivity add = next(AskForLeaveAddActivity.class);
        type(add, R.id.editText, "带学生参加钢琴比赛。");
        // The counter shows the typed length over the 255 limit; the reason has 10 characters, the
        // full stop included.
        assertEquals("10/255", text(add, R.id.textView_length));
        // Each field opens its own dialog fragment, which the helpers find by its tag.
        pickDate(add, R.id.textView_StartDate, "StartDateDialog", TODAY.plusDays(2));
        pickTime(add, R.id.textView_StartTime, "StartTimeDialog", 8, 30);
        pickDate(add, R.id.textView_EndDate, "EndDateDialog", TODAY.plusDays(3));
        pickTime(add, R.id.textView_EndTime, "EndTimeDialog", 17, 5);
        // Dates are shown with slashes, and times as HH:mm with zero padding, as 17:05 shows.
        assertEquals(TODAY.plusDays(2).toString().replace('-', '/'), text(add, R.id.textView_StartDate));
        assertEquals("17:05", text(add, R.id.textView_EndTime));

        click(add, R.id.rightItem);
        // The picked values are stored with :00 seconds appended; the 17:05 end time checks that
        // minutes are kept exactly as picked.
        assertEquals(TODAY.plusDays(2) + " 08:30:00", Admin.call("get", "table", "offwork", "reason", "带学生参加钢琴比赛。", "field", "startTime"));
        assertEquals(TODAY.plusDays(3) + " 17:05:00", Admin.call("get", "table", "offwork", "reason", "带学生参加钢琴比赛。", "field", "endTime"));
        ListView list = (ListView) next(AskForLeaveListActivity.class).findViewById(R.id.listView);
        // The new request makes seven rows and, as the newest, comes first with the untreated
        // stamp.
        assertEquals(7, list.getAdapter().getCount());
        assertStamp(row(list, 0), 0);
        clickItem(list, 0);
        // A pending request opens the first detail screen.
        AskForLeaveContent1Activity content = next(AskForLeaveContent1Activity.class);
        assertEquals("带学生参加钢琴比赛。", text(content, R.id.textView_text));
    }

    @Test
    public void pendingAndProcessedRequestsOpenTheirDetail() {
        AskForLeaveListActivity leave = openList();
        ListView list = (ListView) leave.findViewById(R.id.listView);
        clickItem(list, 0);
        AskForLeaveContent1Activity pending = next(AskForLeaveContent1Activity.class);
        assertEquals("家中有事，请假一天。", text(pending, R.id.textView_text));
        // The detail's period runs over whole days, from 00:00 to 23:59.
        assertEquals("请假时间：" + TODAY.plusDays(3) + " 00:00 至 " + TODAY.plusDays(3) + " 23:59", text(pending, R.id.textView_date));

        clickItem(list, 2);
        // Row 2 holds the refused request, status 2, which opens the second detail screen; that
        // screen also shows the operator's name and remark.
        AskForLeaveContent2Activity refused = next(AskForLeaveContent2Activity.class);
        assertEquals("参加朋友婚礼。", text(refused, R.id.textView_text));
        assertEquals("请假时间：" + TODAY.minusDays(12) + " 00:00 至 " + TODAY.minusDays(11) + " 23:59", text(refused, R.id.textView_date));
        assertEquals("陈校长", text(refused, R.id.textView_operatorName));
        assertEquals("当周课程已排满，请调整时间。", text(refused, R.id.textView_operatorRemark));
        // The stamp check runs on the whole content view of the detail screen.
        assertStamp(refused.findViewById(android.R.id.content), 2);
    }

    @Test
    public void withdrawAPendingRequest() {
        AskForLeaveListActivity leave = openList();
        clickItem((ListView) leave.findViewById(R.id.listView), 0);
        AskForLeaveContent1Activity pending = next(AskForLeaveContent1Activity.class);
        // On a pending request's detail screen, the right item withdraws it.
        click(pending, R.id.rightItem);

        // Withdrawal sets status 4 on the backend, the last stamp in STAMPS.
        assertEquals("4", Admin.call("get", "table", "offwork", "id", "1", "field", "status"));
        ListView list = (ListView) next(AskForLeaveListActivity.class).findViewById(R.id.listView);
        // Withdrawal changes the row instead of removing it: still six rows, with the first now
        // stamped 4.
        assertEquals(6, list.getAdapter().getCount());
        assertStamp(row(list, 0), 4);
    }

    @Test
    public void reasonAndOrderOfTimesAreCheckedBeforeSending() {
        AskForLeaveListActivity leave = openList();
        click(leave, R.id.rightItem);
        AskForLeaveAddActivity add = next(AskForLeaveAddActivity.class);
        // Submitting the empty form shows the missing-reason alert first.
        click(add, R.id.rightItem);
        assertEquals("请输入请假原因！", alert());

        // 300 copies of one character; the field must cut the input at 255.
        type(add, R.id.editText, new String(new char[300]).replace('\0', '假'));
        assertEquals(255, text(add, R.id.editText).length());
        assertEquals("255/255", text(add, R.id.textView_length));
        // An end date of yesterday puts the end before the start, which the order check rejects.
        pickDate(add, R.id.textView_EndDate, "EndDateDialog", TODAY.minusDays(1));
        click(add, R.id.rightItem);
        assertEquals("开始时间必需少于结束时间！", alert());
        // Counts the [offwork] markers in the dump: six markers split into seven parts, and minus
        // one gives six, so no row was added.
        assertEquals(6, Admin.call("get", "table", "offwork", "teacherId", "101").split("\\[offwork\\]").length - 1);
        // The form stays open after a rejected submission.
        assertFalse(add.isFinishing());
    }

    @Test
    public void withdrawOfARequestProcessedMeanwhileIsRefused() {
        AskForLeaveListActivity leave = openList();
        clickItem((ListView) leave.findViewById(R.id.listView), 0);
        AskForLeaveContent1Activity pending = next(AskForLeaveContent1Activity.class);
        // The backend marks the request processed after the detail screen has loaded, so the app
        // only learns of it from the server's reply.
        Admin.call("set", "table", "offwork", "id", "1", "status", "1");
        click(pending, R.id.rightItem);

        assertEquals("该请假已处理，不能撤销", alert());
        // The refused withdrawal leaves status 1 in place.
        assertEquals("1", Admin.call("get", "table", "offwork", "id", "1", "field", "status"));
        assertFalse(pending.isFinishing());
    }

    @Test
    public void pagesOfTenThenNoMoreAndEmptyList() {
        // Five more processed requests, created 111 to 115 days ago, make eleven in all, one more
        // than a page.
        for (int i = 1; i <= 5; i++) {
            Admin.call("set", "table", "offwork", "id", "10" + i, "teacherId", "101", "reason", "事假" + i,
                    "startTime", TODAY.minusDays(100 + i) + " 00:00:00", "endTime", TODAY.minusDays(100 + i) + " 23:59:00",
                    "status", "1", "createTime", TODAY.minusDays(110 + i) + " 10:00:00",
                    "operatorId", "9001", "operatorName", "陈校长", "operatorRemark", "");
        }
        AskForLeaveListActivity leave = openList();
        ListView list = (ListView) leave.findViewById(R.id.listView);
        // The first page holds ten rows.
        assertEquals(10, list.getAdapter().getCount());
        TextView footer = footer(leave);
        // The footer is the pullable layout's last child; clicking it loads the next page.
        footer.performClick();
        drain();
        assertEquals(11, list.getAdapter().getCount());
        // The eleventh row is the oldest: created 115 days ago, from i = 5.
        assertEquals(TODAY.minusDays(115) + " 10:00", text(row(list, 10), R.id.textView_date));
        // After the one-row second page, the footer reads no more data.
        assertEquals("没有更多数据", footer.getText().toString());

        // All eleven requests are deleted, so the pull refresh that follows reloads from an empty
        // table.
        for (String id : new String[]{"1", "2", "3", "4", "5", "6", "101", "102", "103", "104", "105"}) {
            Admin.call("delete", "table", "offwork", "id", id);
        }
        ((PullableLayout) leave.findViewById(R.id.pullableLayout)).autoRefresh();
        drain();
        assertEquals(0, ((ListView) leave.findViewById(R.id.listView)).getAdapter().getCount());
        // With no rows, the no-data image becomes visible.
        assertEquals(View.VISIBLE, leave.findViewById(R.id.imageView_nodata).getVisibility());
    }

    @Test
    public void aTimeIsPickedAfterTheScreenTurnsWithTheDialogOpen() {
        // Built directly, without login, since only the picker dialog is under test.
        ActivityController<AskForLeaveAddActivity> screen = Robolectric.buildActivity(AskForLeaveAddActivity.class).setup();
        click(screen.get(), R.id.textView_StartTime);
        // recreate destroys and rebuilds the activity with the dialog open, as a rotation would;
        // the fragment manager restores the dialog under its tag.
        screen.recreate();
        drain();

        Dialog dialog = ((DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("StartTimeDialog")).getDialog();
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePicker);
        picker.setHour(8);
        picker.setMinute(0);
        // The restored dialog must deliver its result to the new activity instance, not to the
        // destroyed one.
        dialog.findViewById(R.id.btn_ok).performClick();
        drain();
        assertEquals("08:00", text(screen.get(), R.id.textView_StartTime));
        // OK dismisses the dialog, so its fragment is removed.
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("StartTimeDialog"));
    }

    //***************** + helpers +
    /** The "请假申请" cell of the home grid. */
    private AskForLeaveListActivity openList() {
        TabbarActivity tabs = loginToTabs();
        // Cell 6 of the home grid.
        clickItem((GridView) tabs.findViewById(R.id.gridView), 6);
        return next(AskForLeaveListActivity.class);
    }

    private void pickDate(AskForLeaveAddActivity add, int field, String tag, LocalDate day) {
        click(add, field);
        // The dialog's DatePicker takes zero-based months, so it gets LocalDate's 1 to 12 value
        // minus one before OK is pressed.
        Dialog dialog = ((DialogFragment) add.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.findViewById(R.id.btn_ok).performClick();
        drain();
    }

    private void pickTime(AskForLeaveAddActivity add, int field, String tag, int hour, int minute) {
        click(add, field);
        Dialog dialog = ((DialogFragment) add.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePicker);
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.findViewById(R.id.btn_ok).performClick();
        drain();
    }

    /**
     * getView with a null convertView inflates a fresh row, so rows can be read without laying out
     * the list.
     */
    private View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Only the stamp of this status (0 未处理 … 4 已取消) shows. */
    private void assertStamp(View view, int status) {
        for (int i = 0; i < STAMPS.length; i++) {
            // The message names the stamp index that has the wrong visibility.
            assertEquals("stamp " + i, i == status ? View.VISIBLE : View.INVISIBLE, view.findViewById(STAMPS[i]).getVisibility());
        }
    }

    private TextView footer(AskForLeaveListActivity leave) {
        ViewGroup pullable = (ViewGroup) leave.findViewById(R.id.pullableLayout);
        // This relies on the footer being the pullable layout's last child.
        return (TextView) pullable.getChildAt(pullable.getChildCount() - 1);
    }
    //***************** - helpers -
}
