/*
 * Follows one receiver of a sent homework into their reply thread. It checks the order and sides
 * of the messages, and that opening the thread marks the student's reply read in the homeworkreply
 * table. It also checks that the unread badge is gone on return. A receiver with no replies gets
 * an empty thread, the no-data image and no reply bar.
 */
package calvivo.com.teacher.tab.home.items.homework.controller.record;

import static org.junit.Assert.assertEquals;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.homework.HomeworkDriver;

public class HomeworkListReplyActivityTest extends HomeworkDriver {

    @Test
    public void aStudentsThreadShowsOldestFirstAndOpeningItMarksItRead() {
        HomeworkContentActivity content = openSent(0);
        ListView receivers = content.findViewById(R.id.listView);
        // Row 4 is 陈小明, who has one unread reply.
        clickItem(receivers, 4);
        HomeworkListReplyActivity thread = next(HomeworkListReplyActivity.class);
        ListView list = thread.findViewById(R.id.listView);

        assertEquals(3, list.getAdapter().getCount());
        assertEquals("老师，我唱好了，这是乐谱。", rowText(list, 0, R.id.textView_text));
        assertEquals("第二句音准再注意。", rowText(list, 1, R.id.textView_text));
        assertEquals("改好了，请老师听听。", rowText(list, 2, R.id.textView_text));
        // the student's answers on the left, the teacher's reply (record type 0) on the right
        assertEquals(Gravity.LEFT, bubbleGravity(list, 0));
        assertEquals(Gravity.RIGHT, bubbleGravity(list, 1));
        // The reply button shows here, unlike the whole bar for a receiver without replies.
        assertEquals(View.VISIBLE, thread.findViewById(R.id.btn_reply).getVisibility());
        assertEquals("1", held("homeworkreply", "teacherRead", "id", "3"));
        // Reply 3 is now marked read by the teacher, while reply 4 keeps teacherRead 0.
        assertEquals("0", held("homeworkreply", "teacherRead", "id", "4"));

        barLeft(thread);
        finishTo(thread, content);
        // The badge row is read again after returning, so the unread state must have been
        // refreshed on the way back.
        assertEquals(View.GONE, rowView(receivers, 4).findViewById(R.id.layout_badge).getVisibility());
    }

    private int bubbleGravity(ListView list, int position) {
        // The bubble's side is the gravity of the text view's parent inside its LinearLayout; the
        // cast fails if that parent's params are of another kind.
        return ((LinearLayout.LayoutParams) ((View) rowView(list, position).findViewById(R.id.textView_text).getParent()).getLayoutParams()).gravity;
    }

    @Test
    public void aReceiverWithoutRepliesHasAnEmptyThreadAndNoReplyBar() {
        ListView receivers = openSent(0).findViewById(R.id.listView);
        // Row 5 is 林晓雨, who has no replies.
        clickItem(receivers, 5);
        HomeworkListReplyActivity thread = next(HomeworkListReplyActivity.class);

        // The thread's title is the receiver's name, shown in the custom action bar view.
        assertEquals("林晓雨", thread.getSupportActionBar().getCustomView().<android.widget.TextView>findViewById(R.id.titleItem).getText().toString());
        assertEquals(0, ((ListView) thread.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals(View.VISIBLE, thread.findViewById(R.id.imageView_nodata).getVisibility());
        // Without replies the reply bar is hidden, not merely empty.
        assertEquals(View.GONE, thread.findViewById(R.id.relativeLayout_bar).getVisibility());
    }
}
