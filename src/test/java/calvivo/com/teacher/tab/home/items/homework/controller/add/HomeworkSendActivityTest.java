/*
 * Drives the homework sending screens: from the homework list's right button through choosing a
 * course and students to the send screen, then back to the list. Photos come from a camera that
 * writes a file or from an album of generated images. The tests check the send screen's counters,
 * its refusal of empty text and of a photo with no data, the five-photo limit of its grid, and
 * that a large photo view closes when the activity is recreated while the gallery stays open.
 */
package calvivo.com.teacher.tab.home.items.homework.controller.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.homework.HomeworkDriver;
import calvivo.com.teacher.tab.home.items.homework.controller.segmented.HomeworkSegmentedActivity;

/**
 * Camera, album, dialog and list helpers come from HomeworkDriver.
 */
public class HomeworkSendActivityTest extends HomeworkDriver {

    @Test
    public void homeworkWithACameraPhotoGoesToTheChosenStudentsOfAClass() throws Exception {
        HomeworkSegmentedActivity screen = openHomework();
        barRight(screen);
        HomeworkCourseActivity courses = next(HomeworkCourseActivity.class);
        ListView courseList = courses.findViewById(R.id.listView);
        assertEquals("钢琴(初级)", rowText(courseList, 0, R.id.textView_title));
        // Each course row shows its student count: "2位学员" means two students.
        assertEquals("2位学员", rowText(courseList, 0, R.id.textView_count));
        assertEquals("周六合唱班", rowText(courseList, 2, R.id.textView_title));
        assertEquals("2位学员", rowText(courseList, 2, R.id.textView_count));

        clickItem(courseList, 2);
        HomeworkStudentActivity students = next(HomeworkStudentActivity.class);
        ListView studentList = students.findViewById(R.id.listView);
        assertEquals("2", text(students, R.id.textView_count));
        // Choosing one of the two students sets the selected count to 1, and that student becomes
        // the send screen's receiver.
        clickItem(studentList, 1);
        assertEquals("1", text(students, R.id.textView_selected));
        barRight(students);

        HomeworkSendActivity send = next(HomeworkSendActivity.class);
        assertEquals("林晓雨", text(send, R.id.textView_receiver));
        type(send, R.id.editText, "画一幅春天的风景。");
        // The camera writes a green JPEG to the file the app named, making one photo of five.
        takePhoto(send, Color.GREEN);
        assertEquals("1/5", text(send, R.id.textView_media_length));
        // Tapping the photo opens a preview pager with one page.
        clickItem((GridView) send.findViewById(R.id.gridView), 0);
        DialogFragment preview = (DialogFragment) send.getSupportFragmentManager().findFragmentByTag("MediaBrowserDialog");
        assertEquals(1, ((ViewPager) preview.getDialog().findViewById(R.id.viewpager)).getAdapter().getCount());
        preview.dismiss();
        barRight(send);
        // Sending asks for confirmation, after which the list screen returns with the new homework
        // at row 0.
        confirm();

        HomeworkSegmentedActivity back = next(HomeworkSegmentedActivity.class);
        ListView list = tabList(back, R.id.tab1);
        assertEquals("画一幅春天的风景。", rowText(list, 0, R.id.textView_text));
        assertEquals("发送至1位学员   林晓雨", rowText(list, 0, R.id.textView_receiver));
        // held reads the fields of the homework record found by its content.
        assertEquals("7101", held("homework", "classId", "content", "画一幅春天的风景。"));
        assertEquals("1002", held("homework", "studentIds", "content", "画一幅春天的风景。"));
        String image = held("homework", "images", "content", "画一幅春天的风景。");
        assertTrue(image, image.startsWith("https://cdn.image.homework-app.example/upload/101/"));
        // The image link's path from "/upload" onward names the photo record, and a size above
        // zero shows it was stored with content.
        assertTrue(Integer.parseInt(held("photo", "size", "fileName", image.substring(image.indexOf("/upload")))) > 0);
    }

    @Test
    public void homeworkNeedsTextOfAtMost200CharactersAndEveryPhotoLoaded() throws Exception {
        HomeworkStudentActivity students = pickCourse(openHomework(), 1);
        click(students, R.id.btn_select);
        barRight(students);
        HomeworkSendActivity send = next(HomeworkSendActivity.class);

        // Sending with no text is refused with an alert asking for the homework content.
        barRight(send);
        assertEquals("请输入作业内容！", alert());
        // 205 characters are typed, but the field keeps 200, as the counter shows.
        type(send, R.id.editText, new String(new char[205]).replace('\0', '练'));
        assertEquals("200/200", text(send, R.id.textView_length));
        // With null the camera writes nothing, so sending is refused with "照片未加载！" (photo not
        // loaded).
        takePhoto(send, null);
        barRight(send);
        assertEquals("照片未加载！", alert());
        // Teacher 101's last homework is still id 11, so neither refused send stored a record.
        assertEquals("11", held("homework", "id", "teacherId", "101"));
    }

    @Test
    public void theGridTakesFivePhotosAndRemovingOneBringsBackTheAddTile() throws Exception {
        HomeworkStudentActivity students = pickCourse(openHomework(), 1);
        click(students, R.id.btn_select);
        barRight(students);
        HomeworkSendActivity send = next(HomeworkSendActivity.class);
        // An album of six photos, with all six chosen.
        pickInGallery(send, 6, 0, 1, 2, 3, 4, 5);

        GridView grid = send.findViewById(R.id.gridView);
        assertEquals("5/5", text(send, R.id.textView_media_length));
        // The grid stops at five photos and has no add tile, so its fifth cell shows an image.
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, shown(grid, 4).findViewById(R.id.imageView).getVisibility());
        // Removing a photo first asks "确认删除？" (confirm delete).
        shown(grid, 0).findViewById(R.id.image_delete_key).performClick();
        assertEquals("确认删除？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        confirm();
        assertEquals("4/5", text(send, R.id.textView_media_length));
        // After the removal the count is 4/5, and the fifth cell becomes the add tile again.
        assertEquals(View.VISIBLE, shown(grid, 4).findViewById(R.id.textView_addicon).getVisibility());
    }

    @Test
    public void aPhotoShownLargeClosesWhenTheScreenTurnsAndOpensAgainFromTheGallery() throws Exception {
        HomeworkStudentActivity students = pickCourse(openHomework(), 1);
        click(students, R.id.btn_select);
        barRight(students);
        // An ActivityController builds the send activity from the started intent so that it can be
        // recreated, as a screen turn does.
        ActivityController<HomeworkSendActivity> send = Robolectric.buildActivity(HomeworkSendActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // Tapping an album photo opens it large in BrowserDialog.
        clickItem((GridView) openGallery(send.get(), 3).findViewById(R.id.gridView), 1);
        assertNotNull(send.get().getSupportFragmentManager().findFragmentByTag("BrowserDialog"));
        send.recreate();
        // Idling the main looper for 200 ms lets the work posted after recreation run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // After recreation the large view is gone, but the gallery dialog is restored.
        assertNull(send.get().getSupportFragmentManager().findFragmentByTag("BrowserDialog"));

        Dialog gallery = ((DialogFragment) send.get().getSupportFragmentManager().findFragmentByTag("GalleryDialog")).getDialog();
        clickItem((GridView) gallery.findViewById(R.id.gridView), 2);
        DialogFragment browser = (DialogFragment) send.get().getSupportFragmentManager().findFragmentByTag("BrowserDialog");
        // Tapping the third photo opens the browser at that photo, index 2.
        assertEquals(2, ((ViewPager) browser.getDialog().findViewById(R.id.viewpager)).getCurrentItem());
    }
}
