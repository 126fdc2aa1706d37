package calvivo.com.teacher.tab.home.items.homework.controller.reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.homework.HomeworkDriver;
import calvivo.com.teacher.tab.home.items.homework.controller.record.HomeworkListReplyActivity;

public class HomeworkReplyActivityTest extends HomeworkDriver {

    @Test
    public void theTeachersReplyJoinsTheStudentsThread() {
        clickItem((ListView) openSent(0).findViewById(R.id.listView), 4);
        HomeworkListReplyActivity thread = next(HomeworkListReplyActivity.class);
        click(thread, R.id.btn_reply);
        HomeworkReplyActivity reply = next(HomeworkReplyActivity.class);

        type(reply, R.id.editText, "音准好多了，继续加油！");
        assertEquals("11/200", text(reply, R.id.textView_length));
        barRight(reply);
        confirm();
        finishTo(reply, thread);

        ListView list = thread.findViewById(R.id.listView);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("改好了，请老师听听。", rowText(list, 2, R.id.textView_text));
        assertEquals("音准好多了，继续加油！", rowText(list, 3, R.id.textView_text));
        assertEquals("音准好多了，继续加油！", held("homeworkreply", "content", "homeworkId", "11", "studentId", "1001"));
        assertEquals("0", held("homeworkreply", "type", "homeworkId", "11", "studentId", "1001"));
    }

    @Test
    public void twoPhotosPickedInTheGalleryAreUploadedAndShownInTheThread() throws Exception {
        clickItem((ListView) openSent(1).findViewById(R.id.listView), 4);
        HomeworkListReplyActivity thread = next(HomeworkListReplyActivity.class);
        click(thread, R.id.btn_reply);
        HomeworkReplyActivity reply = next(HomeworkReplyActivity.class);
        phoneAlbumHolds(Color.RED, Color.BLUE, Color.YELLOW);

        GridView tiles = reply.findViewById(R.id.gridView);
        clickItem(tiles, 0);
        ((DialogFragment) reply.getSupportFragmentManager().findFragmentByTag("MediaPopupDialog")).getDialog().findViewById(R.id.button_album).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Dialog gallery = ((DialogFragment) reply.getSupportFragmentManager().findFragmentByTag("GalleryDialog")).getDialog();
        GridView album = gallery.findViewById(R.id.gridView);
        assertEquals(3, album.getAdapter().getCount());
        shown(album, 2).findViewById(R.id.frameLayout).performClick();
        shown(album, 0).findViewById(R.id.frameLayout).performClick();
        gallery.findViewById(R.id.imagebutton_submit).performClick();
        drain();
        assertEquals("2/5", text(reply, R.id.textView_media_length));
        assertEquals(3, tiles.getAdapter().getCount());

        type(reply, R.id.editText, "请看批注。");
        barRight(reply);
        confirm();
        finishTo(reply, thread);

        String images = held("homeworkreply", "images", "content", "请看批注。");
        assertEquals(2, images.split(",").length);
        ListView list = thread.findViewById(R.id.listView);
        GridView photos = shown(list, 1).findViewById(R.id.gridView);
        assertEquals(2, photos.getChildCount());
        assertNotNull(((ImageView) photos.getChildAt(1).findViewById(R.id.imageView)).getDrawable());
    }

    /** The phone's album (MediaStore) holds one photo per colour, each with its thumbnail. */
    private void phoneAlbumHolds(int... colors) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MatrixCursor media = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        MatrixCursor thumbnails = new MatrixCursor(new String[]{MediaStore.Images.Thumbnails._ID,
                MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA});
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        for (int i = 0; i < colors.length; i++) {
            File file = new File(dir, "IMG_" + i + ".jpg");
            Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
            photo.eraseColor(colors[i]);
            try (OutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            media.addRow(new Object[]{String.valueOf(i + 1), file.getPath()});
            thumbnails.addRow(new Object[]{String.valueOf(i + 11), String.valueOf(i + 1), file.getPath()});
        }
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY).mCursors = new Cursor[]{media, thumbnails};
    }

    /** The phone's media store, as far as the gallery reads it: images and their thumbnails. */
    public static class Album extends ContentProvider {
        Cursor[] mCursors;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return mCursors[uri.equals(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI) ? 1 : 0];
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
