/*
 * Shows full-screen, swipeable previews of the ready images from a media list and lets the user
 * save a long-pressed one to the device gallery. setList must be called before the dialog is
 * created: it keeps only ready images, builds the pager adapter and works out which page matches
 * the tapped item, and onCreateDialog then installs both. A long press offers a save action. If
 * storage write permission is still needed, the URI is kept in the adapter and saved when the
 * permission result for request code 0 comes back.
 */
package calvivo.com.teacher.tab.home.items.homework.controller.add;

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
import calvivo.com.teacher.tab.home.items.homework.model.add.MediaData;

public class MediaBrowserDialog extends DialogFragment
{
    private ViewPager mViewPager;
    private MyPagerAdapter mMyPagerAdapter;

    /**
     * The page to open on, as an index into the filtered image list rather than the full media
     * list.
     */
    private int mCustomPage = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // 设置dialog
        Dialog dialog = new Dialog(getActivity(), R.style.HomeworkBrowserDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.homework_media_browser_dialog);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        // Match-parent width and height make the dialog cover the screen.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        // init widget
        mViewPager = (ViewPager) dialog.findViewById(R.id.viewpager);
        // mMyPagerAdapter comes from setList, so that call has to happen before the dialog is
        // created.
        mViewPager.setAdapter(mMyPagerAdapter);
        mViewPager.setCurrentItem(mCustomPage);
        ImageView imageViewReturn = (ImageView) dialog.findViewById(R.id.imageViewReturn);

        // set OnClickListener
        imageViewReturn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        return dialog;
    }

    /**
     * Filters the list down to images whose status is OK and maps the caller's index to a page.
     * For [OK image, non-image item, OK image] with current 2, the pager gets two URIs and opens
     * on page 1. If current is not a ready image, the start page is left as it was.
     */
    public void setList(Context context, List<MediaData> list, int current)
    {
        List<Uri> uriList = new ArrayList<>();

        int page = 0;
        for (int i = 0; i < list.size(); i++)
        {
            MediaData mediaData = list.get(i);
            if (mediaData.mType == MediaData.kTYPE_IMAGE && mediaData.mStatus == MediaData.kSTATUS_OK)
            {
                // Each page shows the item's cached local file.
                uriList.add(Uri.fromFile(mediaData.mCacheFile));

                if (i == current)
                {
                    mCustomPage = page;
                }

                page++;
            }
        }

        mMyPagerAdapter = new MyPagerAdapter(context, uriList);
    }

    //监听权限申请结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 0 is the one used by the long-press save action, and mCurrentUri holds the
        // image chosen then; a denial saves nothing.
        boolean getPermission = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;   //是否获取到权限的标志
        if (requestCode == 0 && getPermission)  //用户同意授权
        {
            mMyPagerAdapter.saveToAlbum(mMyPagerAdapter.mCurrentUri);  //保存到本地相册
        }
    }

    // adapter
    private class MyPagerAdapter extends PagerAdapter
    {
        private Context mContext;
        private List mList;

        // 用来记录点击长按时的uri
        public Uri mCurrentUri;

        public MyPagerAdapter(Context context, List list)
        {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount()
        {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            final Uri uri = (Uri) mList.get(position);
            ImageView imageView = new ImageView(mContext);
            imageView.setImageURI(uri);
            imageView.setTag(position);

            imageView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View view)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setItems(new String[]{"保存图片"}, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)    // which为数组中点击的item序号
                        {
                            // Permission is requested only on API 23 and above when it is not yet
                            // granted; otherwise the image is saved at once.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)  //Android 6.0申请权限
                            {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                                // The URI is kept so that onRequestPermissionsResult can save it
                                // once the user answers.
                                mCurrentUri = uri;
                            }
                            else    //拥有权限，直接保存图片
                            {
                                saveToAlbum(uri);
                            }
                        }
                    });
                    builder.show();

                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });

            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }

        public void saveToAlbum(Uri uri)
        {
            // The gallery entry is named with the current time in milliseconds plus ".jpg".
            String filename = System.currentTimeMillis() + ".jpg";
            try
            {
                // insertImage reads the file at the URI's path and copies it into the media store;
                // FileNotFoundException means the file could not be read.
                MediaStore.Images.Media.insertImage(mContext.getContentResolver(), uri.getPath(), filename, null);
                Toast mToast = Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT);
                mToast.setGravity(Gravity.CENTER, 0, 0);
                mToast.show();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                Toast mToast = Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT);
                mToast.setGravity(Gravity.CENTER, 0, 0);
                mToast.show();
            }

            // A media scan broadcast for the source URI is sent whether or not the insert
            // succeeded.
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        }
    }
}
