/*
 * Taps the second photo of a sent homework and checks the full-size browser dialog. The dialog
 * pages over both photos and opens on the tapped one. A long press followed by the first menu item
 * saves the page to the media store, and the return button closes the dialog.
 */
package calvivo.com.teacher.tab.home.items.homework.controller.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.homework.HomeworkDriver;

public class MediaBrowserDialogTest extends HomeworkDriver {

    @Test
    public void aTappedPhotoOpensFullSizeAndALongPressSavesItToTheAlbum() {
        // Saving writes to external storage, so the permission is granted before anything opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeworkContentActivity content = openSent(0);
        // Grid position 1 is the second of the two photos in row 2 of the detail list.
        clickItem((GridView) shown((ListView) content.findViewById(R.id.listView), 2).findViewById(R.id.gridView), 1);

        // The browser is found by its fragment tag, which must stay MediaBrowserDialog.
        DialogFragment browser = (DialogFragment) content.getSupportFragmentManager().findFragmentByTag("MediaBrowserDialog");
        ViewPager pager = browser.getDialog().findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager opens on the tapped index, 1, not on the first photo.
        assertEquals(1, pager.getCurrentItem());
        // Pages are tagged with their position.
        ImageView page = pager.findViewWithTag(1);
        assertNotNull(page.getDrawable());

        page.performLongClick();
        // Item 0 of the long-press menu is the save entry.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        drain();
        // drain() lets the save finish, so its toast is the latest one.
        assertEquals("保存成功", toast());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(content.getContentResolver()).getInsertStatements().get(0).getUri());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The media scanner broadcast is the last one sent, after the insert.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(broadcasts.size() - 1).getAction());

        browser.getDialog().findViewById(R.id.imageViewReturn).performClick();
        drain();
        // The return button removes the fragment, not just its dialog.
        assertNull(content.getSupportFragmentManager().findFragmentByTag("MediaBrowserDialog"));
    }
}
