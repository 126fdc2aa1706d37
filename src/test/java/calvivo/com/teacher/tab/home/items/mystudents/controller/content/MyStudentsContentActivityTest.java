/*
 * Opens one student from the my-students list and checks the detail list and its message and call
 * buttons. Course record 7004 is set to stopped through Admin before the screen opens, so its row
 * carries the stopped mark. The message button asks for confirmation and then starts an
 * ACTION_VIEW intent with an sms: URI. The call button, once CALL_PHONE is granted, shows the
 * number in its dialog and starts ACTION_CALL with a tel: URI.
 */
package calvivo.com.teacher.tab.home.items.mystudents.controller.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.myclasses.MyClassesDriver;
import calvivo.com.teacher.tab.home.items.mystudents.controller.segmented.MyStudentsFragment;
import calvivo.com.teacher.tab.home.items.mystudents.controller.segmented.MyStudentsSegmentedActivity;
import standin.Admin;

public class MyStudentsContentActivityTest extends MyClassesDriver {

    @Test
    public void aStudentsCoursesAndPhoneToTextOrCall() {
        // Must run before the screen is opened, since row 4 reads the stopped state when the list
        // is built.
        Admin.call("set", "table", "studentcourse", "id", "7004", "isStop", "1");
        MyStudentsSegmentedActivity students = openCell(MY_STUDENTS, MyStudentsSegmentedActivity.class);
        MyStudentsFragment f = fragment(students, R.id.tab1);
        clickItem((ListView) f.getView().findViewById(R.id.listView), 1);
        MyStudentsContentActivity screen = next(MyStudentsContentActivity.class);
        ListView list = screen.findViewById(R.id.listView);
        // Seven rows: the name, the course rows, the phone row and, last, the row with the
        // buttons.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("陈小明|", row(list, 1));
        assertEquals("钢琴(初级)|12节|", row(list, 3));
        assertEquals("周六合唱班|20节(停课)|", row(list, 4));
        assertEquals("联系电话|13900000001|", row(list, 5));

        // Row 6 is built through the adapter so its message and call buttons can be clicked
        // directly.
        View buttons = list.getAdapter().getView(6, null, list);
        buttons.findViewById(R.id.imageButton_message).performClick();
        // The dialog is kept before alert() reads it, so that its positive button can be pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发送信息？", alert());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drain();
        // The intent is taken from the application's queue of started activities, which records
        // what the positive button launched.
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:13900000001", sms.getData().toString());

        // The permission is granted before the tap, because the test expects the number dialog and
        // then an ACTION_CALL intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        buttons.findViewById(R.id.imageButton_call).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("13900000001", alert());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drain();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getData().toString());
    }
}
