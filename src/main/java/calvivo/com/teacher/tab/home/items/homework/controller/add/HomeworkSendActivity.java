/*
 * Lets a teacher compose a homework text of up to 200 characters with up to five photos, and sends
 * it to the students passed in the starting intent. Photos come from the gallery dialog, from a
 * picker result or from the camera. Each is copied in the background by a FileFormUri whose
 * callbacks mark its MediaData entry loaded or failed and build a thumbnail. Sending runs as a
 * chain of callbacks: confirm, request one upload signature per photo, upload every cached file,
 * then post the homework to the single-subject or class endpoint and open the record screen. All
 * changes to mMediaList happen inside synchronized(mMediaList) and keep the trailing add entry in
 * place. The unsent text is kept as a draft in GlobalCode.
 */
package calvivo.com.teacher.tab.home.items.homework.controller.add;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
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

public class HomeworkSendActivity extends MyAppCompatActivity implements TextWatcher, AdapterView.OnItemClickListener, MediaPopupCallBack, MyUploadCallback, FileFormUriCallback, GalleryDialogCallback
{
    /**
     * Character limit for the homework text. afterTextChanged cuts anything longer, and the
     * counter below the box shows the length against it.
     */
    private final static int MAX_NUM = 200;
    /**
     * Upper bound on the size of mMediaList. When photos alone fill it, the trailing add entry is
     * removed, so a homework carries at most five photos.
     */
    private final static int MAX_MEDIA_NUM = 5;

    private LinearLayout mLinearLayout;
    private ImageView mImageView_bar1;
    private ImageView mImageView_bar2;
    private TextView mTextView_title;
    private RelativeLayout mRelativeLayout_corner;
    private EditText mEditText;
    private TextView mTextView_length;
    private LinearLayout mLinearLayout_corner;
    private MediaGridView mGridView;
    private TextView mTextView_media_length;
    private TextView mTextView_receiver;

    protected MediaAdapter mMediaAdapter;
    /**
     * Raw list of MediaData handed to the grid adapter and the browser dialog. Photo entries sit
     * in front of the single add entry, and each change is followed by notifyDataSetChanged.
     */
    protected List mMediaList;
    protected GalleryDialog mGalleryDialog;
    protected MediaPopupDialog mMediaPopupDialog;
    protected MediaBrowserDialog mMediaBrowserDialog;
    /**
     * File the camera app is told to write into. It is saved in onSaveInstanceState and restored
     * in onCreate, so the camera result still finds the photo if the activity was recreated while
     * the camera ran.
     */
    private String mCurrentPhotoPath;
    /**
     * Uploads of the current batch that are still running. Each finished or failed upload is
     * removed, and mUploadFailed records whether any of them failed. parserGetSign resets both
     * before a new batch.
     */
    private List mMyUploadList;
    private boolean mUploadFailed;

    /**
     * Two request objects are kept so that onStringFinishLoading can tell a signature response
     * from a submit response by object identity.
     */
    private MyHttpRequest mHttpRequestGetSign;
    private MyHttpRequest mHttpRequest;

    private ProgressDialog mProgressDialog;

    /**
     * Read from the "TransferData" intent extra. It supplies the course type, course name, class
     * and subject ids and the parallel student name and id lists.
     */
    private TransferDataStudent mTransferData;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_send);
        // Restores the camera file path before anything else, because onActivityResult may arrive
        // right after a recreation.
        if (savedInstanceState != null)
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);
        mNavigationBarTitle.setText("布置作业");
        mNavigationBarRight.setImageResource(R.mipmap.send_icon_n);
        mNavigationBarRight.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        // initView reads mTransferData at once, so the extra has to be read before initView is
        // called.
        mTransferData = (TransferDataStudent)intent.getSerializableExtra("TransferData");
        initView();
        initHttp();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    private void initView()
    {
        mLinearLayout = (LinearLayout)findViewById(R.id.linearLayout);
        mImageView_bar1 = (ImageView)findViewById(R.id.image_bar1);
        mImageView_bar2 = (ImageView)findViewById(R.id.image_bar2);
        mTextView_title = (TextView)findViewById(R.id.textView_title);
        mRelativeLayout_corner = (RelativeLayout)findViewById(R.id.relativeLayout_corner);
        mEditText = (EditText)findViewById(R.id.editText);
        mTextView_length = (TextView)findViewById(R.id.textView_length);
        mLinearLayout_corner = (LinearLayout)findViewById(R.id.linearLayout_corner);
        mGridView = (MediaGridView)findViewById(R.id.gridView);
        mTextView_media_length = (TextView)findViewById(R.id.textView_media_length);
        mTextView_receiver = (TextView)findViewById(R.id.textView_receiver);

        // the list always ends with an "add" item (type 0)
        mMediaList = new ArrayList();
        // Starts with only the add entry, so the grid first shows a single add tile and the media
        // counter starts at 0.
        mMediaList.add(new MediaData(MediaData.kTYPE_ADD, null));
        mMediaAdapter = new MediaAdapter(this, mMediaList, MediaAdapter.kTYPE_HOMEWORK_SEND);
        mGridView.setAdapter(mMediaAdapter);
        mMyUploadList = new ArrayList();

        // Tapping the background closes the soft keyboard.
        mLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                hideKeyboard();
            }
        });

        mMediaPopupDialog = new MediaPopupDialog();
        mMediaPopupDialog.setCallBack(this);
        mMediaBrowserDialog = new MediaBrowserDialog();
        mGalleryDialog = new GalleryDialog();
        mGalleryDialog.setCallBack(this);
        mTextView_length.setText("0/" + MAX_NUM);
        mEditText.addTextChangedListener(this);
        mGridView.setOnItemClickListener(this);
        mTextView_media_length.setText("0/" + MAX_MEDIA_NUM);
        // A course type of 1 picks the purple bars and corners here and the single-subject
        // endpoint in onSubmit. Any other value picks the green style and the class endpoint.
        if (mTransferData.dataCourse.mCourseType == 1)
        {
            mImageView_bar1.setVisibility(View.INVISIBLE);
            mImageView_bar2.setVisibility(View.VISIBLE);
            mRelativeLayout_corner.setBackgroundResource(R.drawable.homework_send_corner1);
            mLinearLayout_corner.setBackgroundResource(R.drawable.homework_send_corner1);
            setNavigationBarColor(Color.argb(255, 143, 122, 234));
        }
        else
        {
            mImageView_bar1.setVisibility(View.VISIBLE);
            mImageView_bar2.setVisibility(View.INVISIBLE);
            mRelativeLayout_corner.setBackgroundResource(R.drawable.homework_send_corner2);
            mLinearLayout_corner.setBackgroundResource(R.drawable.homework_send_corner2);
            setNavigationBarColor(Color.argb(255, 131, 184, 85));
        }
        GlobalCode.adjustFontSize(mTextView_title, mTransferData.dataCourse.mCourseName);
        // Joins the student names with "、" and leaves no separator after the last one, so A, B and
        // C become "A、B、C". An empty list leaves the receiver line blank.
        StringBuffer stringBuffer = new StringBuffer();
        for (int i=0; i<mTransferData.studentNameArr.size(); i++)
        {
            if (i < mTransferData.studentNameArr.size() - 1)
                stringBuffer.append(mTransferData.studentNameArr.get(i) + "、");
            else
                stringBuffer.append(mTransferData.studentNameArr.get(i));
        }
        mTextView_receiver.setText(stringBuffer.toString());
        // Reloads the draft saved by goBack and moves the cursor to its end so typing continues
        // after the old text.
        if (GlobalCode.homeworkDraft != null)
        {
            mEditText.setText(GlobalCode.homeworkDraft);
            mEditText.setSelection(GlobalCode.homeworkDraft.length());
            mTextView_length.setText(String.valueOf(GlobalCode.homeworkDraft.length()) + "/" + MAX_NUM);
        }
    }

    private void initHttp()
    {
        // Both requests use POST, although their parameters are placed in the query string. Their
        // responses arrive through onStringFinishLoading and onStringFailWithError.
        mHttpRequest = new MyHttpRequest(this);
        mHttpRequestGetSign = new MyHttpRequest(this);
        mHttpRequest.mRequestMethod = "POST";
        mHttpRequestGetSign.mRequestMethod = "POST";
        mProgressDialog = GlobalCode.newProgressDialog(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        GlobalCode.print( "~ HomeworkSendActivity onDestroy");
        // Dismisses the progress dialog so it does not outlive the activity window.
        mProgressDialog.dismiss();
        // Cancels photo copies that have not reached the OK state. The list is then cleared, and
        // the camera files in the upload cache folder are deleted.
        Iterator i = mMediaList.iterator();
        while (i.hasNext())
        {
            MediaData mediaData = (MediaData)i.next();
            if (mediaData.mType == MediaData.kTYPE_IMAGE)
                if (mediaData.mFileFormUri != null)
                    if (mediaData.mStatus != MediaData.kSTATUS_OK)
                        mediaData.mFileFormUri.cancel(true);
        }
        mMediaList.clear();
        clearAllCache();
    }

    @Override
    public void goBack()
    {
        // Writes the draft only when the text differs from the saved one. Empty text stores null
        // rather than an empty string, so the next visit starts blank. saveAccount persists the
        // change.
        if (mEditText.getText().toString().equals(GlobalCode.homeworkDraft) == false)
        {
            if (mEditText.getText() == null || mEditText.getText().toString().equals(""))
                GlobalCode.homeworkDraft = null;
            else
                GlobalCode.homeworkDraft = mEditText.getText().toString();
            GlobalCode.saveAccount(this);
        }
        // REORDER_TO_FRONT brings an existing student screen forward instead of stacking a new
        // one, and finish removes this screen.
        Intent intent = new Intent(this, HomeworkStudentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    public void navigationBarRight()
    {
        hideKeyboard();

        synchronized(mMediaList)
        {
            // Sending requires non-empty text and every photo in the OK state. A photo still
            // reading or one that failed blocks sending with an alert until it is removed.
            if (mEditText.length() > 0)
            {
                int i;
                boolean flag = true;
                for (i=0; i<mMediaList.size(); i++)
                {
                    MediaData temp = (MediaData) mMediaList.get(i);
                    if (temp.mType == MediaData.kTYPE_IMAGE)
                        if (temp.mStatus != MediaData.kSTATUS_OK)
                        {
                            flag = false;
                            break;
                        }
                }
                if (flag)
                {
                    // The confirm dialog cannot be cancelled, and its key listener swallows Back
                    // and Search, so it closes only through one of its two buttons.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("确认发布？");
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {

                        }
                    });
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            // Counts the photo entries. With two photos, the signature request
                            // asks for count 2 and parserGetSign pairs the two signatures with
                            // them. With none, the homework is posted at once.
                            int mediaCount = 0;
                            for (int index=0; index<mMediaList.size(); index++)
                                if (((MediaData)mMediaList.get(index)).mType == MediaData.kTYPE_IMAGE)
                                    mediaCount++;
                            if (mediaCount > 0)
                            {
                                httpRequestGetSign(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID, mediaCount);
                                mProgressDialog.setMessage("加载中...");
                                mProgressDialog.show();
                            }
                            else
                                onSubmit();
                        }
                    });
                    builder.setCancelable(false);
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener()
                    {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                        {
                            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) return true;
                            return false;
                        }
                    });
                    builder.show();
                }
                else
                    GlobalCode.alert(this, "提示", "照片未加载！");
            }
            else
                GlobalCode.alert(this, "提示", "请输入作业内容！");
        }
    }

    protected void onSubmit()
    {
        // The text is URI-encoded before it is placed in the query string, so separators such as &
        // or = in the homework do not split parameters.
        String content = Uri.encode(mEditText.getText().toString());
        List list = new ArrayList();
        // Collects the mImageUrl values that parserGetSign set for the photos, in list order. Two
        // photos with URLs u1 and u2 give "u1,u2", and no photos give null, so the images
        // parameter is left out.
        for (int i=0; i<mMediaList.size(); i++)
        {
            MediaData temp = (MediaData)mMediaList.get(i);
            if (temp.mType == MediaData.kTYPE_IMAGE)
                list.add(temp.mImageUrl);
        }
        String images;
        if (list.size() > 0)
            images = TextUtils.join(",", list);
        else
            images = null;
        // The course type chooses the request: type 1 sends the subject level, and any other type
        // sends the class id. Both post to the same add endpoint.
        if (mTransferData.dataCourse.mCourseType == 1)
            httpRequestSingle(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID, mTransferData.dataCourse.mSubjectId, mTransferData.dataCourse.mSubjectLevelId, content, images);
        else
            httpRequestGroup(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID, mTransferData.dataCourse.mClassId, content, images);
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {

    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        // Pasting 250 characters deletes characters 200 to 250. That edit fires this method again,
        // and the second call finds 200 characters and only updates the counter.
        if (editable.length() > MAX_NUM)
            editable.delete(MAX_NUM, editable.length());
        mTextView_length.setText(String.valueOf(editable.length()) + "/" + MAX_NUM);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        synchronized(mMediaList)
        {
            // The entry is looked up in the adapter's data at the tapped position, so the add tile
            // is whichever position holds the add-type entry.
            MediaData mediaData = (MediaData)mMediaAdapter.mData.get(position);
            if (mediaData.mType == MediaData.kTYPE_ADD)
            {
                // The tag check keeps a second tap from adding the same dialog fragment again
                // while it is already showing.
                if (getSupportFragmentManager().findFragmentByTag("MediaPopupDialog") == null)
                {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    mMediaPopupDialog.show(fragmentManager, "MediaPopupDialog");
                }
            }
            else if (mediaData.mType == MediaData.kTYPE_IMAGE)
            {
                // Only loaded photos open the browser. Taps on entries still reading or already
                // failed do nothing.
                if (mediaData.mStatus == MediaData.kSTATUS_OK)
                {
                    if (getSupportFragmentManager().findFragmentByTag("MediaBrowserDialog") == null)
                    {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        mMediaBrowserDialog.setList(this, mMediaList, position);
                        mMediaBrowserDialog.show(fragmentManager, "MediaBrowserDialog");
                    }
                }
            }
        }
    }

    @Override
    public void onMediaPopupClickItem(MediaPopupDialog dialog, int type)
    {
        // The popup's type values double as permission request codes and activity request codes,
        // so later callbacks route on the same constants.
        if (type == MediaPopupDialog.TYPE_ALBUM)
            pickPhoto();
        else if (type == MediaPopupDialog.TYPE_CAMERA)
            takeCamera();
        mMediaPopupDialog.dismiss();
    }

    private void pickPhoto()
    {
        // From API 23 on, storage access needs a runtime grant. When it is missing, the request is
        // made and onRequestPermissionsResult continues with pickPhoto2 only if the grant is
        // given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, MediaPopupDialog.TYPE_ALBUM);
                return;
            }
            else
                pickPhoto2();
        }
        else
            pickPhoto2();
    }

    private void takeCamera()
    {
        // Same runtime-permission flow as pickPhoto, but for the camera. A refusal leaves the
        // screen unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, MediaPopupDialog.TYPE_CAMERA);
                return;
            }
            else
                takeCamera2();
        }
        else
            takeCamera2();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isPermission = false;
        // Each request asks for one permission, so only the first result is checked. An empty
        // result array, as when the request is interrupted, counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            isPermission = true;
        if (requestCode == MediaPopupDialog.TYPE_ALBUM)
        {
            if (isPermission == true)
                pickPhoto2();
        }
        else if (requestCode == MediaPopupDialog.TYPE_CAMERA)
        {
            if (isPermission == true)
                takeCamera2();
        }
    }

    private void pickPhoto2()
    {
        // Shows the gallery dialog only if it is not already attached, for the same reason as the
        // popup check.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("GalleryDialog");
        if (fragment == null)
        {
            FragmentManager fragmentManager = getSupportFragmentManager();
            mGalleryDialog.show(fragmentManager, "GalleryDialog");
        }
    }

    private void takeCamera2()
    {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens on a device without any camera.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
        {
            try
            {
                File photoFile = createImageFile();
                if (photoFile != null)
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        Uri photoUri = FileProvider.getUriForFile(this, "calvivo.com.teacher.fileprovider", photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    }
                    else
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                }
            }
            catch (IOException ex) { ex.printStackTrace(); }
            catch(IllegalArgumentException ex) { ex.printStackTrace(); }
            // The camera's result comes back through onActivityResult with the TYPE_CAMERA request
            // code. The photo is then read from mCurrentPhotoPath, not from the returned intent.
            startActivityForResult(takePictureIntent, MediaPopupDialog.TYPE_CAMERA);
        }
    }

    @Override
    public void onGalleryDialogOK(GalleryDialog dialog, List list)
    {
        // Copies the selected paths into a new list before the synchronized block, so later
        // changes to the dialog's list cannot affect this loop.
        List imagePath = new ArrayList();
        Iterator i = list.iterator();
        while (i.hasNext())
        {
            imagePath.add(String.format("%s", (String)i.next()));
        }

        synchronized(mMediaList)
        {
            i = imagePath.iterator();
            while (i.hasNext())
            {
                // Each path starts an asynchronous copy and gets a READING entry just in front of
                // the add entry. The copy reports back through onFileFormUriFinishLoading or
                // onFileFormUriFailWithError.
                Uri result = Uri.fromFile(new File((String)i.next()));
                FileFormUri fileFromUri = new FileFormUri(this, this);
                fileFromUri.get(result); // onFileFormUriFinishLoading onFileFormUriFailWithError
                MediaData mediaData = new MediaData(MediaData.kTYPE_IMAGE, fileFromUri);
                mediaData.mStatus = MediaData.kSTATUS_READING;
                mMediaList.add(mMediaList.size() - 1, mediaData);
                // The cap trims the add entry and drops the rest of the selection. With three
                // photos, picking three more adds two, removes the add entry on the second and
                // ignores the third.
                if (mMediaList.size() > MAX_MEDIA_NUM)
                {
                    mMediaList.remove(mMediaList.size() - 1);
                    break;
                }
            }

            // Recounts every entry that is not the add entry, so the counter stays right whether
            // or not the add entry was trimmed.
            int count = 0;
            i = mMediaList.iterator();
            while (i.hasNext())
            {
                MediaData mediaData = (MediaData)i.next();
                if (mediaData.mType != MediaData.kTYPE_ADD)
                    count++;
            }

            mTextView_media_length.setText(count + "/" + MAX_MEDIA_NUM);
            mMediaAdapter.notifyDataSetChanged();
        }

        // Dismisses the gallery only while it is still attached, so a dialog that was already
        // closed is not dismissed twice.
        if (getSupportFragmentManager().findFragmentByTag("GalleryDialog") != null)
            mGalleryDialog.dismiss();
    }

    private File createImageFile() throws IOException
    {
        // Uses the external cache when storage is mounted or built in, and the internal cache
        // otherwise. clearAllCache makes the same choice, so it finds the same upload folder.
        String status = Environment.getExternalStorageState();
        File cacheDir;
        if (Environment.MEDIA_MOUNTED.equals(status) || !Environment.isExternalStorageRemovable())
            cacheDir = getExternalCacheDir();
        else
            cacheDir = getCacheDir();
        File file = new File(cacheDir + "/upload");
        if (file.exists() == false)
            file.mkdirs();
        // The millisecond timestamp gives each camera shot its own file name in the upload folder.
        String name = "CAMERA_" + System.currentTimeMillis() + ".jpg";
        File answer = new File(cacheDir + "/upload", name);
        // Sets the photo path as a side effect, which is what onActivityResult later reads. A new
        // shot overwrites the path of the previous one.
        mCurrentPhotoPath = answer.getAbsolutePath();
        return answer;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so no entry is added.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == MediaPopupDialog.TYPE_ALBUM)
            {
                // A gallery result carries one URI in data.getData(). A result without it only
                // shows a toast.
                if (data != null && data.getData() != null)
                {
                    int count = 0;
                    Uri uri = data.getData();
                    synchronized(mMediaList)
                    {
                        FileFormUri fileFromUri = new FileFormUri(this, this);
                        fileFromUri.get(uri); // onFileFormUriFinishLoading onFileFormUriFailWithError
                        MediaData mediaData = new MediaData(MediaData.kTYPE_IMAGE, fileFromUri);
                        mediaData.mStatus = MediaData.kSTATUS_READING;
                        // Inserts before the add entry. If this fills the cap, the trailing add
                        // entry is removed, with no break needed because only one photo is added.
                        mMediaList.add(mMediaList.size() - 1, mediaData);
                        if (mMediaList.size() > MAX_MEDIA_NUM)
                            mMediaList.remove(mMediaList.size() - 1);

                        Iterator i = mMediaList.iterator();
                        while (i.hasNext())
                        {
                            MediaData temp = (MediaData)i.next();
                            if (temp.mType != MediaData.kTYPE_ADD)
                                count++;
                        }

                        mTextView_media_length.setText(count + "/" + MAX_MEDIA_NUM);
                        mMediaAdapter.notifyDataSetChanged();
                    }
                }
                else
                    Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
            }
            else if (requestCode == MediaPopupDialog.TYPE_CAMERA && mCurrentPhotoPath != null)
            {
                int count = 0;
                // Builds a file URI from the saved path. The camera wrote into that file because
                // of the EXTRA_OUTPUT set in takeCamera2.
                Uri uri = Uri.fromFile(new File(mCurrentPhotoPath));
                synchronized(mMediaList)
                {
                    FileFormUri fileFromUri = new FileFormUri(this, this);
                    fileFromUri.get(uri); // onFileFormUriFinishLoading onFileFormUriFailWithError
                    MediaData mediaData = new MediaData(MediaData.kTYPE_IMAGE, fileFromUri);
                    mediaData.mStatus = MediaData.kSTATUS_READING;
                    mMediaList.add(mMediaList.size() - 1, mediaData);
                    if (mMediaList.size() > MAX_MEDIA_NUM)
                        mMediaList.remove(mMediaList.size() - 1);

                    Iterator i = mMediaList.iterator();
                    while (i.hasNext())
                    {
                        MediaData temp = (MediaData)i.next();
                        if (temp.mType != MediaData.kTYPE_ADD)
                            count++;
                    }

                    mTextView_media_length.setText(count + "/" + MAX_MEDIA_NUM);
                    mMediaAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onFileFormUriFinishLoading(FileFormUri fileFromUri, File cacheFile)
    {
        synchronized(mMediaList)
        {
            // Finds the entry by the loader that produced it. Each loader belongs to one entry, so
            // the first match ends the search. If the entry was removed meanwhile, nothing matches
            // and only the grid is refreshed.
            for (int i=0; i<mMediaList.size(); i++)
            {
                MediaData temp = (MediaData)mMediaList.get(i);
                if (temp.mType == MediaData.kTYPE_IMAGE)
                    if (temp.mFileFormUri.equals(fileFromUri))
                    {
                        temp.mStatus = MediaData.kSTATUS_OK;
                        temp.mCacheFile = cacheFile;
                        // The thumbnail is decoded and written right here, inside the lock, before
                        // the grid is refreshed.
                        temp.mThumbnailUri = createThumbnail(cacheFile);
                        break;
                    }
            }
            mMediaAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFileFormUriFailWithError(FileFormUri fileFromUri)
    {
        synchronized(mMediaList)
        {
            for (int i=0; i<mMediaList.size(); i++)
            {
                MediaData temp = (MediaData)mMediaList.get(i);
                if (temp.mType == MediaData.kTYPE_IMAGE)
                    if (temp.mFileFormUri.equals(fileFromUri))
                    {
                        // A failed copy stays in the list as FAIL. It blocks sending until the
                        // user removes it.
                        temp.mStatus = MediaData.kSTATUS_FAIL;
                        break;
                    }
            }
            mMediaAdapter.notifyDataSetChanged();
        }
    }

    private Uri createThumbnail(File file)
    {
        // The thumbnail file goes next to the cached copy, with "thumbnail_" added in front of its
        // name.
        String filename = "thumbnail_" + file.getName();
        Bitmap bitmap = createThumbnailBitmap(file);
        File file2 = new File(file.getParentFile(), filename);
        try
        {
            FileOutputStream fileOutputStream = new FileOutputStream(file2);
            // If decoding failed and the bitmap is null, an empty file is still created and its
            // URI is returned.
            if (bitmap != null)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        }
        catch (FileNotFoundException e) { e.printStackTrace(); }
        catch (IOException e) { e.printStackTrace(); }
        finally
        {
            // Frees the bitmap's pixel memory once the JPEG has been written, whether or not the
            // write succeeded.
            if (bitmap != null)
                bitmap.recycle();
        }
        return Uri.fromFile(file2);
    }

    private Bitmap createThumbnailBitmap(File file)
    {
        Bitmap bitmap = null;
        Uri uri = Uri.fromFile(file);
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass decodes only the image size. The second pass below decodes pixels at the
            // reduced size, so the full photo is never held in memory.
            options.inJustDecodeBounds = true;
            InputStream inputStream = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            int width = options.outWidth;
            int height = options.outHeight;
            // Uses the smaller of the two ratios to a 50-pixel edge. A 4000x3000 photo gives 80
            // and 60, so 60. The decoder rounds this down to 32 and yields about 125x93. Images
            // under 50 pixels give 0, which the decoder treats as 1.
            int widthSample = width / 50;
            int heightSample = height / 50;
            options.inSampleSize = Math.min(widthSample, heightSample);

            options.inJustDecodeBounds = false;
            inputStream = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
        }
        catch (FileNotFoundException e) { e.printStackTrace(); }
        catch (IOException e) { e.printStackTrace(); }
        return bitmap;
    }

    /**
     * Asks for confirmation before removing one media entry. The dialog cannot be cancelled and
     * ignores Back and Search, as the send confirmation does.
     */
    public void onRemoveMediaAlertDialog(MediaData mediaData)
    {
        synchronized(mMediaList)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("确认删除？");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {

                }
            });
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    // The captured entry is removed only through the confirm button.
                    onRemoveMedia(mediaData);
                }
            });
            builder.setCancelable(false);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) return true;
                    return false;
                }
            });
            builder.show();
        }
    }

    private void onRemoveMedia(MediaData mediaData)
    {
        synchronized(mMediaList)
        {
            mMediaList.remove(mediaData);

            // Cancels a copy that is still running for the removed entry, so its result is not
            // applied to a photo no longer shown.
            if (mediaData.mType == MediaData.kTYPE_IMAGE)
                if (mediaData.mFileFormUri != null)
                    if (mediaData.mStatus != MediaData.kSTATUS_OK)
                        mediaData.mFileFormUri.cancel(true);
            int count = 0, countAddNum = 0, countMediaNum = 0;
            Iterator i = mMediaList.iterator();
            while (i.hasNext())
            {
                MediaData temp = (MediaData)i.next();
                if (temp.mType == MediaData.kTYPE_ADD)
                    countAddNum++;
                else
                    countMediaNum++;
            }
            // Puts back the add entry the cap had removed. For example, five photos with no add
            // entry become four photos followed by a new add entry, which keeps the add entry
            // last.
            if (countAddNum == 0 && countMediaNum < MAX_MEDIA_NUM)
                mMediaList.add(new MediaData(MediaData.kTYPE_ADD, null));
            i = mMediaList.iterator();
            while (i.hasNext())
            {
                MediaData temp = (MediaData)i.next();
                if (temp.mType != MediaData.kTYPE_ADD)
                    count++;
            }
            mTextView_media_length.setText(count + "/" + MAX_MEDIA_NUM);
            mMediaAdapter.notifyDataSetChanged();
        }
    }

    private void clearAllCache()
    {
        File directory;
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status) || !Environment.isExternalStorageRemovable())
            directory = getExternalCacheDir();
        else
            directory = getCacheDir();
        // Deletes only the files directly inside the upload folder, which includes the camera
        // shots and thumbnails written there. Other cache entries are left alone.
        if (directory != null && directory.exists() && directory.isDirectory())
            for (File item : directory.listFiles())
            {
                if (item.isDirectory() && item.getName().equals("upload") == true)
                {
                    for (File file : item.listFiles())
                        file.delete();
                }
            }
    }

    private void httpRequestGetSign(String userName, String token, String teacherId, int count)
    {
        List params;
        params = new ArrayList();
        params.add(new MyHttpParameters("token", token));
        params.add(new MyHttpParameters("teacherId", teacherId));
        // The count tells the server how many file names and signatures to return, one for each
        // photo.
        params.add(new MyHttpParameters("count", "" + count));
        mHttpRequestGetSign.requestString("https://web.homework-app.example/app/teacher/image/ajax/getsign?" + MyHttpParameters.parameterstoString(params)); // onStringFinishLoading onStringFailWithError
    }

    private void httpRequestSingle(String userName, String token, String teacherId, int subjectId, int subjectLevelId, String content, String images)
    {
        // Joins the student ids with commas and no trailing comma, so ids 7, 8 and 9 become
        // "7,8,9".
        StringBuffer studentId = new StringBuffer();
        for (int i=0; i<mTransferData.studentIdArr.size(); i++)
        {
            if (i < mTransferData.studentIdArr.size() - 1)
                studentId.append(mTransferData.studentIdArr.get(i)  + ",");
            else
                studentId.append(mTransferData.studentIdArr.get(i));
        }

        // The single-subject request sends subjectLevelId. The group variant sends classId instead
        // and is otherwise identical.
        List params;
        params = new ArrayList();
        params.add(new MyHttpParameters("token", token));
        params.add(new MyHttpParameters("teacherId", teacherId));
        params.add(new MyHttpParameters("subjectLevelId", "" + subjectLevelId));
        params.add(new MyHttpParameters("studentIds", studentId.toString()));
        params.add(new MyHttpParameters("content", content));
        if (images != null)
            params.add(new MyHttpParameters("images", images));
        mHttpRequest.requestString("https://web.homework-app.example/app/teacher/homework/ajax/add?" + MyHttpParameters.parameterstoString(params)); // onStringFinishLoading onStringFailWithError
    }

    private void httpRequestGroup(String userName, String token, String teacherId, int classId, String content, String images)
    {
        StringBuffer studentId = new StringBuffer();
        for (int i=0; i<mTransferData.studentIdArr.size(); i++)
        {
            if (i < mTransferData.studentIdArr.size() - 1)
                studentId.append(mTransferData.studentIdArr.get(i)  + ",");
            else
                studentId.append(mTransferData.studentIdArr.get(i));
        }

        List params;
        params = new ArrayList();
        params.add(new MyHttpParameters("token", token));
        params.add(new MyHttpParameters("teacherId", teacherId));
        params.add(new MyHttpParameters("classId", "" + classId));
        params.add(new MyHttpParameters("studentIds", studentId.toString()));
        params.add(new MyHttpParameters("content", content));
        if (images != null)
            params.add(new MyHttpParameters("images", images));
        mHttpRequest.requestString("https://web.homework-app.example/app/teacher/homework/ajax/add?" + MyHttpParameters.parameterstoString(params)); // onStringFinishLoading onStringFailWithError
    }

    @Override
    public void onStringFinishLoading(MyHttpRequest myHttpRequest, String result)
    {
        // Requests are told apart by identity. A signature response keeps the progress dialog
        // open, because parserGetSign reuses it for the upload phase.
        if (myHttpRequest.equals(mHttpRequestGetSign))
            parserGetSign(result);
        else if (myHttpRequest.equals(mHttpRequest))
        {
            mProgressDialog.cancel();
            mProgressDialog.hide();
            if (mTransferData.dataCourse.mCourseType == 1)
                parserSingle(result);
            else
                parserGroup(result);
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest myHttpRequest)
    {
        // Any failed request closes the progress dialog without a message. The user can press send
        // again.
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    /**
     * Each finished upload leaves the pending list, and the homework is submitted only when the
     * list empties on a success and no upload of the batch failed. If the last upload to end is a
     * failure, the path below closes the dialog and nothing is sent.
     */
    @Override
    public void onUploadFinishLoading(MyUpload myUpload, String result)
    {
        synchronized(mMyUploadList)
        {
            mMyUploadList.remove(myUpload);
            if (mMyUploadList.size() == 0)
            {
                mProgressDialog.cancel();
                mProgressDialog.hide();
                if (!mUploadFailed)
                    onSubmit();
            }
        }
    }

    @Override
    public void onUploadFailWithError(MyUpload myUpload, String result)
    {
        synchronized(mMyUploadList)
        {
            mMyUploadList.remove(myUpload);
            mUploadFailed = true;
            if (mMyUploadList.size() == 0)
            {
                mProgressDialog.cancel();
                mProgressDialog.hide();
            }
        }
    }

    private void parserGetSign(String result)
    {
        JSONObject json;
        JSONArray array;
        List itemList = new ArrayList();
        try
        {
            // A null result from mJsonParser.error ends processing here, so no upload starts.
            json = mJsonParser.error(result);
            if (json != null)
            {
                // Reads the first element of "data" as an array of objects and turns each object
                // into a map of string values, one per signature.
                array = json.getJSONArray("data");
                array = array.getJSONArray(0);
                for (int i=0; i<array.length(); i++)
                {
                    JSONObject temp = array.getJSONObject(i);
                    Map map = new HashMap();
                    Iterator j = temp.keys();
                    while (j.hasNext())
                    {
                        String key = (String)j.next();
                        String value = GlobalCode.jsonGetString(temp, key, null);
                        map.put(key, value);
                    }
                    itemList.add(map);
                }

                // Cancels uploads left from an earlier attempt and clears the failed flag, so this
                // batch's callbacks alone decide whether onSubmit runs.
                for (int i=0; i<mMyUploadList.size(); i++)
                    ((MyUpload)mMyUploadList.get(i)).cancel(true);
                mMyUploadList.clear();
                mUploadFailed = false;

                List mediaList = new ArrayList();
                for (int i=0; i<mMediaList.size(); i++)
                {
                    MediaData temp = (MediaData)mMediaList.get(i);
                    if (temp.mType == MediaData.kTYPE_IMAGE)
                        mediaList.add(temp);
                }
                // Signatures are paired with photos by position, the i-th with the i-th photo in
                // list order. If the counts differ, no upload is started.
                if (mediaList.size() == itemList.size())
                {
                    for (int i=0; i<itemList.size(); i++)
                    {
                        Map map = (Map)itemList.get(i);
                        String fileName = GlobalCode.mapToString(map, "fileName", null);
                        String sign = GlobalCode.mapToString(map, "sign", null);
                        // The upload target is the storage host plus the returned file name and
                        // its signature as a query parameter. The cached file copy is what gets
                        // uploaded.
                        String url = "https://image-YOUR_APP_ID.cos.ap-guangzhou.myqcloud.com" + fileName + "?sign=" + sign;
                        MediaData temp = (MediaData)mediaList.get(i);
                        MyUpload myUpload = new MyUpload(this, this);
                        myUpload.upload(url, temp.mCacheFile); // onUploadFinishLoading onUploadFailWithError
                        mMyUploadList.add(myUpload);
                        // The public address of the uploaded file is recorded on the entry.
                        // onSubmit sends these addresses joined as the images parameter.
                        temp.mImageUrl = "https://cdn.image.homework-app.example" + fileName;
                    }
                }
                mProgressDialog.setMessage("上传中...");
                mProgressDialog.show();
            }
        }
        catch (JSONException e) { e.printStackTrace(); }
    }

    private void parserSingle(String result)
    {
        JSONObject json;
        try
        {
            // A non-null result from mJsonParser.error means the homework was accepted, so the
            // draft is cleared and the record screen opens.
            json = mJsonParser.error(result);
            if (json != null)
                gotoRecord();
        }
        catch (JSONException e) { e.printStackTrace(); }
    }

    private void parserGroup(String result)
    {
        JSONObject json;
        try
        {
            // Same handling as parserSingle, for the class endpoint.
            json = mJsonParser.error(result);
            if (json != null)
                gotoRecord();
        }
        catch (JSONException e) { e.printStackTrace(); }
    }

    private void gotoRecord()
    {
        // Clears and persists the draft, so the next compose screen starts empty.
        GlobalCode.homeworkDraft = null;
        GlobalCode.saveAccount(this);
        Intent intent = new Intent(this, HomeworkSegmentedActivity.class);
        // CLEAR_TOP removes the screens above an existing HomeworkSegmentedActivity. The
        // isHomework extra is passed to it, and finish closes this screen behind the slide
        // animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isHomework", true);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        finish();
    }
}
