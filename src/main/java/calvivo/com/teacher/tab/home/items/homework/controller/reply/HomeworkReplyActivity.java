/*
 * Lets a teacher write a text reply to one student's homework, attach up to five photos from a
 * gallery dialog or the camera, and submit it. Each chosen photo is loaded into a cache file by
 * its own FileFormUri loader and tracked as a MediaData entry in mMediaList, which ends with an
 * add tile while there is room. Submitting runs in stages. A sign request returns one file name
 * and signature per photo, and each photo is then uploaded with MyUpload. Only when the last
 * upload of a batch succeeds is the reply request sent with the resulting image URLs, and a
 * successful reply returns to the reply list screen. onDestroy cancels unfinished loaders and
 * empties the upload cache folder.
 */
package calvivo.com.teacher.tab.home.items.homework.controller.reply;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.MyUpload;
import code.common.controller.MyUploadCallback;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.homework.controller.add.FileFormUri;
import calvivo.com.teacher.tab.home.items.homework.controller.add.FileFormUriCallback;
import calvivo.com.teacher.tab.home.items.homework.controller.add.GalleryDialog;
import calvivo.com.teacher.tab.home.items.homework.controller.add.GalleryDialogCallback;
import calvivo.com.teacher.tab.home.items.homework.controller.add.MediaBrowserDialog;
import calvivo.com.teacher.tab.home.items.homework.controller.add.MediaPopupCallBack;
import calvivo.com.teacher.tab.home.items.homework.controller.add.MediaPopupDialog;
import calvivo.com.teacher.tab.home.items.homework.controller.record.HomeworkListReplyActivity;
import calvivo.com.teacher.tab.home.items.homework.model.add.MediaData;
import calvivo.com.teacher.tab.home.items.homework.view.add.MediaAdapter;
import calvivo.com.teacher.tab.home.items.homework.view.add.MediaGridView;

/**
 * Receives callbacks for text edits, grid taps, the media popup, the gallery dialog, file loaders,
 * uploads and HTTP requests. Both HTTP requests report through the same two methods, which tell
 * them apart by comparing request objects.
 */
public class HomeworkReplyActivity extends MyAppCompatActivity implements TextWatcher, AdapterView.OnItemClickListener, MediaPopupCallBack, FileFormUriCallback, MyUploadCallback, GalleryDialogCallback {

    /**
     * Maximum reply length in characters, enforced in afterTextChanged and shown in the counter as
     * n/200.
     */
    private static final int MAX_NUM = 200;
    /**
     * Maximum number of photos. Once it is reached the add tile is removed from mMediaList, so the
     * grid offers no further picks.
     */
    private static final int MAX_MEDIA_NUM = 5;

    private LinearLayout mLinearLayout;
    private EditText mEditText;
    private TextView mTextView_length;
    private MediaGridView mGridView;
    private TextView mTextView_media_length;

    /**
     * Both ids are sent unchanged with the reply request.
     */
    private String mHomeworkId;
    private String mStudentId;

    /**
     * Kept as two separate instances so that onStringFinishLoading can tell a sign response from a
     * reply response by reference.
     */
    private MyHttpRequest mHttpRequestSubmit;
    private MyHttpRequest mHttpRequestGetSign;

    /**
     * One dialog is reused for the sign, upload and reply stages. Each stage sets its own message,
     * and the callbacks hide it.
     */
    private ProgressDialog mProgressDialog;

    protected MediaAdapter mMediaAdapter;
    /**
     * Holds image entries in the order they were added, followed by one add entry while fewer than
     * MAX_MEDIA_NUM images are present. Every change made to it here is synchronized on the list
     * itself, and it is also handed to the adapter and the media browser.
     */
    protected List mMediaList;

    /**
     * Uploads started by parserGetSign that have not yet reported back. onSubmit runs only when a
     * success callback leaves this list empty.
     */
    private List mMyUploadList;
    /**
     * Set by any failed upload in the current batch and cleared when parserGetSign starts a new
     * batch.
     */
    private boolean mUploadFailed;

    protected MediaPopupDialog mMediaPopupDialog;
    protected MediaBrowserDialog mMediaBrowserDialog;
    protected GalleryDialog mGalleryDialog;

    /**
     * Absolute path of the file the camera is asked to write into. createImageFile sets it and
     * onActivityResult reads it back.
     */
    private String mCurrentPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_reply);

        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);

        mNavigationBarTitle.setText("回复");

        mNavigationBarRight.setImageResource(R.mipmap.submit_icon_n);
        mNavigationBarRight.setVisibility(View.VISIBLE);

        // String.valueOf turns a missing extra into the text "null" rather than a null reference,
        // so the reply request always carries both parameters.
        mHomeworkId = String.valueOf(this.getIntent().getSerializableExtra("homeworkId"));
        mStudentId = String.valueOf(this.getIntent().getSerializableExtra("studentId"));

        initView();
        initHttp();
    }

    private void initView() {
        mLinearLayout = findViewById(R.id.linearLayout);
        mEditText = findViewById(R.id.editText);
        mTextView_length = findViewById(R.id.textView_length);
        mGridView = findViewById(R.id.gridView);
        mTextView_media_length = findViewById(R.id.textView_media_length);

        // Starts with only the add tile, so the grid first shows a single cell.
        mMediaList = new ArrayList();
        mMediaList.add(new MediaData(MediaData.kTYPE_ADD, null));
        mMediaAdapter = new MediaAdapter(this, mMediaList, MediaAdapter.kTYPE_HOMEWORK_REPLY);
        mGridView.setAdapter(mMediaAdapter);

        mMyUploadList = new ArrayList();

        // Tapping the background only hides the soft keyboard.
        mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });

        mMediaPopupDialog = new MediaPopupDialog();
        mMediaPopupDialog.setCallBack(this);

        mMediaBrowserDialog = new MediaBrowserDialog();

        mGalleryDialog = new GalleryDialog();
        mGalleryDialog.setCallBack(this);

        // Both counters start at zero. afterTextChanged rewrites the text counter, and every
        // change to the media list recounts the photo counter.
        mTextView_length.setText("0/" + MAX_NUM);
        mEditText.addTextChangedListener(this);

        mGridView.setOnItemClickListener(this);

        mTextView_media_length.setText("0/" + MAX_MEDIA_NUM);
    }

    private void initHttp() {
        mHttpRequestSubmit = new MyHttpRequest(this);
        mHttpRequestGetSign = new MyHttpRequest(this);

        // Both requests use POST, although their parameters are also placed in the query string by
        // the request helpers below.
        mHttpRequestSubmit.mRequestMethod = "POST";
        mHttpRequestGetSign.mRequestMethod = "POST";

        mProgressDialog = GlobalCode.newProgressDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalCode.print("~ HomeworkReplyActivity onDestroy");

        // Dismissing here keeps a showing progress dialog from outliving the activity window.
        mProgressDialog.dismiss();

        // Loaders for images that have not finished reading are cancelled so that they stop
        // working for a list that is about to be cleared. Finished images have no running loader
        // to stop.
        for (int i = 0; i < mMediaList.size(); i++) {

            MediaData mediaData = (MediaData) mMediaList.get(i);
            if (mediaData.mType == MediaData.kTYPE_IMAGE) {

                if (mediaData.mFileFormUri != null && mediaData.mStatus != MediaData.kSTATUS_OK)
                    mediaData.mFileFormUri.cancel(true);
            }
        }

        mMediaList.clear();

        // Removes the files left in the upload cache folder, where createImageFile puts camera
        // captures.
        clearAllCache();
    }

    @Override
    public void goBack() {
        // REORDER_TO_FRONT brings an existing list activity forward instead of stacking a new one.
        // The result here is RESULT_CANCELED, while gotoListReply sets RESULT_OK.
        final Intent intent = new Intent(this, HomeworkListReplyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        setResult(Activity.RESULT_CANCELED, intent);
        startActivity(intent);
        finish();
    }

    @Override
    public void navigationBarRight() {

        hideKeyboard();

        // Submission needs non-empty text and every image in kSTATUS_OK. An image that is still
        // reading, or that failed, stops it with an alert, so a failed image must be removed
        // before the reply can be sent.
        synchronized (mMediaList) {
            if (mEditText.length() > 0) {

                for (int i = 0; i < mMediaList.size(); i++) {
                    MediaData mediaData = (MediaData) mMediaList.get(i);
                    if (mediaData.mType == MediaData.kTYPE_IMAGE) {

                        if (mediaData.mStatus != MediaData.kSTATUS_OK) {
                            GlobalCode.alert(this, "提示", "照片未加载！");
                            return;
                        }
                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("确认提交？");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Counts the images to choose a path. With two photos, a sign request for
                        // count 2 starts the upload stage. With none, the reply is sent at once
                        // without an images parameter.
                        int mediaCount = 0;
                        for (int i = 0; i < mMediaList.size(); i++) {
                            MediaData mediaData = (MediaData) mMediaList.get(i);
                            if (mediaData.mType == MediaData.kTYPE_IMAGE)
                                mediaCount++;
                        }

                        if (mediaCount > 0) {
                            httpRequestGetSign(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID, mediaCount);

                            mProgressDialog.setMessage("加载中...");
                            mProgressDialog.show();
                        } else {

                            onSubmit();
                        }
                    }
                });

                // The dialog cannot be cancelled, and back and search key presses are consumed, so
                // only the two buttons close it.
                builder.setCancelable(false);
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
                            return true; // Consumed.
                        } else {
                            return false; // Not consumed.
                        }
                    }
                });
                builder.show();

            } else {
                GlobalCode.alert(this, "提示", "请输入回复内容！");
            }
        }
    }

    protected void onSubmit() {
        // The text is percent-encoded with Uri.encode before it becomes a request parameter.
        final String content = Uri.encode(mEditText.getText().toString());
        // Collects the URLs that parserGetSign assigned, in list order. For two images the images
        // parameter becomes both URLs joined by a single comma.
        final List images = new ArrayList();
        for (int i = 0; i < mMediaList.size(); i++) {
            MediaData mediaData = (MediaData) mMediaList.get(i);
            if (mediaData.mType == MediaData.kTYPE_IMAGE) {
                images.add(mediaData.mImageUrl);
            }
        }

        // Stays null when there are no images, which makes httpRequestReply leave the images
        // parameter out entirely.
        String imageUrls = null;
        if (images.size() > 0) {
            imageUrls = TextUtils.join(",", images);
        }

        httpRequestReply(GlobalCode.username
                , GlobalCode.token
                , GlobalCode.teacherID
                , content
                , imageUrls);

        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

        // Deleting from afterTextChanged triggers the watcher again. The second pass sees 200
        // characters and changes nothing. For example, a paste that makes the text 230 characters
        // long has its last 30 removed.
        if (editable.length() > MAX_NUM)
            editable.delete(MAX_NUM, editable.length());

        mTextView_length.setText("" + editable.length() + "/" + MAX_NUM);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        synchronized (mMediaList) {

            // The add tile opens the source popup, and a loaded image opens the browser. Images
            // that are still reading or that failed ignore taps. The fragment tag checks keep a
            // quick double tap from showing the same dialog twice.
            MediaData item = (MediaData) mMediaAdapter.mData.get(position);
            if (item.mType == MediaData.kTYPE_ADD) {
                if (getSupportFragmentManager().findFragmentByTag("MediaPopupDialog") == null) {
                    final FragmentManager fragmentManager = getSupportFragmentManager();
                    mMediaPopupDialog.show(fragmentManager, "MediaPopupDialog");
                }
            } else if (item.mType == MediaData.kTYPE_IMAGE) {

                if (item.mStatus == MediaData.kSTATUS_OK) {
                    if (getSupportFragmentManager().findFragmentByTag("MediaBrowserDialog") == null) {
                        final FragmentManager fragmentManager = getSupportFragmentManager();
                        // The browser is given the whole list plus the tapped position. The
                        // position is valid within that list because images come before the add
                        // tile.
                        mMediaBrowserDialog.setList(this, mMediaList, position);
                        mMediaBrowserDialog.show(fragmentManager, "MediaBrowserDialog");
                    }
                }
            }
        }
    }

    @Override
    public void onMediaPopupClickItem(MediaPopupDialog dialog, int whichIndex) {

        if (whichIndex == MediaPopupDialog.TYPE_ALBUM) {
            pickPhoto();
        } else if (whichIndex == MediaPopupDialog.TYPE_CAMERA) {
            takeCamera();
        }

        // The popup is closed at once, whether or not a permission request is still pending.
        mMediaPopupDialog.dismiss();
    }

    private void pickPhoto() {
        // Runtime permission checks apply only from Android 6.0; earlier versions go straight to
        // the pick. The request code reuses the popup index so that onRequestPermissionsResult can
        // route the grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, MediaPopupDialog.TYPE_ALBUM);
            } else {
                pickPhoto2();
            }
        } else {
            pickPhoto2();
        }
    }

    private void takeCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, MediaPopupDialog.TYPE_CAMERA);
            } else {
                takeCamera2();
            }
        } else {
            takeCamera2();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array counts as denied. A denial does nothing further, so the user has
        // to pick the source again.
        final boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == MediaPopupDialog.TYPE_ALBUM) {
            if (granted) {
                pickPhoto2();
            }
        } else if (requestCode == MediaPopupDialog.TYPE_CAMERA) {
            if (granted) {
                takeCamera2();
            }
        }
    }

    private void pickPhoto2() {
        // Opens the in-app gallery dialog, whose selection arrives in onGalleryDialogOK rather
        // than in onActivityResult.
        if (getSupportFragmentManager().findFragmentByTag("GalleryDialog") == null) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            mGalleryDialog.show(fragmentManager, "GalleryDialog");
        }
    }

    private void takeCamera2() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // On a device without any camera nothing happens.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            try {
                // Create the File where the photo should go
                File photoFile = this.createImageFile();
                // Continue only if the File was successfully created
                if (photoFile != null) {

                    // From Android 7.0 a file URI cannot be handed to another app, so a
                    // FileProvider content URI with this authority is used instead. Older versions
                    // pass the file URI directly.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(this,
                                        "calvivo.com.teacher.fileprovider",
                                        photoFile));
                    } else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    }
                }
            } catch (IOException ex) {
                // Either exception is only printed. The camera is still started, but without
                // EXTRA_OUTPUT if it had not been set yet.
                ex.printStackTrace();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
            // The capture result comes back to onActivityResult under TYPE_CAMERA.
            startActivityForResult(intent, MediaPopupDialog.TYPE_CAMERA);
        }
    }

    @Override
    public void onGalleryDialogOK(GalleryDialog dialog, List paths) {
        // Copies each path as a String before the list lock is taken.
        final List list = new ArrayList();
        Iterator iterator = paths.iterator();
        while (iterator.hasNext()) {
            String path = (String) iterator.next();
            list.add(String.format("%s", path));
        }

        // Each path gets its own loader, started at once, and an entry in kSTATUS_READING inserted
        // just before the add tile. When the list grows past five, the last entry (the add tile)
        // is removed and the remaining paths are dropped. For example, with three images present
        // and four paths chosen, two are added and two are ignored without ever getting a loader.
        synchronized (mMediaList) {
            for (int i = 0; i < list.size(); i++) {
                String path = (String) list.get(i);
                File file = new File(path);
                Uri imageUri = Uri.fromFile(file);
                FileFormUri fileFormUri = new FileFormUri(this, this);
                fileFormUri.get(imageUri);
                MediaData mediaData = new MediaData(MediaData.kTYPE_IMAGE, fileFormUri);
                mediaData.mStatus = MediaData.kSTATUS_READING;
                mMediaList.add(mMediaList.size() - 1, mediaData);

                if (mMediaList.size() > MAX_MEDIA_NUM) {
                    mMediaList.remove(mMediaList.size() - 1);
                    break;
                }
            }

            // Recounts the non-add entries instead of keeping a running count, so the label stays
            // right after a truncation.
            int num = 0;
            for (int i = 0; i < mMediaList.size(); i++) {
                MediaData mediaData = (MediaData) mMediaList.get(i);
                if (mediaData.mType != MediaData.kTYPE_ADD)
                    num++;
            }
            mTextView_media_length.setText(num + "/" + MAX_MEDIA_NUM);

            mMediaAdapter.notifyDataSetChanged();
        }

        // The gallery is closed only after all chosen entries have been inserted.
        mGalleryDialog.dismiss();
    }

    private File createImageFile() throws IOException {

        File cacheDir = null;

        // Uses the external cache when external storage is mounted or built in, and the internal
        // cache otherwise. clearAllCache makes the same choice, so it empties the same folder.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cacheDir = getExternalCacheDir();
        } else {
            cacheDir = getCacheDir();
        }

        File fileDir = new File(cacheDir + "/upload");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        // Captures are named from the current time in milliseconds, which keeps successive photos
        // from overwriting each other.
        File image = new File(cacheDir + "/upload", "CAMERA" + "_" + System.currentTimeMillis() + ".jpg");
        // Remembered for reading the photo back in onActivityResult
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. For the camera, the intent data is not read, because the
        // photo is written to mCurrentPhotoPath.
        if (resultCode == RESULT_OK) {

            if (requestCode == MediaPopupDialog.TYPE_ALBUM) {

                // Applies the same insertion rule as the gallery path to one content URI. The
                // entry goes before the add tile, and the tile is removed once the list would
                // exceed five entries.
                if (data != null && data.getData() != null) {
                    Uri imageUri = data.getData();
                    synchronized (mMediaList) {
                        final FileFormUri fileFormUri = new FileFormUri(this, this);
                        fileFormUri.get(imageUri);
                        MediaData mediaData = new MediaData(MediaData.kTYPE_IMAGE, fileFormUri);
                        mediaData.mStatus = MediaData.kSTATUS_READING;
                        mMediaList.add(mMediaList.size() - 1, mediaData);

                        if (mMediaList.size() > MAX_MEDIA_NUM) {
                            mMediaList.remove(mMediaList.size() - 1);
                        }

                        int num = 0;
                        for (int i = 0; i < mMediaList.size(); i++) {
                            MediaData item = (MediaData) mMediaList.get(i);
                            if (item.mType != MediaData.kTYPE_ADD)
                                num++;
                        }
                        mTextView_media_length.setText(num + "/" + MAX_MEDIA_NUM);

                        mMediaAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == MediaPopupDialog.TYPE_CAMERA) {

                // The path is null when createImageFile has not run in this activity instance.
                if (mCurrentPhotoPath == null) {
                    Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                    return;
                }
                File file = new File(mCurrentPhotoPath);
                Uri imageUri = Uri.fromFile(file);

                synchronized (mMediaList) {
                    final FileFormUri fileFormUri = new FileFormUri(this, this);
                    fileFormUri.get(imageUri);
                    MediaData mediaData = new MediaData(MediaData.kTYPE_IMAGE, fileFormUri);
                    mediaData.mStatus = MediaData.kSTATUS_READING;
                    mMediaList.add(mMediaList.size() - 1, mediaData);

                    if (mMediaList.size() > MAX_MEDIA_NUM) {
                        mMediaList.remove(mMediaList.size() - 1);
                    }

                    int num = 0;
                    for (int i = 0; i < mMediaList.size(); i++) {
                        MediaData item = (MediaData) mMediaList.get(i);
                        if (item.mType != MediaData.kTYPE_ADD)
                            num++;
                    }
                    mTextView_media_length.setText(num + "/" + MAX_MEDIA_NUM);

                    mMediaAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onFileFormUriFinishLoading(FileFormUri fileFormUri, File file) {

        // The finished loader is matched by equals against each image's own loader. The first
        // match becomes kSTATUS_OK with its cache file and a thumbnail, which makes it usable for
        // browsing and submission. A loader whose entry was already removed matches nothing and
        // only causes a redraw.
        synchronized (mMediaList) {
            for (int i = 0; i < mMediaList.size(); i++) {
                MediaData mediaData = (MediaData) mMediaList.get(i);
                if (mediaData.mType == MediaData.kTYPE_IMAGE) {
                    if (mediaData.mFileFormUri.equals(fileFormUri)) {
                        mediaData.mStatus = MediaData.kSTATUS_OK;
                        mediaData.mCacheFile = file;
                        mediaData.mThumbnailUri = createThumbnail(file);
                        break;
                    }
                }
            }

            mMediaAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFileFormUriFailWithError(FileFormUri fileFormUri) {

        // A failed image stays in the grid as kSTATUS_FAIL. navigationBarRight refuses to submit
        // until it is removed.
        synchronized (mMediaList) {
            for (int i = 0; i < mMediaList.size(); i++) {
                MediaData mediaData = (MediaData) mMediaList.get(i);
                if (mediaData.mType == MediaData.kTYPE_IMAGE) {
                    if (mediaData.mFileFormUri.equals(fileFormUri)) {
                        mediaData.mStatus = MediaData.kSTATUS_FAIL;
                        break;
                    }
                }
            }

            mMediaAdapter.notifyDataSetChanged();
        }
    }

    private Uri createThumbnail(File file) {
        // The thumbnail is written next to the loaded file, named thumbnail_ followed by that
        // file's name.
        String fileName = "thumbnail_" + file.getName();
        Bitmap thumbnail = createThumbnailBitmap(file);
        File output = new File(file.getParentFile(), fileName);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(output);
            // If decoding returned null, an empty file is still written and its URI returned. The
            // bitmap is recycled in finally because only the file is kept.
            if (thumbnail != null)
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (thumbnail != null) {
                thumbnail.recycle();
            }
        }

        return Uri.fromFile(output);
    }

    private Bitmap createThumbnailBitmap(File file) {
        Uri imageUri = Uri.fromFile(file);
        Bitmap thumbnailBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true; // obtain the size of the image, without loading it in memory
            InputStream inputStream = getContentResolver().openInputStream(imageUri);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            // find the scale value
            final int REQUIRED_SIZE = 50;

            int width_tmp = options.outWidth;
            int height_tmp = options.outHeight;
            // Targets roughly 50 pixels on the shorter side. A 4000 by 3000 photo gives min(80,
            // 60) = 60, which the decoder rounds down to the power of two 32, producing about 125
            // by 94 pixels. Any side under 100 pixels gives 0 or 1, and both decode at full size.
            options.inSampleSize = Math.min( width_tmp/REQUIRED_SIZE, height_tmp/REQUIRED_SIZE);

            // Decode to bitmap with inSampleSize set
            options.inJustDecodeBounds = false;

            // A fresh stream is opened because the bounds pass already consumed the first one.
            inputStream = getContentResolver().openInputStream(imageUri);
            thumbnailBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return thumbnailBitmap;
    }


    /**
     * Removal happens only after confirmation. The lock taken here covers only building the
     * dialog; onRemoveMedia takes it again when the button is pressed.
     */
    public void onRemoveMediaAlertDialog(final MediaData mediaData) {
        synchronized (mMediaList) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("确认删除？");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    onRemoveMedia(mediaData);
                }
            });

            builder.setCancelable(false);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
                        return true; // Consumed.
                    } else {
                        return false; // Not consumed.
                    }
                }
            });
            builder.show();
        }
    }

    private void onRemoveMedia(MediaData mediaData) {
        synchronized (mMediaList) {
            // Removes the entry by equality, and cancels its loader if the image had not finished
            // reading.
            mMediaList.remove(mediaData);

            if (mediaData.mType == MediaData.kTYPE_IMAGE) {

                if (mediaData.mFileFormUri != null && mediaData.mStatus != MediaData.kSTATUS_OK)
                    mediaData.mFileFormUri.cancel(true);
            }

            // count0 counts add tiles and count1 counts images. A tile is appended only when none
            // exists and there is room. For example, removing one of five images leaves four and
            // restores the tile at the end.
            int count0 = 0;
            int count1 = 0;

            for (int i = 0; i < mMediaList.size(); i++) {
                MediaData item = (MediaData) mMediaList.get(i);
                if (item.mType == MediaData.kTYPE_ADD)
                    count0++;
                else
                    count1++;
            }

            if (count0 == 0 && count1 < MAX_MEDIA_NUM)
                mMediaList.add(new MediaData(MediaData.kTYPE_ADD, null));

            int num = 0;
            for (int i = 0; i < mMediaList.size(); i++) {
                MediaData item = (MediaData) mMediaList.get(i);
                if (item.mType != MediaData.kTYPE_ADD)
                    num++;
            }
            mTextView_media_length.setText(num + "/" + MAX_MEDIA_NUM);

            mMediaAdapter.notifyDataSetChanged();
        }
    }

    private void clearAllCache() {

        File cacheDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cacheDir = getExternalCacheDir();
        } else {
            cacheDir = getCacheDir();
        }

        // Deletes only the files directly inside the upload folder. Other cache entries are left
        // alone, and failed deletions are ignored.
        if (cacheDir != null && cacheDir.exists() && cacheDir.isDirectory()) {
            final File[] files = cacheDir.listFiles();
            for (File f : files) {

                if (f.isDirectory() && f.getName().equals(("upload"))) {

                    // Delete all files upload folder
                    final File[] fs = f.listFiles();
                    for (File file : fs) {

                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Asks the server for count upload signatures. The response is handled by parserGetSign.
     */
    private void httpRequestGetSign(String username, String token, String teacherID, int count) {

        List list = new ArrayList();
        list.add(new MyHttpParameters("token", token));
        list.add(new MyHttpParameters("teacherId", teacherID));
        list.add(new MyHttpParameters("count", "" + count));

        mHttpRequestGetSign.requestString("https://web.homework-app.example/app/teacher/image/ajax/getsign?" + MyHttpParameters.parameterstoString(list));
    }

    /**
     * content arrives already encoded by onSubmit. The images parameter is added only when
     * imageUrls is non-null.
     */
    private void httpRequestReply(String username, String token, String teacherID, String content, String imageUrls) {
        List list = new ArrayList();
        list.add(new MyHttpParameters("token", token));
        list.add(new MyHttpParameters("teacherId", teacherID));
        list.add(new MyHttpParameters("homeworkId", mHomeworkId));
        list.add(new MyHttpParameters("studentId", mStudentId));
        list.add(new MyHttpParameters("content", content));

        if (imageUrls != null)
            list.add(new MyHttpParameters("images", imageUrls));

        mHttpRequestSubmit.requestString("https://web.homework-app.example/app/teacher/homework/ajax/reply?" + MyHttpParameters.parameterstoString(list));
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest myHttpRequest, String result) {

        // After a sign response the progress dialog stays up, because parserGetSign switches it to
        // the upload message. A reply response closes it first.
        if (myHttpRequest.equals(mHttpRequestGetSign)) {
            parserGetSign(result);
        } else if (myHttpRequest.equals(mHttpRequestSubmit)) {

            mProgressDialog.cancel();
            mProgressDialog.hide();

            parserReply(result);
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest myHttpRequest) {
        // A failure of either request only closes the dialog. The text and images remain, so
        // submitting can be tried again.
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    @Override
    public void onUploadFinishLoading(MyUpload myUpload, String result) {

        // Uploads finish on their own. Submission is triggered by whichever success empties
        // mMyUploadList, provided no upload of this batch failed.
        synchronized (mMyUploadList) {

            mMyUploadList.remove(myUpload);

            // For example, with three uploads where one fails, the failure sets mUploadFailed, and
            // the final success closes the dialog without submitting.
            if (mMyUploadList.size() == 0) {
                mProgressDialog.cancel();
                mProgressDialog.hide();

                if (!mUploadFailed)
                    onSubmit();
            }
        }
    }

    @Override
    public void onUploadFailWithError(MyUpload myUpload, String result) {

        synchronized (mMyUploadList) {

            mMyUploadList.remove(myUpload);
            // The flag stays set until the next sign response starts a new batch, so a retry goes
            // through the sign request again.
            mUploadFailed = true;

            if (mMyUploadList.size() == 0) {
                mProgressDialog.cancel();
                mProgressDialog.hide();
            }
        }
    }

    private void parserGetSign(String result) {

        final List list = new ArrayList();
        try {

            // A non-null object from mJsonParser.error is treated as success. The signatures are
            // read from the first element of its data array; each is an object whose values are
            // stored as strings under their keys.
            JSONObject jsonObject = mJsonParser.error(result);
            if (jsonObject != null) {

                JSONArray jsonArray = jsonObject.getJSONArray("data");
                JSONArray jsonArray2 = jsonArray.getJSONArray(0);

                for (int i = 0; i < jsonArray2.length(); i++) {
                    JSONObject j = jsonArray2.getJSONObject(i);
                    Map map = new HashMap();

                    Iterator it = j.keys();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        String value = GlobalCode.jsonGetString(j, key, null);
                        map.put(key, value);
                    }
                    list.add(map);
                }

                // Uploads left over from an earlier attempt are cancelled and dropped, so only
                // this batch is counted toward submission.
                for (int i = 0; i < mMyUploadList.size(); i++) {
                    MyUpload my = (MyUpload) mMyUploadList.get(i);
                    my.cancel(true);
                }
                mMyUploadList.clear();

                final List imageList = new ArrayList();
                for (int i = 0; i < mMediaList.size(); i++) {
                    MediaData mediaData = (MediaData) mMediaList.get(i);
                    if (mediaData.mType == MediaData.kTYPE_IMAGE) {
                        imageList.add(mediaData);
                    }
                }

                mMyUploadList.clear();
                mUploadFailed = false;

                // The i-th signature is paired with the i-th image in list order, so uploads start
                // only when the server returned exactly one entry per image.
                if (imageList.size() == list.size()) {

                    for (int i = 0; i < list.size(); i++) {

                        Map map = (Map) list.get(i);
                        String fileName = GlobalCode.mapToString(map, "fileName", null);

                        // The upload URL joins the storage host, the returned file name and its
                        // signature. The URL later sent with the reply uses the same file name on
                        // a separate host.
                        String url = "https://image-YOUR_APP_ID.cos.ap-guangzhou.myqcloud.com" + fileName;
                        url += "?sign=" + GlobalCode.mapToString(map, "sign", null);
                        MediaData mediaData = (MediaData) imageList.get(i);

                        MyUpload my = new MyUpload(this, this);
                        my.upload(url, mediaData.mCacheFile);
                        mMyUploadList.add(my);

                        // mImageUrl is set as soon as the upload starts. onSubmit reads it only
                        // after the whole batch has succeeded.
                        mediaData.mImageUrl = "https://cdn.image.homework-app.example" + fileName;
                    }
                }

                mProgressDialog.setMessage("上传中...");
                mProgressDialog.show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parserReply(String result) {
        try {

            // On success the screen closes with RESULT_OK. If the check fails, the form stays
            // open.
            JSONObject jsonObject = mJsonParser.error(result);
            if (jsonObject != null) {

                gotoListReply();

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void gotoListReply() {
        final Intent intent = new Intent(HomeworkReplyActivity.this, HomeworkListReplyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        setResult(Activity.RESULT_OK, intent);
        startActivity(intent);
        finish();
    }
}
