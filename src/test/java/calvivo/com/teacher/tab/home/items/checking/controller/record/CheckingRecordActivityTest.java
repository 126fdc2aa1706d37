/*
 * Drives the teacher's attendance record screens end to end under Robolectric. Each test logs in,
 * walks from the home grid through the map screen to the record list, and reads rows as their
 * adapters build them. The list is checked for order, times and colours, and each day's detail
 * screen for lateness and missing clock-outs. Records set or deleted with Admin.call are loaded
 * when a screen opens or refreshes, so each test changes the data before opening or refreshing.
 */
package calvivo.com.teacher.tab.home.items.checking.controller.record;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.DayOfWeek;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import calvivo.com.teacher.AppDriver;
import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.TabbarActivity;
import calvivo.com.teacher.tab.home.items.checking.controller.map.CheckingActivity;
import code.common.view.pullableview.PullableLayout;
import standin.Admin;

public class CheckingRecordActivityTest extends AppDriver {

    /**
     * Expected text colour of a time that misses the working hours, as the ARGB int that
     * getCurrentTextColor returns.
     */
    static final int RED = 0xFFFF4366;
    /**
     * Expected text colour of a time within the working hours.
     */
    static final int GREY = 0xFF333333;
    /** Last week's Monday: data-checking.txt has teacher 101's days Monday to Friday of that week. */
    static final LocalDate MONDAY = LocalDate.now().with(DayOfWeek.MONDAY).minusDays(7);

    @Test
    public void historyOfTheLastYearNewestFirst() {
        CheckingRecordActivity record = openRecord();
        ListView list = (ListView) record.findViewById(R.id.listView);

        // Only last week's five days exist, so the list has five rows.
        assertEquals(5, list.getAdapter().getCount());
        // Newest first puts Friday, MONDAY plus 4 days, at row 0.
        View friday = row(list, 0);
        assertEquals(MONDAY.plusDays(4).toString(), text(friday, R.id.textView_date));
        assertEquals("07:59", text(friday, R.id.textView_startWork));
        assertEquals("17:31", text(friday, R.id.textView_endWork));
        // 07:59 is before the 08:00 start and 17:31 is after the 17:30 end that the detail screen
        // shows, so both times stay GREY.
        assertEquals(GREY, color(friday, R.id.textView_startWork));
        assertEquals(GREY, color(friday, R.id.textView_endWork));

        View monday = row(list, 4);
        assertEquals(MONDAY.toString(), text(monday, R.id.textView_date));
        assertEquals("08:25", text(monday, R.id.textView_startWork));
        // Monday's 08:25 start is late, and its end is RED too because the detail test shows it
        // left at 17:10.
        assertEquals(RED, color(monday, R.id.textView_startWork));
        assertEquals(RED, color(monday, R.id.textView_endWork));
        // Row 2 is Wednesday, which has no clock-out.
        assertEquals("--", text(row(list, 2), R.id.textView_endWork));
        assertEquals(View.INVISIBLE, record.findViewById(R.id.imageView_nodata).getVisibility());
    }

    @Test
    public void oneDayShowsLatenessAndLeavingEarly() {
        CheckingRecordActivity record = openRecord();
        clickItem((ListView) record.findViewById(R.id.listView), 4);
        CheckingContentActivity content = next(CheckingContentActivity.class);
        ListView list = (ListView) content.findViewById(R.id.listView);

        View start = row(list, 0);
        assertEquals(MONDAY.toString(), text(start, R.id.textView_date));
        // Each detail row pairs the required time with the check time: 08:25 against 08:00 gives
        // "25分钟" (25 minutes).
        assertEquals("08:00", text(start, R.id.textView_workTime));
        assertEquals("08:25", text(start, R.id.textView_checkTime));
        assertEquals("手机", text(start, R.id.textView_checkType));
        assertEquals("王芳", text(start, R.id.textView_person));
        assertEquals("25分钟", text(start, R.id.textView_lateTime));
        // Row 1 is the clock-out: leaving at 17:10 against 17:30 gives 20 minutes, shown in the
        // same lateTime field and coloured RED.
        View end = row(list, 1);
        assertEquals("17:30", text(end, R.id.textView_workTime));
        assertEquals("17:10", text(end, R.id.textView_checkTime));
        assertEquals("20分钟", text(end, R.id.textView_lateTime));
        assertEquals(RED, color(end, R.id.textView_checkTime));
    }

    @Test
    public void dayWithoutClockOutAndByWebShowsDashes() {
        CheckingRecordActivity record = openRecord();
        ListView list = (ListView) record.findViewById(R.id.listView);
        // Wednesday: clocked in at 08:05, five minutes after 08:00, and never clocked out.
        clickItem(list, 2);
        ListView wednesday = (ListView) next(CheckingContentActivity.class).findViewById(R.id.listView);
        assertEquals("08:05", text(row(wednesday, 0), R.id.textView_checkTime));
        assertEquals("5分钟", text(row(wednesday, 0), R.id.textView_lateTime));
        View end = row(wednesday, 1);
        // With no clock-out, every field of the end row shows "--".
        assertEquals("--", text(end, R.id.textView_checkTime));
        assertEquals("--", text(end, R.id.textView_checkType));
        assertEquals("--", text(end, R.id.textView_person));
        assertEquals("--", text(end, R.id.textView_lateTime));

        clickItem(list, 3);
        View tuesday = row((ListView) next(CheckingContentActivity.class).findViewById(R.id.listView), 0);
        // Tuesday's check-in was made on the web ("网页") by an administrator ("管理员"), and its
        // lateness shows "--" rather than a minute count.
        assertEquals("网页", text(tuesday, R.id.textView_checkType));
        assertEquals("管理员", text(tuesday, R.id.textView_person));
        assertEquals("--", text(tuesday, R.id.textView_lateTime));
    }

    @Test
    public void pagesOfTenThenNoMoreAndEmptyHistory() {
        // Eight older days for teacher 101, from MONDAY minus 8 to MONDAY minus 15, starting 07:51
        // to 07:58; with last week's five days this makes 13 records.
        for (int i = 1; i <= 8; i++) {
            Admin.call("set", "table", "teacherclockinlog", "id", "10" + i, "teacherId", "101", "day", MONDAY.minusDays(7 + i).toString(),
                    "realWorkStartTime", "07:5" + i + ":00", "realWorkEndTime", "17:40:00",
                    "startOperatorType", "1", "startOperatorName", "王芳", "endOperatorType", "1", "endOperatorName", "王芳");
        }
        CheckingRecordActivity record = openRecord();
        ListView list = (ListView) record.findViewById(R.id.listView);
        // The first page holds ten of the 13.
        assertEquals(10, list.getAdapter().getCount());
        TextView footer = footer(record);
        assertEquals("点击加载更多", footer.getText().toString());

        // Tapping the footer loads the remaining 3 rows, giving 13.
        footer.performClick();
        drain();
        assertEquals(13, list.getAdapter().getCount());
        // The last row is the oldest day, i = 8, which is MONDAY minus 15 days.
        assertEquals(MONDAY.minusDays(15).toString(), text(row(list, 12), R.id.textView_date));
        assertEquals("没有更多数据", footer.getText().toString());

        // Deletes ids 1 to 5 and the eight ids added above, so the refresh below reloads an empty
        // history.
        for (String id : new String[]{"1", "2", "3", "4", "5", "101", "102", "103", "104", "105", "106", "107", "108"}) {
            Admin.call("delete", "table", "teacherclockinlog", "id", id);
        }
        ((PullableLayout) record.findViewById(R.id.pullableLayout)).autoRefresh();
        drain();
        // An empty result empties the list, shows the no-data image and leaves the footer at
        // "没有更多数据" (no more data).
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, record.findViewById(R.id.imageView_nodata).getVisibility());
        assertEquals("没有更多数据", footer.getText().toString());
    }

    @Test
    public void aDayThatIsNoDateIsListedWithNoWorkTimeToMeet() {
        // The date uses slashes in year/12/31 form, not the dashes of the other days.
        String day = (LocalDate.now().getYear() - 1) + "/12/31";
        Admin.call("set", "table", "teacherclockinlog", "id", "109", "teacherId", "101", "day", day,
                "realWorkStartTime", "07:50:00", "realWorkEndTime", "17:40:00");
        ListView list = (ListView) openRecord().findViewById(R.id.listView);
        // It is listed after last week's five days, at row 5, with the date text as stored.
        View row = row(list, 5);
        assertEquals(day, text(row, R.id.textView_date));
        // Although 07:50 and 17:40 lie inside 08:00 to 17:30, both times are RED.
        assertEquals(RED, color(row, R.id.textView_startWork));
        assertEquals(RED, color(row, R.id.textView_endWork));
    }

    //***************** + helpers +
    /** "教师考勤" cell (location permissions granted), then the record button once the school is known. */
    private CheckingRecordActivity openRecord() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        TabbarActivity tabs = loginToTabs();
        // Cell 4 of the home grid opens the attendance map screen.
        clickItem((GridView) tabs.findViewById(R.id.gridView), 4);
        CheckingActivity checking = next(CheckingActivity.class);
        click(checking, R.id.rightItem);
        return next(CheckingRecordActivity.class);
    }

    private View row(ListView list, int position) {
        // With a null convertView the adapter builds a fresh row for any position, whether or not
        // it is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int color(View row, int id) {
        return ((TextView) row.findViewById(id)).getCurrentTextColor();
    }

    private TextView footer(CheckingRecordActivity record) {
        ViewGroup pullable = (ViewGroup) record.findViewById(R.id.pullableLayout);
        // The footer is taken to be the pullable layout's last child, so a child added after it
        // would break this lookup.
        return (TextView) pullable.getChildAt(pullable.getChildCount() - 1);
    }
    //***************** - helpers -
}
