/*
 * Shows the cached image files of a list of media items in a full-screen swipeable pager, starting
 * at a chosen item. Long-pressing a page offers to save that image to the device gallery. setList
 * must run before the dialog is created: it filters the items down to file URIs and builds the
 * adapter that onCreateDialog attaches. If write-storage permission is missing on Android 6.0 or
 * later, the image's URI is parked in the adapter, and onRequestPermissionsResult saves it once
 * permission is granted.
 */
package calvivo.com.teacher.tab.home.items.homework.controller.record;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.homework.model.record.MediaData;

public class MediaBrowserDialog extends DialogFragment {

    private ViewPager mViewPager;
    private MyPagerAdapter mMyPagerAdapter;
    /**
     * Page index within the filtered URI list, not within the caller's list. setList sets it and
     * onCreateDialog applies it.
     */
    private int mCustomPage = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(getActivity(), R.style.HomeworkBrowserDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // remove dialog title
        dialog.setContentView(R.layout.homework_media_browser_dialog);
        dialog.setCanceledOnTouchOutside(true);

        // remove dialog space
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Bottom gravity with MATCH_PARENT width and height stretches the dialog window over the
        // whole screen, removing the default dialog margins.
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        mViewPager = dialog.findViewById(R.id.viewpager);
        // mMyPagerAdapter is only built by setList. If setList was not called before the dialog is
        // shown, the pager gets a null adapter and shows no pages.
        mViewPager.setAdapter(mMyPagerAdapter);
        mViewPager.setCurrentItem(mCustomPage);

        ImageView imageViewReturn = dialog.findViewById(R.id.imageViewReturn);
        imageViewReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();
            }
        });

        return dialog;
    }

    /**
     * Keeps only items with status kSTATUS_OK and a cache file, and turns each into a file URI.
     * customPage is converted from an index in the caller's list to an index in the filtered list.
     * For example, with statuses [OK, FAIL, OK] and customPage 2, the URIs are [0, 2] and
     * mCustomPage becomes 1.
     */
    public void setList(Context context, List list, int customPage) {

        List<Uri> mList = new ArrayList<>();
        int pageCount = 0;
        for (int i = 0; i < list.size(); i++) {

            MediaData mediaData = (MediaData)list.get(i);
            if (mediaData.mStatus == MediaData.kSTATUS_OK && mediaData.mCacheFile != null) {

                mList.add(Uri.fromFile(mediaData.mCacheFile));

                // i indexes the caller's list, while pageCount counts only the entries kept so
                // far, so this records where the chosen item lands among the kept ones.
                if (i == customPage) {

                    mCustomPage = pageCount;
                }

                pageCount++;
            }
        }

        mMyPagerAdapter = new MyPagerAdapter(context, mList);
    }

    private class MyPagerAdapter extends PagerAdapter {


        private Context mContext;
        private List<Uri> mList;
        /**
         * URI waiting for a permission result. The dialog's onRequestPermissionsResult reads it
         * after the user answers.
         */
        public Uri mCurrentUri;

        public MyPagerAdapter(Context context, List<Uri> list) {

            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {

            return mList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Uri uri = mList.get(position);

            ImageView imageView = new ImageView(mContext);
            imageView.setImageURI(uri);
            imageView.setTag(position);

            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    // The menu has a single entry, so any choice in it means saving this page's
                    // image.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    String[] items = {"保存图片"};
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Runtime permission is checked only on API 23 or later. Earlier
                            // versions save immediately.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                                // Requested through the fragment with request code 0, so the
                                // result comes back to this dialog's onRequestPermissionsResult.
                                requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);

                                // Setting this after the request is enough, because the result
                                // arrives later as a separate callback.
                                mCurrentUri = uri;
                            } else {

                                saveToAlbum(uri);
                            }
                        }
                    });
                    builder.show();
                    return false;
                }
            });
            container.addView(imageView);
            return imageView;
        }

        /**
         * Copies the file behind the URI into the MediaStore image collection under a timestamp
         * title such as "1700000000000.jpg", and shows a centred toast for success or failure.
         */
        public void saveToAlbum(Uri uri) {

            String title = System.currentTimeMillis() + ".jpg";
            try {
                // uri.getPath() gives the filesystem path of the file URI built in setList. A
                // FileNotFoundException here sends control to the failure toast.
                MediaStore.Images.Media.insertImage(mContext.getContentResolver(), uri.getPath(), title, null);
                Toast toast = Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast toast = Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            // The media-scan broadcast is sent whether the insert succeeded or failed.
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity comparison
            // is enough here.
            return view == object;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grant array counts as not granted.
        boolean success = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        // Code 0 matches the request made from the long-press menu. Only then is the parked URI
        // saved.
        if (requestCode == 0 && success) {
            mMyPagerAdapter.saveToAlbum(mMyPagerAdapter.mCurrentUri);
        }
    }
}
