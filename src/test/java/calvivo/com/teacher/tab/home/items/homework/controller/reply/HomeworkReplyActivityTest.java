/*
 * Writes a teacher's reply into a student's homework thread, once with text only and once with two
 * gallery photos. It checks the counters on the reply screen, the thread it returns to and the
 * homeworkreply row stored.
 */
package calvivo.com.teacher.tab.home.items.homework.controller.reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.homework.HomeworkDriver;
import calvivo.com.teacher.tab.home.items.homework.controller.record.HomeworkListReplyActivity;

public class HomeworkReplyActivityTest extends HomeworkDriver {

    @Test
    public void theTeachersReplyJoinsTheStudentsThread() {
        // Row 4 of the first sent homework is 陈小明, whose thread already has three messages.
        clickItem((ListView) openSent(0).findViewById(R.id.listView), 4);
        HomeworkListReplyActivity thread = next(HomeworkListReplyActivity.class);
        click(thread, R.id.btn_reply);
        HomeworkReplyActivity reply = next(HomeworkReplyActivity.class);

        type(reply, R.id.editText, "音准好多了，继续加油！");
        // The counter shows characters typed against 200: 音准好多了 is 5, the comma 1, 继续加油 4 and the
        // exclamation mark 1, so 11.
        assertEquals("11/200", text(reply, R.id.textView_length));
        barRight(reply);
        confirm();
        // After the return, the thread's list is read again and must already hold the new reply.
        finishTo(reply, thread);

        ListView list = thread.findViewById(R.id.listView);
        // Three earlier messages plus the new one, which comes last, after 改好了.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("改好了，请老师听听。", rowText(list, 2, R.id.textView_text));
        assertEquals("音准好多了，继续加油！", rowText(list, 3, R.id.textView_text));
        assertEquals("音准好多了，继续加油！", held("homeworkreply", "content", "homeworkId", "11", "studentId", "1001"));
        // Type 0 marks the teacher's own reply.
        assertEquals("0", held("homeworkreply", "type", "homeworkId", "11", "studentId", "1001"));
    }

    @Test
    public void twoPhotosPickedInTheGalleryAreUploadedAndShownInTheThread() throws Exception {
        // Row 4 of the second sent homework.
        clickItem((ListView) openSent(1).findViewById(R.id.listView), 4);
        HomeworkListReplyActivity thread = next(HomeworkListReplyActivity.class);
        click(thread, R.id.btn_reply);
        HomeworkReplyActivity reply = next(HomeworkReplyActivity.class);
        pickInGallery(reply, 3, 2, 0);
        // Two photos are chosen, shown against the five the counter allows.
        assertEquals("2/5", text(reply, R.id.textView_media_length));
        // The grid has one cell more than the two photos.
        assertEquals(3, ((GridView) reply.findViewById(R.id.gridView)).getAdapter().getCount());

        type(reply, R.id.editText, "请看批注。");
        barRight(reply);
        confirm();
        finishTo(reply, thread);

        String images = held("homeworkreply", "images", "content", "请看批注。");
        // The stored images field is comma-separated, with one entry per uploaded photo.
        assertEquals(2, images.split(",").length);
        ListView list = thread.findViewById(R.id.listView);
        // The new reply is row 1 of this thread.
        GridView photos = shown(list, 1).findViewById(R.id.gridView);
        assertEquals(2, photos.getChildCount());
        assertNotNull(((ImageView) photos.getChildAt(1).findViewById(R.id.imageView)).getDrawable());
    }
}
