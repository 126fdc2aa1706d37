package calvivo.com.teacher.tab.home.items.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.app.Dialog;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import calvivo.com.teacher.AppDriver;
import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.TabbarActivity;
import calvivo.com.teacher.tab.home.items.homework.controller.add.HomeworkCourseActivity;
import calvivo.com.teacher.tab.home.items.homework.controller.add.HomeworkStudentActivity;
import calvivo.com.teacher.tab.home.items.homework.controller.record.HomeworkContentActivity;
import calvivo.com.teacher.tab.home.items.homework.controller.segmented.HomeworkListFragment;
import calvivo.com.teacher.tab.home.items.homework.controller.segmented.HomeworkSegmentedActivity;
import standin.Admin;

/**
 * The homework area's way through the app: the home grid's "课后互动" cell, the rows of its lists,
 * the confirm dialogs, and the host's part of the camera.
 * Real image decoding (NATIVE graphics): the screens show photos with ImageView.setImageURI.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class HomeworkDriver extends AppDriver {

    protected static final int CELL_HOMEWORK = 2;

    /** A test is a fresh start of the app: FileProvider's static cache of roots (folders of the last test) goes. */
    @Before
    public void freshFileProvider() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Logs in and taps the home grid's Homework cell. */
    protected HomeworkSegmentedActivity openHomework() {
        TabbarActivity tabs = loginToTabs();
        clickItem((GridView) tabs.findViewById(R.id.gridView), CELL_HOMEWORK);
        return next(HomeworkSegmentedActivity.class);
    }

    /** Taps the "评语" tab. */
    protected HomeworkSegmentedActivity remarkTab(HomeworkSegmentedActivity screen) {
        ((TabHost) screen.findViewById(R.id.tabhost)).setCurrentTab(1);
        drain();
        return screen;
    }

    /** The list of the tab R.id.tab1 (homework) or R.id.tab2 (remarks). */
    protected ListView tabList(HomeworkSegmentedActivity screen, int tab) {
        HomeworkListFragment fragment = (HomeworkListFragment) screen.getSupportFragmentManager().findFragmentById(tab);
        return fragment.getView().findViewById(R.id.listView);
    }

    /** The text of view id in row position of a list or grid, as the adapter draws it. */
    protected String rowText(AdapterView<?> list, int position, int id) {
        return ((TextView) rowView(list, position).findViewById(id)).getText().toString();
    }

    protected View rowView(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the right button of the screen's title bar. */
    protected void barRight(AppCompatActivity screen) {
        screen.getSupportActionBar().getCustomView().findViewById(R.id.rightItem).performClick();
        drain();
    }

    protected void barLeft(AppCompatActivity screen) {
        screen.getSupportActionBar().getCustomView().findViewById(R.id.leftItem).performClick();
        drain();
    }

    /** As Android does when child has finished: its result goes to parent, which had asked for it. */
    protected void finishTo(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(new Intent(parent, child.getClass()), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        drain();
    }

    /** Opens the homework in row position of the homework tab. */
    protected HomeworkContentActivity openSent(int position) {
        clickItem(tabList(openHomework(), R.id.tab1), position);
        return next(HomeworkContentActivity.class);
    }

    /** The view that the list shows on screen for this position. */
    protected View shown(AdapterView<?> list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** From the list screen's right button: the course screen, the course in row position, the student screen. */
    protected HomeworkStudentActivity pickCourse(HomeworkSegmentedActivity screen, int position) {
        barRight(screen);
        HomeworkCourseActivity courses = next(HomeworkCourseActivity.class);
        clickItem((ListView) courses.findViewById(R.id.listView), position);
        return next(HomeworkStudentActivity.class);
    }

    /** Taps the latest AlertDialog's positive button ("确认"). */
    protected void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drain();
    }

    /** A field of the last record of table whose fields match, as the stand-in holds it. */
    protected String held(String table, String field, String... keyValues) {
        String[] args = new String[keyValues.length + 4];
        args[0] = "table";
        args[1] = table;
        System.arraycopy(keyValues, 0, args, 2, keyValues.length);
        args[args.length - 2] = "field";
        args[args.length - 1] = field;
        return Admin.call("get", args);
    }

    /** Taps the grid's add tile, picks the camera, and as the camera writes a photo (null: nothing) to the file the app named. */
    protected void takePhoto(FragmentActivity screen, Integer color) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        GridView grid = screen.findViewById(R.id.gridView);
        clickItem(grid, grid.getAdapter().getCount() - 1);
        DialogFragment popup = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("MediaPopupDialog");
        assertNotNull("no photo source dialog", popup);
        popup.getDialog().findViewById(R.id.button_camera).performClick();
        drain();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull("no EXTRA_OUTPUT", output);
        if (color != null) {
            Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            photo.eraseColor(color);
            try (OutputStream out = screen.getContentResolver().openOutputStream(output)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        drain();
    }

    /** The add tile, "album", and in the gallery the photos at positions of an album of size photos; then OK. */
    protected void pickInGallery(FragmentActivity screen, int size, int... positions) throws Exception {
        Dialog gallery = openGallery(screen, size);
        GridView album = gallery.findViewById(R.id.gridView);
        assertEquals(size, album.getAdapter().getCount());
        for (int position : positions) shown(album, position).findViewById(R.id.frameLayout).performClick();
        gallery.findViewById(R.id.imagebutton_submit).performClick();
        drain();
    }

    /** The add tile and "album", with an album of size photos: the gallery. */
    protected Dialog openGallery(FragmentActivity screen, int size) throws Exception {
        phoneAlbumHolds(size);
        GridView tiles = screen.findViewById(R.id.gridView);
        clickItem(tiles, tiles.getAdapter().getCount() - 1);
        ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("MediaPopupDialog")).getDialog().findViewById(R.id.button_album).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("GalleryDialog")).getDialog();
    }

    /** The phone's album (MediaStore) holds size photos of different colours, each with its thumbnail. */
    private void phoneAlbumHolds(int size) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MatrixCursor media = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        MatrixCursor thumbnails = new MatrixCursor(new String[]{MediaStore.Images.Thumbnails._ID,
                MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA});
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        for (int i = 0; i < size; i++) {
            File file = new File(dir, "IMG_" + i + ".jpg");
            Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.HSVToColor(new float[]{i * 50, 1, 1}));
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
