package calvivo.com.teacher.tab.home.items.homework.controller.reply;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.homework.HomeworkDriver;
import calvivo.com.teacher.tab.home.items.homework.controller.record.HomeworkListReplyActivity;

public class HomeworkReplyActivityTest extends HomeworkDriver {

    @Test
    public void theTeachersReplyJoinsTheStudentsThread() {
        clickItem((ListView) openSent(0).findViewById(R.id.listView), 5);
        HomeworkListReplyActivity thread = next(HomeworkListReplyActivity.class);
        click(thread, R.id.btn_reply);
        HomeworkReplyActivity reply = next(HomeworkReplyActivity.class);

        type(reply, R.id.editText, "颜色很漂亮，继续加油！");
        assertEquals("11/200", text(reply, R.id.textView_length));
        barRight(reply);
        confirm();
        finishTo(reply, thread);

        ListView list = thread.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("这是我的作业。", rowText(list, 0, R.id.textView_text));
        assertEquals("颜色很漂亮，继续加油！", rowText(list, 1, R.id.textView_text));
        assertEquals("颜色很漂亮，继续加油！", held("homeworkreply", "content", "homeworkId", "11", "studentId", "1003"));
        assertEquals("0", held("homeworkreply", "type", "homeworkId", "11", "studentId", "1003"));
    }
}
