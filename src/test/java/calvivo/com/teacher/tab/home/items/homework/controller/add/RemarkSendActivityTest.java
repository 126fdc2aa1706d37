/*
 * Sends a class remark through the remark tab: course, student, text and stars. It then checks the
 * remark list it returns to and the classcomment row stored for the remark. A second case checks
 * that the bar's right button refuses a remark without text, then one without stars, in that
 * order.
 */
package calvivo.com.teacher.tab.home.items.homework.controller.add;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.RatingBar;

import org.junit.Test;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.homework.HomeworkDriver;
import calvivo.com.teacher.tab.home.items.homework.controller.segmented.HomeworkSegmentedActivity;

public class RemarkSendActivityTest extends HomeworkDriver {

    @Test
    public void aRemarkWithFourStarsGoesToOneStudentOfACourse() {
        // Row 0 of the remark tab's course list; its first student is 陈小明.
        RemarkSendActivity remark = writeRemarkTo(0);
        assertEquals("陈小明", text(remark, R.id.textView_receiver));
        type(remark, R.id.editText, "本周练习认真，音准有进步。");
        ((RatingBar) remark.findViewById(R.id.ratingBar)).setRating(4);
        barRight(remark);
        // Nothing is sent until the confirmation is accepted.
        confirm();

        HomeworkSegmentedActivity back = next(HomeworkSegmentedActivity.class);
        ListView list = tabList(back, R.id.tab2);
        assertEquals("本周练习认真，音准有进步。", rowText(list, 0, R.id.textView_text));
        // The receiver line joins the count and the names with three spaces, so one student gives
        // 发送至1位学员 followed by 陈小明.
        assertEquals("发送至1位学员   陈小明", rowText(list, 0, R.id.textView_receiver));
        assertEquals("4", held("classcomment", "score", "content", "本周练习认真，音准有进步。"));
        // The stored row is found by its text, and it carries subjectLevelId 11 from the chosen
        // course.
        assertEquals("11", held("classcomment", "subjectLevelId", "content", "本周练习认真，音准有进步。"));
    }

    @Test
    public void aRemarkNeedsTextThenStars() {
        RemarkSendActivity remark = writeRemarkTo(0);
        barRight(remark);
        assertEquals("请输入评语内容！", alert());
        type(remark, R.id.editText, "很好。");
        barRight(remark);
        assertEquals("请评星！", alert());
        // The classcomment lookup for teacher 101 still answers id 2 after both refused attempts.
        assertEquals("2", held("classcomment", "id", "teacherId", "101"));
    }

    /** From the remark tab: the course in row position, its first student, the remark screen. */
    private RemarkSendActivity writeRemarkTo(int position) {
        HomeworkStudentActivity students = pickCourse(remarkTab(openHomework()), position);
        // Row 0 is selected because the picker refuses to go on with no student selected.
        clickItem((ListView) students.findViewById(R.id.listView), 0);
        barRight(students);
        return next(RemarkSendActivity.class);
    }
}
