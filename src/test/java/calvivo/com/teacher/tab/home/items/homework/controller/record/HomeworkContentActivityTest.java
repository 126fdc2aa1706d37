/*
 * Opens one sent homework from the homework list and checks its detail list: title, text, photo
 * grid and receivers with their unread-reply badges. The second case swaps the background executor
 * so that loads finish in reverse order of request. This makes a failing photo URL answer after a
 * good one, and the test checks that the failed cell still says 加载失败.
 */
package calvivo.com.teacher.tab.home.items.homework.controller.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.homework.HomeworkDriver;
import calvivo.com.teacher.tab.home.items.homework.controller.segmented.HomeworkSegmentedActivity;
import standin.Admin;

public class HomeworkContentActivityTest extends HomeworkDriver {

    @Test
    public void oneHomeworkShowsItsTextPhotosAndReceiversWithUnreadReplies() {
        // The first sent homework, 周六合唱班, which has two photos and two receivers.
        HomeworkContentActivity content = openSent(0);
        ListView list = content.findViewById(R.id.listView);

        assertEquals("周六合唱班", rowText(list, 0, R.id.textView_title));
        assertEquals("完成第三课的视唱练习，拍照上传乐谱。", rowText(list, 1, R.id.textView_text));
        // Row 2 of the detail list holds the photo grid; receivers start at row 4.
        GridView photos = shown(list, 2).findViewById(R.id.gridView);
        assertEquals(2, photos.getChildCount());
        for (int i = 0; i < 2; i++) {
            ImageView photo = photos.getChildAt(i).findViewById(R.id.imageView);
            assertEquals(View.VISIBLE, photo.getVisibility());
            // A drawable on each cell shows the photo was actually loaded, not just laid out as a
            // visible frame.
            assertNotNull(photo.getDrawable());
        }
        assertEquals("陈小明", rowText(list, 4, R.id.textView_name));
        // 陈小明 has one unread reply, so the badge shows 1.
        assertEquals("1", rowText(list, 4, R.id.textView_badge));
        assertEquals("林晓雨", rowText(list, 5, R.id.textView_name));
        // 林晓雨 has none, so the whole badge layout is gone rather than showing 0.
        assertEquals(View.GONE, rowView(list, 5).findViewById(R.id.layout_badge).getVisibility());
    }

    @Test
    public void aPhotoTheCdnDoesNotHaveShowsLoadFailedEvenWhenItFailsLast() {
        // Homework 11 is the first sent one. Its images become one URL the CDN lacks, followed by
        // one it serves.
        Admin.call("set", "table", "homework", "id", "11", "images",
                "https://cdn.image.homework-app.example/upload/101/lost.jpg,https://cdn.image.homework-app.example/upload/101/photo1.png");
        HomeworkSegmentedActivity screen = openHomework();
        // The executor is swapped after the list has loaded and before the tap, so only the detail
        // screen's requests go through it.
        mBackground = new LastAskedFirst();
        ShadowPausedAsyncTask.overrideExecutor(mBackground);
        clickItem(tabList(screen, R.id.tab1), 0);
        ViewGroup photos = shown((ListView) next(HomeworkContentActivity.class).findViewById(R.id.listView), 2).findViewById(R.id.gridView);

        // lost.jpg is asked for before photo1.png, so under last-asked-first its failure arrives
        // after the other photo has loaded. The first cell must still show 加载失败.
        assertEquals("加载失败", ((TextView) photos.getChildAt(0).findViewById(R.id.textView_loading)).getText().toString());
        assertEquals(View.VISIBLE, photos.getChildAt(1).findViewById(R.id.imageView).getVisibility());
    }

    /** A slow network: one answer per frame, to the request asked last first (the photos after the reply list). */
    private static final class LastAskedFirst extends PausedExecutorService {
        /**
         * Used as a stack: push and pop both work at the head.
         */
        private final Deque<Runnable> mTasks = new ArrayDeque<>();

        @Override
        public void execute(Runnable task) {
            mTasks.push(task);
        }

        @Override
        public int runAll() {
            // Returning 0 tells the caller nothing is left to run.
            if (mTasks.isEmpty()) return 0;
            // Only the newest task runs per call, and older ones wait for later calls. A task
            // queued while one runs goes ahead of them.
            mTasks.pop().run();
            return 1;
        }
    }
}
