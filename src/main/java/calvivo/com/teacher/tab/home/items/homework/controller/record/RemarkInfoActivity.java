/*
 * Shows one remark received from the previous screen: its course, text, receivers, score and
 * attached images. Colours follow the remark's receive type. Image URLs arrive as one
 * comma-separated string. Each URL gets its own MediaData and MyHttpRequest; loadCache first marks
 * files already cached, and the rest are downloaded. Download callbacks match the request back to
 * its MediaData, write the bitmap and a 50×50 thumbnail into the cache "images" folder, and then
 * update the status and refresh the grid. Tapping a grid cell opens MediaBrowserDialog, but only
 * once every image has reached kSTATUS_OK. mImageList is the lock shared by the callbacks, item
 * clicks and onDestroy.
 */
package calvivo.com.teacher.tab.home.items.homework.controller.record;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.homework.controller.segmented.HomeworkSegmentedActivity;
import calvivo.com.teacher.tab.home.items.homework.model.record.MediaData;
import calvivo.com.teacher.tab.home.items.homework.model.record.TransferDataInfo;
import calvivo.com.teacher.tab.home.items.homework.view.add.MediaGridView;
import calvivo.com.teacher.tab.home.items.homework.view.record.MediaAdapter;

public class RemarkInfoActivity extends MyAppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Deserialized from the "TransferData" extra. onCreate reads its fields without a null check,
     * so the starting intent must carry this extra.
     */
    private TransferDataInfo mReceiveData;
    private MediaBrowserDialog mMediaBrowserDialog;

    private LinearLayout mLinearLayoutImages;
    private MediaGridView mMediaGridView;
    private MediaAdapter mMediaAdapter;
    /**
     * Raw list of MediaData, and also the monitor every method synchronizes on.
     */
    private List mImageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_remark_info);

        // navigation bar
        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);
        mNavigationBarTitle.setText("评语内容");
        mEnableHideKeyboard = false;

        ImageView imageBar1 = findViewById(R.id.image_bar1);
        ImageView imageBar2 = findViewById(R.id.image_bar2);
        TextView title = findViewById(R.id.textView_title);
        TextView start = findViewById(R.id.textView_start);
        TextView receiver = findViewById(R.id.textView_receiver);
        TextView text = findViewById(R.id.textView_text);
        RatingBar ratingBar = findViewById(R.id.ratingBar);
        mLinearLayoutImages = findViewById(R.id.linearLayout_images);
        mMediaGridView = findViewById(R.id.gridView);

        // get
        Intent intent = getIntent();
        mReceiveData = (TransferDataInfo)intent.getSerializableExtra("TransferData");

        // receive type
        if (mReceiveData.mReceiveType == 1) {

            // purple
            imageBar1.setVisibility(View.INVISIBLE);
            imageBar2.setVisibility(View.VISIBLE);
            setNavigationBarColor(Color.argb(255, 143, 122, 234));//#8f7aea
            start.setTextColor(0xff8f7aea);
        } else {

            // green
            imageBar1.setVisibility(View.VISIBLE);
            imageBar2.setVisibility(View.INVISIBLE);
            setNavigationBarColor(Color.argb(255, 131, 184, 85)); // #83b855
            start.setTextColor(0xff83b855);
        }

        // media browser
        mMediaBrowserDialog = new MediaBrowserDialog();

        GlobalCode.adjustFontSize(title, mReceiveData.mReceiveCourse);
        text.setText(mReceiveData.mReceiveText);
        receiver.setText(mReceiveData.mReceiveNames);
        ratingBar.setRating(mReceiveData.mReceiveScore);

        mImageList = new ArrayList<MediaData>();

        if (mReceiveData.mReceiveImages != null) {

            // For example, "a/x.jpg,b/y.jpg" gives two entries. Each has its own MyHttpRequest, so
            // a callback can be traced to its entry by request identity.
            String[] list = mReceiveData.mReceiveImages.split(",");

            for (int i = 0; i < list.length; i++) {

                MyHttpRequest httpRequest = new MyHttpRequest(this);
                MediaData mediaData = new MediaData(list[i], httpRequest);
                mImageList.add(mediaData);
            }

            // load cache
            loadCache(mImageList);

            // download
            for (int i = 0; i < mImageList.size(); i++) {

                MediaData mediaData = (MediaData) mImageList.get(i);
                // Only entries that loadCache left at kSTATUS_NULL are fetched. They are marked
                // loading first, so onDestroy knows which requests to cancel.
                if (mediaData.mStatus == MediaData.kSTATUS_NULL) {

                    mediaData.mStatus = MediaData.kSTATUS_LOADING;
                    mediaData.mHttpRequest.requestBitmap(mediaData.mDownloadUrl);
                }
            }
        }

        // Downloads start only for entries of a non-empty list, so whenever a bitmap callback
        // runs, mMediaAdapter has been set here.
        if (mImageList.size() > 0) {

            mMediaAdapter = new MediaAdapter(RemarkInfoActivity.this, mImageList);
            mMediaGridView.setAdapter(mMediaAdapter);
            mMediaGridView.setOnItemClickListener(this);
        } else {

            mLinearLayoutImages.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        GlobalCode.print("~ RemarkInfoActivity onDestroy");

        synchronized (mImageList) {

            for (int i = 0; i < mImageList.size(); i++) {

                MediaData mediaData = (MediaData) mImageList.get(i);
                // Requests are cancelled only for entries not yet finished. Finished or failed
                // entries are left alone.
                if (mediaData.mStatus == MediaData.kSTATUS_NULL || mediaData.mStatus == MediaData.kSTATUS_LOADING) {

                    mediaData.mHttpRequest.requestCancel();
                }
            }
        }
    }

    @Override
    public void goBack() {

        Intent intent = new Intent(this, HomeworkSegmentedActivity.class);
        // REORDER_TO_FRONT brings an existing HomeworkSegmentedActivity forward instead of
        // stacking a new one, and finish() then removes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBitmapFinishLoading(MyHttpRequest httpRequest, Bitmap bitmap) {
        super.onBitmapFinishLoading(httpRequest, bitmap);

        synchronized (mImageList) {

            MediaData mediaData = null;
            // Finds the entry whose own MyHttpRequest issued this bitmap.
            for (int i = 0; i < mImageList.size(); i++) {

                MediaData data = (MediaData) mImageList.get(i);
                if (httpRequest.equals(data.mHttpRequest)) {

                    mediaData = data;
                    break;
                }
            }

            if (mediaData != null) {

                boolean success = false;

                // The cache file name is the last path segment of the URL. For example,
                // ".../img/abc.jpg" gives "abc.jpg", the same name loadCache looks for.
                String[] urlParts = mediaData.mDownloadUrl.split("/");
                if (urlParts.length > 0) {

                    String name = urlParts[urlParts.length - 1];
                    File dir = null;
                    File file = null;
                    try {

                        // Uses external cache storage when it is mounted or not removable, and
                        // internal cache otherwise. loadCache applies the same rule, so both look
                        // in the same "images" folder.
                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {

                            dir = getExternalCacheDir();
                        } else {

                            dir = getCacheDir();
                        }

                        File imageDir = new File(dir + "/images");
                        if (!imageDir.exists()) {

                            imageDir.mkdirs();
                        }

                        // image file
                        file = new File(dir + "/" + "images", name);
                        FileOutputStream out = new FileOutputStream(file);
                        // JPEG at quality 100. If compress reports failure, the partial file is
                        // deleted and the entry falls through to kSTATUS_FAIL.
                        boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                        if (!written) {

                            file.delete();
                            file = null;
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        file = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                        file = null;
                    }

                    // Only a file that was written successfully yields a thumbnail, the OK status
                    // and a cache file. This is what MediaBrowserDialog.setList later filters on.
                    if (file != null) {

                        success = true;
                        mediaData.mThumbnailUri = createThumbnail(dir, bitmap, name);
                        mediaData.mStatus = MediaData.kSTATUS_OK;
                        mediaData.mCacheFile = file;
                    }
                }

                // Reached when the URL has no segments or writing the file failed.
                if (!success) {

                    mediaData.mStatus = MediaData.kSTATUS_FAIL;
                }
            }

            // recycle bitmap
            bitmap.recycle();

            // Refreshes the grid so the cell can show its new thumbnail or failed state.
            mMediaAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBitmapFailWithError(MyHttpRequest httpRequest) {
        super.onBitmapFailWithError(httpRequest);

        synchronized (mImageList) {

            MediaData mediaData = null;
            for (int i = 0; i < mImageList.size(); i++) {

                MediaData data = (MediaData) mImageList.get(i);
                if (httpRequest.equals(data.mHttpRequest)) {

                    mediaData = data;
                    break;
                }
            }

            if (mediaData != null) {

                // A failed download becomes kSTATUS_FAIL. onItemClick then never opens the browser
                // for this list, because it requires every entry to be OK.
                mediaData.mStatus = MediaData.kSTATUS_FAIL;
            }

            mMediaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks status-0 entries whose file name already exists under the cache "images" folder as
     * status 2, and reuses or creates their thumbnails. An entry whose cached file cannot be
     * decoded stays at status 0.
     */
    private void loadCache(List list) {

        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {

            dir = getExternalCacheDir();
        } else {

            dir = getCacheDir();
        }

        File imageDir = null;
        // Looks for an "images" subfolder directly inside the chosen cache directory. If none
        // exists, no entry is marked cached.
        File[] cacheFiles = dir.listFiles();
        for (File file : cacheFiles) {

            if (file.isDirectory()) {

                if (file.getName().equals("images")) {

                    imageDir = file;
                    break;
                }
            }
        }

        if (imageDir != null) {

            // compare
            for (int i = 0; i < list.size(); i++) {

                MediaData mediaData = (MediaData) list.get(i);
                if (mediaData.mStatus == MediaData.kSTATUS_NULL) {

                    String[] urlParts = mediaData.mDownloadUrl.split("/");
                    if (urlParts.length > 0) {

                        String fileName = urlParts[urlParts.length - 1];
                        File[] imageFiles = imageDir.listFiles();

                        // Compares only file names, so two URLs ending in the same segment share
                        // one cached file.
                        for (File file : imageFiles) {

                            if (fileName.equals(file.getName())) {

                                Uri thumbnailUri = getThumbnail(imageDir, file);
                                if (thumbnailUri == null) {

                                    break;
                                }
                                mediaData.mThumbnailUri = thumbnailUri;
                                mediaData.mStatus = MediaData.kSTATUS_OK;
                                mediaData.mCacheFile = file;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    private Uri createThumbnail(File dir, Bitmap source, String fileName) {

        // Picks the smaller of the two scale factors so the thumbnail fits inside 50×50 and keeps
        // its aspect ratio. For example, a 400×200 source gives hScale 0.125 and vScale 0.25;
        // 0.125 is used, giving 50×25.
        int w = 50;
        int h = 50;
        float hScale = w / (source.getWidth() * 1.0f);
        float vScale = h / (source.getHeight() * 1.0f);
        float scale = hScale > vScale ? vScale : hScale; // 保留较小的比例

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Bitmap target = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

        // The thumbnail sits beside the full image as "thumbnail_" + name, which is the name
        // getThumbnail searches for.
        File thumbnailFile = new File(dir + "/" + "images", "thumbnail_" + fileName);
        try {

            FileOutputStream out = new FileOutputStream(thumbnailFile);
            target.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            if (target != null) {
                target.recycle();
            }
        }

        return Uri.fromFile(thumbnailFile);
    }

    /**
     * Reuses an existing "thumbnail_" file in dir if there is one. Otherwise it decodes a
     * subsampled bitmap from file and writes it there. Returns null only when that decode produces
     * no bitmap.
     */
    private Uri getThumbnail(File dir, File file) {

        String name = file.getName();
        name = "thumbnail_" + name;

        File target = null;

        File[] files = dir.listFiles();
        for (File file1 : files) {

            if (name.equals(file1.getName())) {

                target = file1;
                break;
            }
        }

        if (target == null) {

            Bitmap bitmap = createThumbnailBitmap(file);
            if (bitmap == null) {

                return null;
            }
            // Written to dir, the "images" folder passed in by loadCache, which is where
            // createThumbnail also puts thumbnails.
            target = new File(dir, name);
            try {

                FileOutputStream out = new FileOutputStream(target);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {

                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }

        return Uri.fromFile(target);
    }

    /**
     * Decodes in two passes: first the bounds only, then the pixels at a reduced sample size.
     * Returns null if the file cannot be opened or decoded.
     */
    private Bitmap createThumbnailBitmap(File file) {

        Bitmap result = null;

        Uri uri = Uri.fromFile(file);

        try {

            int width = 50;
            int height = 50;

            // read the bounds only
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream fileInputStream = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(fileInputStream, null, options);
            fileInputStream.close();

            // The smaller of the two size ratios is used. For example, an 800×600 image gives
            // min(16, 12) = 12.
            options.inSampleSize = Math.min(options.outWidth / width, options.outHeight / height);
            options.inJustDecodeBounds = false;
            fileInputStream = getContentResolver().openInputStream(uri);
            result = BitmapFactory.decodeStream(fileInputStream, null, options);

            fileInputStream.close();

        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }

        return result;
    }

    /**
     * Opens the browser only when every entry is kSTATUS_OK and no browser fragment is already
     * showing, so a quick second tap cannot add another dialog.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        synchronized (mImageList) {

            // check all success
            boolean success = true;
            for (int j = 0; j < mImageList.size(); j++) {

                MediaData data = (MediaData)mImageList.get(j);
                if (data.mStatus != MediaData.kSTATUS_OK) {

                    success = false;
                    break;
                }
            }

            if (success == true) {

                if (getSupportFragmentManager().findFragmentByTag("MediaBrowserDialog") == null) {

                    MediaData data = (MediaData)mImageList.get(position);
                    if (data.mStatus == MediaData.kSTATUS_OK) {

                        FragmentManager fm = getSupportFragmentManager();
                        // setList runs before show so the adapter exists when onCreateDialog
                        // attaches it. Every entry has reached OK through a path that also sets
                        // mCacheFile, so setList drops none and the pager opens at the tapped
                        // position.
                        mMediaBrowserDialog.setList(RemarkInfoActivity.this, mImageList, position);
                        mMediaBrowserDialog.show(fm, "MediaBrowserDialog");
                    }
                }
            }
        }
    }
}
