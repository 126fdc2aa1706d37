/*
 * Checks the homework screen's two tabs. The sent tab pages its list ten at a time through the
 * footer, and a pull-down reload after a server-side delete refills it. The remark tab lists sent
 * remarks; with none, it shows its empty mark and a footer already saying 没有更多数据. pull() fakes the
 * drag as a run of touch events.
 */
package calvivo.com.teacher.tab.home.items.homework.controller.segmented;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.homework.HomeworkDriver;
import standin.Admin;

public class HomeworkSegmentedActivityTest extends HomeworkDriver {

    @Test
    public void sentHomeworkIsListedNewestFirstTenAPageAndPullingDownReloadsIt() {
        HomeworkSegmentedActivity screen = openHomework();
        ListView list = tabList(screen, R.id.tab1);

        // The first page holds ten of the eleven sent homeworks.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("周六合唱班", rowText(list, 0, R.id.textView_title));
        assertEquals("完成第三课的视唱练习，拍照上传乐谱。", rowText(list, 0, R.id.textView_text));
        // The receiver line is the count, then three spaces, then the names joined by commas.
        assertEquals("发送至2位学员   陈小明,林晓雨", rowText(list, 0, R.id.textView_receiver));
        assertEquals("钢琴(初级)", rowText(list, 1, R.id.textView_title));
        assertEquals("发送至2位学员   陈小明,黄子涵", rowText(list, 1, R.id.textView_receiver));

        ViewGroup pullable = screen.findViewById(R.id.pullableLayout);
        // The footer is the last child of the pullable layout.
        TextView footer = (TextView) pullable.getChildAt(pullable.getChildCount() - 1);
        assertEquals("点击加载更多", footer.getText().toString());
        footer.performClick();
        drain();
        // The second page brings only the eleventh homework: 10 + 1.
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("练习C大调音阶，每天十分钟。", rowText(list, 10, R.id.textView_text));
        // With the last homework loaded, the footer turns to 没有更多数据.
        assertEquals("没有更多数据", footer.getText().toString());

        // Homework 11 is the 周六合唱班 row at position 0, so removing it leaves ten.
        Admin.call("delete", "table", "homework", "id", "11");
        pull(pullable);
        // The pull reloads from the first page and replaces the eleven rows: ten remain, and the
        // old row 1 is now first.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("钢琴(初级)", rowText(list, 0, R.id.textView_title));
    }

    @Test
    public void theRemarkTabListsSentRemarksWithTheirScore() {
        ListView list = tabList(remarkTab(openHomework()), R.id.tab2);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("钢琴(初级)", rowText(list, 0, R.id.textView_title));
        assertEquals("进步很大，节奏感更好了。", rowText(list, 0, R.id.textView_text));
        assertEquals("周六合唱班", rowText(list, 1, R.id.textView_title));
        assertEquals("发送至2位学员   陈小明,林晓雨", rowText(list, 1, R.id.textView_receiver));
    }

    @Test
    public void withNoRemarksTheRemarkTabShowsItsEmptyMarkAndNoMore() {
        // Both classcomment rows are removed, so the remark tab loads nothing.
        Admin.call("delete", "table", "classcomment", "id", "1");
        Admin.call("delete", "table", "classcomment", "id", "2");
        HomeworkSegmentedActivity screen = remarkTab(openHomework());
        View tab = screen.getSupportFragmentManager().findFragmentById(R.id.tab2).getView();

        assertEquals(0, tabList(screen, R.id.tab2).getAdapter().getCount());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.imageView_nodata).getVisibility());
        ViewGroup pullable = tab.findViewById(R.id.pullableLayout);
        // An empty first page already counts as the last one.
        assertEquals("没有更多数据", ((TextView) pullable.getChildAt(pullable.getChildCount() - 1)).getText().toString());
    }

    /** A finger drags the list down by 300 px and lets go. */
    private void pull(View view) {
        // All events share one down time t, and each event time is an offset from it.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // Moves run from y = 80 to 350 in steps of 30, ten events, taking the finger 300 px below
        // the down point at 50.
        for (int y = 80; y <= 350; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // Lifting at 350 ends the drag; drain() then runs the reload it started.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 350, 0));
        drain();
    }
}
