/*
 * Screen for writing a remark of up to 200 characters to one or more students, attaching up to
 * five photos, giving a star rating and posting it. Photos come from a gallery dialog or the
 * camera and are read into cache files by FileFormUri. mMediaList tracks them, with an add tile at
 * its end while there is room, and the read callbacks update each entry's status and thumbnail.
 * Sending checks the text, loaded photos and rating, then asks for a confirmation and requests one
 * upload signature per photo. After every photo has been uploaded with MyUpload without a failure,
 * the remark is posted with the photo addresses through the single or group request that
 * mCourseType selects. Unsent text is kept in GlobalCode.homeworkDraft when leaving and is cleared
 * after a successful post.
 */
package calvivo.com.teacher.tab.home.items.homework.controller.add;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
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
import calvivo.com.teacher.tab.home.items.homework.controller.segmented.HomeworkSegmentedActivity;
import calvivo.com.teacher.tab.home.items.homework.model.add.MediaData;
import calvivo.com.teacher.tab.home.items.homework.model.add.TransferDataStudent;
import calvivo.com.teacher.tab.home.items.homework.view.add.MediaAdapter;
import calvivo.com.teacher.tab.home.items.homework.view.add.MediaGridView;

/**
 * Implements the callbacks of every helper it creates: text watching, grid clicks, the add-media
 * popup, uploads, file reading, gallery selection and rating changes, so all results come back to
 * this one activity.
 */
public class RemarkSendActivity extends MyAppCompatActivity implements TextWatcher, AdapterView.OnItemClickListener, MediaPopupCallBack, MyUploadCallback, FileFormUriCallback, GalleryDialogCallback, RatingBar.OnRatingBarChangeListener {

    /**
     * Maximum remark length in characters; afterTextChanged trims anything beyond it, and the
     * counter label shows "length/200".
     */
    private static final int MAX_NUM = 200;
    /**
     * Maximum number of photo entries; when an insert would push the list past it the trailing add
     * tile is dropped, and onRemoveMedia puts it back once a slot is free.
     */
    private static final int MAX_MEDIA_NUM = 5;
    private ImageView mImageView_bar1;
    private ImageView mImageView_bar2;
    private TextView mTextView_title;
    private RelativeLayout mRelativeLayout_corner;
    private EditText mEditText;
    private TextView mTextView_length;
    private LinearLayout mLinearLayout_corner;
    private MediaGridView mGridView;
    private TextView mTextView_media_length;
    private TextView mTextView_start;
    private RatingBar mRatingBar;
    private TextView mTextView_receiver;

    /**
     * Star count as a whole number; it stays 0 until the user rates, and navigationBarRight will
     * not send while it is 0.
     */
    private int mRating;
    protected MediaAdapter mMediaAdapter;
    // MediaData.mType: 0 = add button, 1 = photo; mStatus: 1 = loading, 2 = loaded, 4 = failed
    protected List mMediaList;
    /**
     * The three dialogs are built once and reused; every show is guarded by a fragment-tag lookup
     * so a double tap cannot add a second copy.
     */
    protected MediaPopupDialog mMediaPopupDialog;
    protected MediaBrowserDialog mMediaBrowserDialog;
    protected GalleryDialog mGalleryDialog;

    /**
     * Path of the file the camera app is told to write into. It is kept in the saved instance
     * state because the activity can be recreated while the camera app is in front, and
     * onActivityResult needs the path afterwards.
     */
    private String mCurrentPhotoPath;
    /**
     * Kept apart from mHttpRequest so onStringFinishLoading can tell the signature response from
     * the submit response by which object reported.
     */
    private MyHttpRequest mHttpRequestGetSign;
    /**
     * MyUpload tasks of the current upload round; it is also the lock for both upload callbacks.
     * parserGetSign cancels and clears it before a new round starts.
     */
    private List mMyUploadList;
    /**
     * Set when an upload of the current round fails; once the round ends it stops
     * onUploadFinishLoading from calling onSubmit. parserGetSign resets it for each new round.
     */
    private boolean mUploadFailed;
    private MyHttpRequest mHttpRequest;
    /**
     * Course and student data passed in under the "TransferData" extra; initView reads it
     * immediately, so it must be present when the activity starts.
     */
    private TransferDataStudent mTransferData;
    /**
     * Single progress dialog shared by the signature, upload and submit steps; each step changes
     * its message and shows it again.
     */
    private ProgressDialog mProgressDialog;
    private LinearLayout mLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark_send);
        // Restores the camera target path after recreation so a pending camera result can still be
        // matched to its file.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }

        // navigation bar
        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);
        mNavigationBarTitle.setText("编写评语");
        mNavigationBarRight.setImageResource(R.mipmap.send_icon_n);
        mNavigationBarRight.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        mTransferData = (TransferDataStudent) intent.getSerializableExtra("TransferData");

        mRating = 0;

        // initView builds mMediaList and the views that the later callbacks use; initHttp creates
        // the progress dialog that onDestroy dismisses.
        initView();
        initHttp();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    private void initView() {
        mLinearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        mImageView_bar1 = (ImageView) findViewById(R.id.image_bar1);
        mImageView_bar2 = (ImageView) findViewById(R.id.image_bar2);
        mTextView_title = (TextView) findViewById(R.id.textView_title);
        mRelativeLayout_corner = (RelativeLayout) findViewById(R.id.relativeLayout_corner);
        mEditText = (EditText) findViewById(R.id.editText);
        mTextView_length = (TextView) findViewById(R.id.textView_length);
        mLinearLayout_corner = (LinearLayout) findViewById(R.id.linearLayout_corner);
        mGridView = (MediaGridView) findViewById(R.id.gridView);
        mTextView_media_length = (TextView) findViewById(R.id.textView_media_length);
        mTextView_start = (TextView) findViewById(R.id.textView_start);
        mRatingBar = (RatingBar) findViewById(R.id.ratingBar);
        mTextView_receiver = (TextView) findViewById(R.id.textView_receiver);

        // The list starts with only the add tile. Every image is inserted at size - 1, so the add
        // tile stays last while it is present.
        mMediaList = new ArrayList();
        mMediaList.add(new MediaData(MediaData.kTYPE_ADD, null));
        // The adapter works on this same list instance, so each change below is followed by
        // notifyDataSetChanged.
        mMediaAdapter = new MediaAdapter(this, mMediaList, MediaAdapter.kTYPE_REMARK_SEND);
        mGridView.setAdapter(mMediaAdapter);
        mMyUploadList = new ArrayList();
        // Tapping the background hides the soft keyboard.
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

        // The counters start at zero and are updated by afterTextChanged and by every media insert
        // or removal.
        mTextView_length.setText("0/" + MAX_NUM);
        mEditText.addTextChangedListener(this);
        mGridView.setOnItemClickListener(this);
        mTextView_media_length.setText("0/" + MAX_MEDIA_NUM);
        mRatingBar.setOnRatingBarChangeListener(this);

        // Course type 1 selects the second bar image, the first corner drawable and a purple tint;
        // any other value selects the green variant. The same test later picks the single or group
        // request in onSubmit and the parser in onStringFinishLoading.
        if (mTransferData.dataCourse.mCourseType == 1) {
            // 1对1
            mImageView_bar1.setVisibility(View.INVISIBLE);
            mImageView_bar2.setVisibility(View.VISIBLE);
            mRelativeLayout_corner.setBackgroundResource(R.drawable.homework_send_corner1);
            mLinearLayout_corner.setBackgroundResource(R.drawable.homework_send_corner1);
            setNavigationBarColor(Color.argb(255, 143, 122, 234));
            mTextView_start.setTextColor(0xFF8f7aea);
        } else {
            // 多人
            mImageView_bar1.setVisibility(View.VISIBLE);
            mImageView_bar2.setVisibility(View.INVISIBLE);
            mRelativeLayout_corner.setBackgroundResource(R.drawable.homework_send_corner2);
            mLinearLayout_corner.setBackgroundResource(R.drawable.homework_send_corner2);
            setNavigationBarColor(Color.argb(255, 131, 184, 85));
            mTextView_start.setTextColor(0xFF83b855);
        }

        GlobalCode.adjustFontSize(mTextView_title, mTransferData.dataCourse.mCourseName);

        // Joins the student names with "、" and no trailing separator, e.g. names A, B, C give
        // "A、B、C"; an empty list leaves the receiver text empty.
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < mTransferData.studentNameArr.size(); i++) {
            if (i < mTransferData.studentNameArr.size() - 1) {
                stringBuffer.append(mTransferData.studentNameArr.get(i) + "、");
            } else {
                stringBuffer.append(mTransferData.studentNameArr.get(i));
            }
        }
        mTextView_receiver.setText(stringBuffer.toString());

        // Restores the unsent draft and puts the cursor at its end. The text watcher is already
        // registered, so this setText also runs afterTextChanged.
        if (GlobalCode.homeworkDraft != null) {
            mEditText.setText(GlobalCode.homeworkDraft);
            mEditText.setSelection(GlobalCode.homeworkDraft.length());
            mTextView_length.setText(String.valueOf(GlobalCode.homeworkDraft.length()) + "/" + MAX_NUM);
        }
    }

    /**
     * Both requests are POST and report back through onStringFinishLoading or
     * onStringFailWithError.
     */
    private void initHttp() {
        mHttpRequest = new MyHttpRequest(this);
        mHttpRequestGetSign = new MyHttpRequest(this);
        mHttpRequest.mRequestMethod = "POST";
        mHttpRequestGetSign.mRequestMethod = "POST";
        mProgressDialog = GlobalCode.newProgressDialog(this);
    }

    /**
     * Tears down the screen: closes the dialog, stops photo reads and deletes the upload cache
     * files.
     */
    protected void onDestroy() {
        super.onDestroy();
        GlobalCode.print("~ RemarkSendActivity onDestroy");
        // Dismissing here keeps the progress dialog's window from outliving the activity.
        mProgressDialog.dismiss();
        // Photos still being read are cancelled so their FileFormUri tasks stop; finished ones
        // have nothing left to cancel.
        for (Object tempObject: mMediaList) {
            MediaData mediaData = (MediaData)tempObject;
            if (mediaData.mType == MediaData.kTYPE_IMAGE) {
                if (mediaData.mFileFormUri != null) {
                    if (mediaData.mStatus != MediaData.kSTATUS_OK) {
                        mediaData.mFileFormUri.cancel(true);
                    }
                }
            }
        }
        mMediaList.clear();
        // Deletes the camera files and other files in the upload cache folder once the screen goes
        // away.
        clearAllCache();
    }

    /**
     * Saves the typed text as the draft, then returns to the student list screen.
     */
    public void goBack() {
        // The draft is written only when the text differs from it. A null draft never equals the
        // text, so a first draft is always stored, and empty text clears it to null; saveAccount
        // then persists the change.
        if (!mEditText.getText().toString().equals(GlobalCode.homeworkDraft)) {
            if (mEditText.getText() != null && !mEditText.getText().toString().equals("")) {
                GlobalCode.homeworkDraft = mEditText.getText().toString();
            } else {
                GlobalCode.homeworkDraft = null;
            }
            GlobalCode.saveAccount(this);
        }
        // REORDER_TO_FRONT brings an existing instance of the student list forward instead of
        // stacking a new one.
        Intent intent= new Intent(this, HomeworkStudentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    /**
     * Handles the send action. It checks, in order, that text was entered, that every photo has
     * loaded and that a rating was given, then asks for confirmation.
     */
    public void navigationBarRight() {
        hideKeyboard();
        // Holds the media lock so the list cannot change during the checks.
        synchronized (mMediaList) {
            if (mEditText.length() > 0) {
                for (int i = 0; i < mMediaList.size(); i++) {
                    MediaData mediaData = (MediaData)mMediaList.get(i);
                    // Status other than OK covers both still-reading and failed photos, so a
                    // failed photo must be removed before the remark can be sent.
                    if (mediaData.mType == MediaData.kTYPE_IMAGE && mediaData.mStatus != MediaData.kSTATUS_OK) {
                        GlobalCode.alert(this, "提示", "照片未加载！");
                        return;
                    }
                }

                if (mRating <= 0) {
                    GlobalCode.alert(RemarkSendActivity.this, "提示", "请评星！");
                    return;
                }

                // The confirmation dialog is not cancelable, and its key listener swallows back
                // and search, so only its two buttons close it.
                AlertDialog.Builder builder = new AlertDialog.Builder(RemarkSendActivity.this);
                builder.setTitle("确认发布？");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Counts image entries only; the add tile is skipped. The count becomes
                        // the number of signatures requested.
                        int uploadNum = 0;
                        for (int i = 0; i < mMediaList.size(); i++) {
                            MediaData mediaData = (MediaData)mMediaList.get(i);
                            if (mediaData.mType == MediaData.kTYPE_IMAGE) {
                                uploadNum++;
                            }
                        }
                        // With photos, the flow continues in parserGetSign and the uploads, and
                        // onSubmit runs only after they all succeed. Without photos, the remark is
                        // posted at once.
                        if (uploadNum > 0) {
                            httpRequestGetSign(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID, uploadNum);
                            mProgressDialog.setMessage("加载中...");
                            mProgressDialog.show();
                        } else {
                            onSubmit();
                        }
                    }
                });
                builder.setCancelable(false);
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                builder.show();
            } else {
                GlobalCode.alert(this, "提示", "请输入评语内容！");
            }
        }
    }

    /**
     * Builds and sends the final post. For photo posts it is called only after each image entry
     * has received an mImageUrl in parserGetSign.
     */
    protected void onSubmit() {
        // The text goes into a query string, so it is URI-encoded first.
        String content = Uri.encode(mEditText.getText().toString());
        List picList = new ArrayList();
        for (int i = 0; i < mMediaList.size(); i++) {
            MediaData mediaData = (MediaData)mMediaList.get(i);
            if (mediaData.mType == MediaData.kTYPE_IMAGE) {
                picList.add(mediaData.mImageUrl);
            }
        }
        // pics stays null when there are no photos, which makes the request builders leave out the
        // images parameter; two photos give "urlA,urlB" in list order.
        String pics = null;
        if (picList.size() > 0) {
            pics = TextUtils.join(",", picList);
        }
        int score = mRating;
        if (mTransferData.dataCourse.mCourseType == 1) {
            httpRequestSingle(GlobalCode.username,
                    GlobalCode.token,
                    GlobalCode.teacherID,
                    mTransferData.dataCourse.mSubjectId,
                    mTransferData.dataCourse.mSubjectLevelId,
                    content, pics,
                    score);
        } else {
            httpRequestGroup(GlobalCode.username,
                    GlobalCode.token,
                    GlobalCode.teacherID,
                    mTransferData.dataCourse.mClassId,
                    content,
                    pics,
                    score);
        }
        // The dialog is closed again in onStringFinishLoading or onStringFailWithError.
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Trims input past MAX_NUM, e.g. a paste bringing the text to 230 characters deletes
     * characters 200 to 229 and the label shows "200/200". The delete fires this method again, but
     * the second pass finds 200 characters and only refreshes the label.
     */
    public void afterTextChanged(Editable s) {
        if (s.length() > MAX_NUM) {
            s.delete(MAX_NUM, s.length());
        }
        mTextView_length.setText(String.valueOf(s.length()) + "/" + MAX_NUM);
    }

    /**
     * position indexes the adapter's data, which is mMediaList. The add tile opens the source
     * popup, a loaded photo opens the browser at that position, and taps on photos still reading
     * or failed do nothing.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        synchronized (mMediaList) {
            MediaData mediaData = (MediaData)mMediaAdapter.mData.get(position);
            if (mediaData.mType == MediaData.kTYPE_ADD) {
                if (getSupportFragmentManager().findFragmentByTag("MediaPopupDialog") == null) {
                    FragmentManager fm = getSupportFragmentManager();
                    mMediaPopupDialog.show(fm, "MediaPopupDialog");
                }
            } else if (mediaData.mType == MediaData.kTYPE_IMAGE) {
                if (mediaData.mStatus == MediaData.kSTATUS_OK) {
                    if (getSupportFragmentManager().findFragmentByTag("MediaBrowserDialog") == null) {
                        FragmentManager fm2 = getSupportFragmentManager();
                        mMediaBrowserDialog.setList(this, mMediaList, position);
                        mMediaBrowserDialog.show(fm2, "MediaBrowserDialog");
                    }
                }
            }
        }
    }

    /**
     * Routes the popup choice to the album or camera path and closes the popup in either case.
     */
    public void onMediaPopupClickItem(MediaPopupDialog dialog, int type) {
        if (type == MediaPopupDialog.TYPE_ALBUM) {
            pickPhoto();
        } else if (type == MediaPopupDialog.TYPE_CAMERA) {
            takeCamera();
        }
        mMediaPopupDialog.dismiss();
    }

    /**
     * The cast truncates, so a rating of 3.5 is stored as 3.
     */
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        mRating = (int)rating;
    }

    /**
     * On Android 6.0 and later the read permission is requested first, and the gallery opens from
     * onRequestPermissionsResult once it is granted; older versions open it directly.
     */
    private void pickPhoto() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // The popup's TYPE_ALBUM value doubles as the request code, so the permission
                // result can be routed back to the album path.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MediaPopupDialog.TYPE_ALBUM);
            } else {
                pickPhoto2();
            }
        } else {
            pickPhoto2();
        }
    }

    private void takeCamera() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // The TYPE_CAMERA value is the request code here and for the camera activity
                // result.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MediaPopupDialog.TYPE_CAMERA);
            } else {
                takeCamera2();
            }
        } else {
            takeCamera2();
        }
    }

    /**
     * Resumes the album or camera action after the permission prompt; a denial does nothing
     * further.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isGranted = false;
        // Only the first result is checked, since each request asks for one permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            isGranted = true;
        }
        if (requestCode == MediaPopupDialog.TYPE_ALBUM) {
            if (isGranted) {
                pickPhoto2();
            }
        } else if (requestCode == MediaPopupDialog.TYPE_CAMERA) {
            if (isGranted) {
                takeCamera2();
            }
        }
    }

    /**
     * Opens the in-app gallery picker; its selection arrives in onGalleryDialogOK.
     */
    private void pickPhoto2() {
        if (getSupportFragmentManager().findFragmentByTag("GalleryDialog") == null) {
            FragmentManager fm = getSupportFragmentManager();
            mGalleryDialog.show(fm, "GalleryDialog");
        }
    }

    /**
     * Starts the camera app with an output file in the upload cache; the photo is picked up in
     * onActivityResult using mCurrentPhotoPath.
     */
    private void takeCamera2() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without any camera on the device nothing is launched.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            try {
                File photoFile = createImageFile();
                if (photoFile != null) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        Uri photoURI = FileProvider.getUriForFile(this, "calvivo.com.teacher.fileprovider", photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    } else {
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // The intent is started even if creating the file threw, in which case it carries no
            // output location.
            startActivityForResult(takePictureIntent, MediaPopupDialog.TYPE_CAMERA);
        }
    }

    /**
     * Called when the user is done browsing (clicked on the OK button)
     */
    public void onGalleryDialogOK(GalleryDialog dialog, final List paths) {
        // Copies each selected path into a String list before the media list is locked.
        List<String> arr = new ArrayList<>();
        for (Object path: paths) {
            arr.add(String.format("%s", (String) path));
        }
        synchronized (mMediaList) {
            // Each path starts an asynchronous read and is inserted before the add tile with
            // status READING. E.g. three photos plus the add tile and three new paths: the first
            // makes five entries; the second makes six, so the add tile is removed and the loop
            // stops, and the third path is ignored.
            for (String path: arr) {
                Uri uri = Uri.fromFile(new File(path));
                FileFormUri fileFormUri = new FileFormUri(this, this);
                fileFormUri.get(uri);
                MediaData mediaData = new MediaData(MediaData.kTYPE_IMAGE, fileFormUri);
                mediaData.mStatus = MediaData.kSTATUS_READING;
                mMediaList.add(mMediaList.size() - 1, mediaData);
                if (mMediaList.size() > MAX_MEDIA_NUM) {
                    mMediaList.remove(mMediaList.size() - 1);
                    break;
                }
            }
            // Counts every non-add entry, including ones still reading or failed, for the "n/5"
            // label.
            int mediaNum = 0;
            for (Object object: mMediaList) {
                MediaData mediaData = (MediaData)object;
                if (mediaData.mType != MediaData.kTYPE_ADD) {
                    mediaNum++;
                }
            }
            mTextView_media_length.setText(String.valueOf(mediaNum) + "/" + MAX_MEDIA_NUM);
            mMediaAdapter.notifyDataSetChanged();
        }
        // Closes the gallery dialog only when it is actually attached.
        if (getSupportFragmentManager().findFragmentByTag("GalleryDialog") != null) {
            mGalleryDialog.dismiss();
        }
    }

    /**
     * Names the file CAMERA_ plus the current time in milliseconds with a .jpg suffix, and records
     * its path in mCurrentPhotoPath before returning it.
     */
    private File createImageFile() throws IOException {
        String timeStamp = "CAMERA_" + System.currentTimeMillis();
        String imageFileName = timeStamp + ".jpg";
        File cacheDir = null;
        // External cache is used when storage is mounted or built in, otherwise internal cache;
        // clearAllCache makes the same choice so it cleans the same folder.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cacheDir = getExternalCacheDir();
        } else {
            cacheDir = getCacheDir();
        }
        // Creates the upload subfolder if needed; clearAllCache empties it when the screen is
        // destroyed.
        File uploadDir = new File(cacheDir + "/upload");
        if (!uploadDir.exists()) {
            uploadDir.mkdirs();
        }

        File image = new File(cacheDir + "/upload", imageFileName);
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Only RESULT_OK results are handled; a cancelled camera or picker leaves the list unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == MediaPopupDialog.TYPE_ALBUM) {
                // For the album code the picked Uri comes from the result data; a missing Uri
                // shows an error toast instead.
                if (data != null && data.getData() != null) {
                    Uri mImageCaptureUri = data.getData();
                    synchronized (mMediaList) {
                        FileFormUri fileFormUri = new FileFormUri(this, this);
                        fileFormUri.get(mImageCaptureUri);
                        MediaData mediaData = new MediaData(MediaData.kTYPE_IMAGE, fileFormUri);
                        mediaData.mStatus = MediaData.kSTATUS_READING;
                        mMediaList.add(mMediaList.size() - 1, mediaData);
                        // Same cap as the gallery path: a sixth entry pushes out the trailing add
                        // tile.
                        if (mMediaList.size() > MAX_MEDIA_NUM) {
                            mMediaList.remove(mMediaList.size() - 1);
                        }
                        int mediaNum = 0;
                        for (Object object: mMediaList) {
                            MediaData mediaData2 = (MediaData)object;
                            if (mediaData2.mType != MediaData.kTYPE_ADD) {
                                mediaNum++;
                            }
                        }
                        mTextView_media_length.setText(String.valueOf(mediaNum) + "/" + MAX_MEDIA_NUM);
                        mMediaAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == MediaPopupDialog.TYPE_CAMERA && mCurrentPhotoPath != null) {
                Uri uri = Uri.fromFile(new File(mCurrentPhotoPath));
                synchronized (mMediaList) {
                    FileFormUri fileFormUri = new FileFormUri(this, this);
                    fileFormUri.get(uri);
                    MediaData mediaData = new MediaData(MediaData.kTYPE_IMAGE, fileFormUri);
                    mediaData.mStatus = MediaData.kSTATUS_READING;
                    mMediaList.add(mMediaList.size() - 1, mediaData);
                    if (mMediaList.size() > MAX_MEDIA_NUM) {
                        mMediaList.remove(mMediaList.size() - 1);
                    }
                    int mediaNum = 0;
                    for (Object object: mMediaList) {
                        MediaData mediaData2 = (MediaData)object;
                        if (mediaData2.mType != MediaData.kTYPE_ADD) {
                            mediaNum++;
                        }
                    }
                    mTextView_media_length.setText(String.valueOf(mediaNum) + "/" + MAX_MEDIA_NUM);
                    mMediaAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Marks the entry whose FileFormUri reported as loaded, stores the cache file used for the
     * upload and builds its thumbnail.
     */
    public void onFileFormUriFinishLoading(FileFormUri fileFormUri, File file) {
        synchronized (mMediaList) {
            for (int i = 0; i < mMediaList.size(); i++) {
                MediaData mediaData = (MediaData)mMediaList.get(i);
                // Entries are matched by their FileFormUri object, so several photos loading at
                // once are told apart; an entry already removed is simply not found.
                if (mediaData.mType == MediaData.kTYPE_IMAGE && mediaData.mFileFormUri.equals(fileFormUri)) {
                    mediaData.mStatus = MediaData.kSTATUS_OK;
                    mediaData.mCacheFile = file;
                    // The thumbnail is created here, before the grid is refreshed, so the adapter
                    // can show it right away.
                    mediaData.mThumbnailUri = createThumbnail(file);
                    break;
                }
            }
            mMediaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks the matching entry as failed; it stays in the grid and blocks sending until the user
     * removes it.
     */
    public void onFileFormUriFailWithError(FileFormUri fileFormUri) {
        synchronized (mMediaList) {
            for (int i = 0; i < mMediaList.size(); i++) {
                MediaData mediaData = (MediaData)mMediaList.get(i);
                if (mediaData.mType == MediaData.kTYPE_IMAGE && mediaData.mFileFormUri.equals(fileFormUri)) {
                    mediaData.mStatus = MediaData.kSTATUS_FAIL;
                    break;
                }
            }
            mMediaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes a JPEG thumbnail named "thumbnail_" plus the source name into the source file's
     * folder and returns its file Uri. The bitmap is recycled in the finally block once it has
     * been written.
     */
    private Uri createThumbnail(File file) {
        String fileName = "thumbnail_" + file.getName();
        Bitmap bitmap = createThumbnailBitmap(file);
        File outputFile = new File(file.getParentFile(), fileName);
        try {
            FileOutputStream out = new FileOutputStream(outputFile);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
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
        Uri uri = Uri.fromFile(outputFile);
        return uri;
    }

    /**
     * Decodes the image twice: first only its size, then a subsampled bitmap, so the full-size
     * image is never loaded into memory.
     */
    private Bitmap createThumbnailBitmap(File file) {
        Bitmap bitmap = null;
        Uri uri = Uri.fromFile(file);
        BitmapFactory.Options options;
        InputStream input;
        try {
            options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and
            // returns no pixels.
            options.inJustDecodeBounds = true;
            input = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(input, null, options);
            input.close();
            final int width = options.outWidth;
            final int height = options.outHeight;
            // The scale targets about 50 pixels on the shorter side. E.g. 4000x3000 gives min(80,
            // 60) = 60; BitmapFactory rounds inSampleSize down to a power of two, so 32 is used
            // and the result is about 125x93. An image under 50 pixels on a side gives 0, which is
            // treated as 1.
            int scale = Math.min(width / 50, height / 50);

            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;

            // The stream was used up by the bounds pass, so it is opened again for the real
            // decode.
            input = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(input, null, options);
            input.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Asks before deleting a media entry; the dialog is not cancelable and ignores back and
     * search, and only "confirm" calls onRemoveMedia.
     */
    public void onRemoveMediaAlertDialog(final MediaData mediaData) {
        synchronized (mMediaList) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("确认删除？");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onRemoveMedia(mediaData);
                }
            });
            builder.setCancelable(false);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * Removes one entry, cancels its read if it has not finished, restores the add tile when there
     * is room, and refreshes the counter and grid.
     */
    private void onRemoveMedia(MediaData mediaData) {
        synchronized (mMediaList) {
            mMediaList.remove(mediaData);
            if (mediaData.mType == MediaData.kTYPE_IMAGE) {
                if (mediaData.mFileFormUri != null) {
                    if (mediaData.mStatus != MediaData.kSTATUS_OK) {
                        mediaData.mFileFormUri.cancel(true);
                    }
                }
            }
            int addNum = 0;
            int imageNum = 0;
            for (Object object: mMediaList) {
                MediaData mediaData2 = (MediaData)object;
                if (mediaData2.mType == MediaData.kTYPE_ADD) {
                    addNum++;
                } else {
                    imageNum++;
                }
            }
            // Re-adds the add tile at the end only if it is missing and fewer than MAX_MEDIA_NUM
            // photos remain, e.g. removing one of five photos brings it back with four photos
            // before it.
            if (addNum == 0 && imageNum < MAX_MEDIA_NUM) {
                mMediaList.add(new MediaData(MediaData.kTYPE_ADD, null));
            }
            int mediaNum = 0;
            for (Object object: mMediaList) {
                MediaData mediaData2 =( MediaData)object;
                if (mediaData2.mType != MediaData.kTYPE_ADD) {
                    mediaNum++;
                }
            }
            mTextView_media_length.setText(String.valueOf(mediaNum) + "/" + MAX_MEDIA_NUM);
            mMediaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Deletes the files directly inside the "upload" folder of the chosen cache directory; other
     * cache folders and nested folders are left alone.
     */
    private void clearAllCache() {
        File cacheDir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cacheDir = getExternalCacheDir();
        } else {
            cacheDir = getCacheDir();
        }
        if (cacheDir != null && cacheDir.exists() && cacheDir.isDirectory()) {
            for (File item : cacheDir.listFiles()) {
                if (item.isDirectory()) {
                    if (item.getName().equals("upload")) {
                        for (File item2 : item.listFiles()) {
                            item2.delete();
                        }
                    }
                }
            }
        }
    }

    // request methods
    private void httpRequestGetSign(String username, String token, String teacherId, int number) {
        // Asks the server for upload signatures; count is the number of photos, and parserGetSign
        // expects one entry per photo.
        List parameters = new ArrayList();
        parameters.add(new MyHttpParameters("token", token));
        parameters.add(new MyHttpParameters("teacherId", teacherId));
        parameters.add(new MyHttpParameters("count", "" + number));
        String requestUrl = "https://web.app.example/app/teacher/image/ajax/getsign?" + MyHttpParameters.parameterstoString(parameters);
        // The response arrives in onStringFinishLoading on the mHttpRequestGetSign branch.
        mHttpRequestGetSign.requestString(requestUrl);
    }

    // 1 对 1
    private void httpRequestSingle(String username,
                                   String token,
                                   String teacherId,
                                   int subjectId,
                                   int subjectLevelId,
                                   String content,
                                   String pics,
                                   int score) {
        // Joins the student ids with commas and no trailing separator, e.g. ids 12 and 34 give
        // "12,34".
        StringBuffer studentIds = new StringBuffer();
        for (int i = 0; i < mTransferData.studentIdArr.size(); i++) {
            if (i < mTransferData.studentIdArr.size() - 1) {
                studentIds.append(mTransferData.studentIdArr.get(i) + ",");
            } else {
                studentIds.append(mTransferData.studentIdArr.get(i));
            }
        }

        List parameters = new ArrayList();
        parameters.add(new MyHttpParameters("token", token));
        parameters.add(new MyHttpParameters("teacherId", teacherId));
        parameters.add(new MyHttpParameters("subjectLevelId", "" + subjectLevelId));
        parameters.add(new MyHttpParameters("studentIds", studentIds.toString()));
        parameters.add(new MyHttpParameters("content", content));
        parameters.add(new MyHttpParameters("score", "" + score));
        // The images parameter is sent only when photos were uploaded.
        if (pics != null) {
            parameters.add(new MyHttpParameters("images", pics));
        }
        // The single course and group course posts go to the same endpoint; they differ only in
        // sending subjectLevelId or classId.
        String requestUrl = "https://web.app.example/app/teacher/classcomment/ajax/add?" + MyHttpParameters.parameterstoString(parameters);
        mHttpRequest.requestString(requestUrl);
    }

    // 多人
    private void httpRequestGroup(String username,
                                  String token,
                                  String teacherId,
                                  int classId,
                                  String content,
                                  String pics,
                                  int score) {
        // Same comma join of student ids as in httpRequestSingle.
        StringBuffer studentIds = new StringBuffer();
        for (int i = 0; i < mTransferData.studentIdArr.size(); i++) {
            if (i < mTransferData.studentIdArr.size() - 1) {
                studentIds.append(mTransferData.studentIdArr.get(i) + ",");
            } else {
                studentIds.append(mTransferData.studentIdArr.get(i));
            }
        }

        List parameters = new ArrayList();
        parameters.add(new MyHttpParameters("token", token));
        parameters.add(new MyHttpParameters("teacherId", teacherId));
        // The group post identifies the class instead of a subject level.
        parameters.add(new MyHttpParameters("classId", "" + classId));
        parameters.add(new MyHttpParameters("studentIds", studentIds.toString()));
        parameters.add(new MyHttpParameters("content", content));
        parameters.add(new MyHttpParameters("score", "" + score));
        if (pics != null) {
            parameters.add(new MyHttpParameters("images", pics));
        }
        String requestUrl = "https://web.app.example/app/teacher/classcomment/ajax/add?" + MyHttpParameters.parameterstoString(parameters);
        mHttpRequest.requestString(requestUrl);
    }

    /**
     * Tells the two requests apart by object. The signature response leaves the progress dialog
     * open, because parserGetSign reuses it for the upload step; the submit response closes it
     * before parsing.
     */
    public void onStringFinishLoading(MyHttpRequest dataRequest, String response) {
        if (dataRequest.equals(mHttpRequestGetSign)) {
            parserGetSign(response);
        } else if (dataRequest.equals(mHttpRequest)) {
            mProgressDialog.cancel();
            mProgressDialog.hide();
            // Uses the same course type test as onSubmit, so the parser matches the request that
            // was sent.
            if (mTransferData.dataCourse.mCourseType == 1) {
                parserSingle(response);
            } else {
                parserGroup(response);
            }
        }
    }

    /**
     * Any failed request only closes the progress dialog; no message is shown and the user can
     * press send again.
     */
    public void onStringFailWithError(MyHttpRequest dataRequest) {
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    /**
     * Each upload removes itself from mMyUploadList. The remark is submitted only when a success
     * callback empties the list and no upload of that round has failed. If the last callback is a
     * failure, only the progress dialog closes and nothing is sent.
     */
    public void onUploadFinishLoading(MyUpload myUpload, String response) {
        synchronized (mMyUploadList) {
            mMyUploadList.remove(myUpload);
            // The upload is removed before the size check, so only the callback of the last upload
            // of the round sees an empty list.
            if (mMyUploadList.size() == 0) {
                mProgressDialog.cancel();
                mProgressDialog.hide();
                if (!mUploadFailed) {
                    onSubmit();
                }
            }
        }
    }

    public void onUploadFailWithError(MyUpload myUpload, String response) {
        synchronized (mMyUploadList) {
            // remove returns false for an upload that was already cleared when a newer round
            // started, so a late failure from an old round does not mark the new round as failed.
            if (mMyUploadList.remove(myUpload)) {
                mUploadFailed = true;
            }
            if (mMyUploadList.size() == 0) {
                mProgressDialog.cancel();
                mProgressDialog.hide();
            }
        }
    }

    /**
     * Turns the signature response into one map of string fields per entry of the first array
     * under "data", then starts one upload per photo, pairing signature i with the i-th photo in
     * list order.
     */
    private void parserGetSign(String response) {
        List list = new ArrayList();
        try {
            // A non-null result from mJsonParser.error is taken as a successful response;
            // otherwise nothing below runs.
            JSONObject jsonObject = mJsonParser.error(response);
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.getJSONArray("data").getJSONArray(0);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    Map map = new HashMap();
                    Iterator iterator = jsonObject2.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        String value = GlobalCode.jsonGetString(jsonObject2, key, null);
                        map.put(key, value);
                    }
                    list.add(map);
                }

                // Cancels and forgets any uploads from an earlier round and resets the failure
                // flag, so only the new uploads decide whether onSubmit runs.
                for (int i = 0; i < mMyUploadList.size(); i++) {
                    MyUpload myUpload = (MyUpload)mMyUploadList.get(i);
                    myUpload.cancel(true);
                }
                mMyUploadList.clear();
                mUploadFailed = false;
                List uploadList = new ArrayList();
                for (int i = 0; i < mMediaList.size(); i++) {
                    MediaData mediaData = (MediaData)mMediaList.get(i);
                    if (mediaData.mType == MediaData.kTYPE_IMAGE) {
                        uploadList.add(mediaData);
                    }
                }
                // Uploads start only when the server returned exactly one signature per photo.
                if (uploadList.size() == list.size()) {
                    for (int i = 0; i < list.size(); i++) {
                        Map map = (Map)list.get(i);
                        String fileName = GlobalCode.mapToString(map, "fileName", null);
                        // The upload address is the storage host plus fileName, with the signature
                        // appended as the sign query parameter.
                        String url = "https://image-YOUR_APP_ID.cos.ap-guangzhou.myqcloud.com" + fileName + "?sign=" + GlobalCode.mapToString(map, "sign", null);
                        MediaData mediaData = (MediaData)uploadList.get(i);
                        MyUpload myUpload = new MyUpload(this, this);
                        myUpload.upload(url, mediaData.mCacheFile);
                        mMyUploadList.add(myUpload);
                        // The public address is set before the upload finishes; onSubmit reads it
                        // only after every upload of the round has succeeded.
                        mediaData.mImageUrl = "https://cdn.image.app.example" + fileName;
                    }
                }
                // Switches the shared dialog to the upload message; onUploadFinishLoading or
                // onUploadFailWithError closes it when the round ends.
                mProgressDialog.setMessage("上传中...");
                mProgressDialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A successful single course post leads to the record screen; on an error nothing changes and
     * the text stays for another try.
     */
    private void parserSingle(String response) {
        try {
            JSONObject jsonObject = mJsonParser.error(response);
            if (jsonObject != null) {
                gotoRecord();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same handling as parserSingle for the group post.
     */
    private void parserGroup(String response) {
        try {
            JSONObject jsonObject = mJsonParser.error(response);
            if (jsonObject != null) {
                gotoRecord();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves after a successful post and opens the record screen.
     */
    private void gotoRecord() {
        // The draft is cleared and saved so the sent text does not come back the next time the
        // screen opens.
        GlobalCode.homeworkDraft = null;
        GlobalCode.saveAccount(this);
        Intent intent = new Intent(this, HomeworkSegmentedActivity.class);
        // CLEAR_TOP removes the screens above an existing record screen, and isHomework false
        // tells it to open on the remark side.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isHomework", false);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        finish();
    }
}
