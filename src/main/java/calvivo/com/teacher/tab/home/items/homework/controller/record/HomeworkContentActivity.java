package calvivo.com.teacher.tab.home.items.homework.controller.record;

import android.app.ProgressDialog;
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
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;

import code.common.controller.MyAppCompatActivity;
import code.common.controller.httprequest.MyHttpParameters;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.other.GlobalCode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvivo.com.teacher.R;
import calvivo.com.teacher.tab.home.items.homework.controller.segmented.HomeworkSegmentedActivity;
import calvivo.com.teacher.tab.home.items.homework.model.record.HomeworkContentAdapterData;
import calvivo.com.teacher.tab.home.items.homework.model.record.HomeworkContentReceiverData;
import calvivo.com.teacher.tab.home.items.homework.model.record.MediaData;
import calvivo.com.teacher.tab.home.items.homework.model.record.TransferDataInfo;
import calvivo.com.teacher.tab.home.items.homework.view.record.HomeworkContentAdapter;

public class HomeworkContentActivity extends MyAppCompatActivity implements AdapterView.OnItemClickListener {

    private HomeworkContentAdapter mContentAdapter;

    private ListView mListView;

    protected MediaBrowserDialog mMediaBrowserDialog;
    private TransferDataInfo mReceiveData;

    private MyHttpRequest mHttpRequestReplyList;
    private HomeworkContentReceiverData mTransferData;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_content);
        mNavigationBarLeft.setVisibility(View.VISIBLE);
        mNavigationBarLeft.setClickable(true);
        mNavigationBarTitle.setText("作业内容");
        mEnableHideKeyboard = false;
        mListView = findViewById(R.id.listView);
        Intent intent = getIntent();
        mReceiveData = (TransferDataInfo) intent.getSerializableExtra("TransferData");

        // Receive type 1 selects the purple bar. The same type is passed to the title row and the
        // receiver header row.
        if (mReceiveData.mReceiveType == 1)
            setNavigationBarColor(Color.argb(255, 143, 122, 234));
        else
            setNavigationBarColor(Color.argb(255, 131, 184, 85));

        mMediaBrowserDialog = new MediaBrowserDialog();

        List<HomeworkContentAdapterData> dataList = new ArrayList<>();

        // Rows are added in a fixed order: course title (0), text (1), image strip (2), receiver
        // header (3), and one row per receiver (4).
        HomeworkContentAdapterData data_s1 = new HomeworkContentAdapterData();
        data_s1.mType = HomeworkContentAdapterData.kTYPE_TITLE;
        data_s1.mBarType = mReceiveData.mReceiveType;
        data_s1.mTitle = mReceiveData.mReceiveCourse;
        dataList.add(data_s1);

        HomeworkContentAdapterData data_s2 = new HomeworkContentAdapterData();
        data_s2.mType = HomeworkContentAdapterData.kTYPE_TEXT;
        data_s2.mContent = mReceiveData.mReceiveText;
        dataList.add(data_s2);

        if(mReceiveData.mReceiveImages != null){
            HomeworkContentAdapterData data_s3 = new HomeworkContentAdapterData();
            data_s3.mType = HomeworkContentAdapterData.kTYPE_IMAGES;
            data_s3.mMediaList = new ArrayList<>();
            String []array = mReceiveData.mReceiveImages.split(",");
            for(int i=0;i<array.length;i++) {
                // Each image gets its own request object, because the bitmap callbacks find the
                // image by comparing request objects.
                MyHttpRequest httpRequest = new MyHttpRequest(this);
                MediaData mediaData = new MediaData(array[i], httpRequest);
                data_s3.mMediaList.add(mediaData);
            }

            // Cached images are marked status 2 here, so the loop below downloads only images
            // still at status 0 and marks them 1 while in flight.
            loadCache(data_s3.mMediaList);

            for(int i=0;i<data_s3.mMediaList.size();i++) {
                MediaData mediaData = data_s3.mMediaList.get(i);
                if(mediaData.mStatus == MediaData.kSTATUS_NULL){
                    mediaData.mStatus = MediaData.kSTATUS_LOADING;
                    mediaData.mHttpRequest.requestBitmap(mediaData.mDownloadUrl);
                }
            }
            dataList.add(data_s3);
        }

        if(mReceiveData.mReceiveNames != null){
            HomeworkContentAdapterData data_s4 = new HomeworkContentAdapterData();
            data_s4.mType = HomeworkContentAdapterData.kTYPE_RECEIVER_TITLE;
            data_s4.mBarType = mReceiveData.mReceiveType;
            dataList.add(data_s4);
            String array[] = mReceiveData.mReceiveNames.split(",");
            for(int i=0;i<array.length;i++){
                HomeworkContentAdapterData data_s5 = new HomeworkContentAdapterData();
                data_s5.mType = HomeworkContentAdapterData.kTYPE_RECEIVER_STUDENT;
                HomeworkContentReceiverData data=new HomeworkContentReceiverData();
                data.studentName = array[i];
                // The id and badge stay empty until the reply list arrives and is matched by name.
                data.studentId = null;
                data.badge = 0;
                data_s5.mReceiver = data;
                dataList.add(data_s5);
            }
        }

        mContentAdapter = new HomeworkContentAdapter(this, dataList);
        mListView.setAdapter(mContentAdapter);
        mListView.setOnItemClickListener(this);

        // A separate request object is kept for the reply list, so onStringFinishLoading can tell
        // its response apart and onDestroy can cancel it.
        mHttpRequestReplyList = new MyHttpRequest(this);
        mProgressDialog = GlobalCode.newProgressDialog(this);

        httpRequestReplyList(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalCode.print("~ HomeworkContentActivity onDestroy");
        mProgressDialog.dismiss();
        mHttpRequestReplyList.requestCancel();

        // Bitmap and string callbacks also update mData, so access is serialized on it.
        synchronized (mContentAdapter.mData) {
            for (int i = 0; i < mContentAdapter.mData.size(); i++) {
                HomeworkContentAdapterData dataItem = mContentAdapter.mData.get(i);
                if (dataItem.mType == HomeworkContentAdapterData.kTYPE_IMAGES) {
                    for (int l = 0; l < dataItem.mMediaList.size(); l++) {
                        MediaData mediaData = dataItem.mMediaList.get(l);
                        // Only images not yet loaded (0) or still downloading (1) have a request
                        // to cancel.
                        if (mediaData.mStatus == MediaData.kSTATUS_NULL || mediaData.mStatus == MediaData.kSTATUS_LOADING) {
                            mediaData.mHttpRequest.requestCancel();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void goBack() {
        Intent goto_intent = new Intent(this, HomeworkSegmentedActivity.class);
        // Brings an existing instance of that activity to the front instead of stacking a new one.
        goto_intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(goto_intent);
        finish();
    }

    @Override
    public void onBitmapFinishLoading(MyHttpRequest httpRequest, Bitmap bitmap) {
        super.onBitmapFinishLoading(httpRequest, bitmap);

        synchronized (mContentAdapter.mData) {
            MediaData mediaData = null;
            for (int i = 0; i < mContentAdapter.mData.size(); i++) {
                HomeworkContentAdapterData dataItem = mContentAdapter.mData.get(i);
                if (dataItem.mType == HomeworkContentAdapterData.kTYPE_IMAGES) {
                    for (int l = 0; l < dataItem.mMediaList.size(); l++) {
                        MediaData mData = dataItem.mMediaList.get(l);
                        // Finds the image whose request delivered this bitmap. The break leaves
                        // only the inner loop, so the outer loop checks mediaData as well.
                        if (httpRequest.equals(mData.mHttpRequest)) {
                            mediaData = mData;
                            break;
                        }
                    }
                }

                if (mediaData != null)
                    break;
            }

            if (mediaData != null) {
                // The last URL segment is the cache file name, and loadCache finds files by this
                // same name. Two URLs that end in the same segment share one cache file.
                String[] split = mediaData.mDownloadUrl.split("/");
                if (split.length > 0) {
                    String fileName = split[split.length - 1];
                    File actualCacheDir = null;
                    File cacheFile = null;
                    try {
                        // This directory choice must match the one in loadCache, or cached files
                        // will not be found on the next open.
                        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable())) {
                            actualCacheDir = getExternalCacheDir();
                        } else {
                            actualCacheDir = getCacheDir();
                        }
                        File dir = new File(actualCacheDir + "/images");
                        if (!dir.exists())
                            dir.mkdirs();

                        cacheFile = new File(actualCacheDir + "/images", fileName);
                        FileOutputStream fos = new FileOutputStream(cacheFile);
                        // Always re-encoded as JPEG at quality 100, whatever the source format.
                        // The file name is kept as it was.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        cacheFile = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        cacheFile = null;
                    }
                    if (cacheFile != null) {
                        mediaData.mThumbnailUri = createThumbnail(actualCacheDir, bitmap, fileName);
                        // Status 2 means the image has a cache file and a thumbnail. Status 4
                        // marks a failure.
                        mediaData.mStatus = MediaData.kSTATUS_OK;
                        mediaData.mCacheFile = cacheFile;
                    }
                    else
                        mediaData.mStatus = MediaData.kSTATUS_FAIL;

                } else {
                    mediaData.mStatus = MediaData.kSTATUS_FAIL;
                }
            }

            // Recycle only after the full image and its thumbnail have both been written, because
            // createThumbnail still reads this bitmap.
            bitmap.recycle();
            mContentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBitmapFailWithError(MyHttpRequest httpRequest) {
        super.onBitmapFailWithError(httpRequest);
        synchronized (mContentAdapter.mData) {
            MediaData mediaData = null;
            for (int i = 0; i < mContentAdapter.mData.size(); i++) {
                HomeworkContentAdapterData dataItem = mContentAdapter.mData.get(i);
                if (dataItem.mType == HomeworkContentAdapterData.kTYPE_IMAGES) {
                    for (int l = 0; l < dataItem.mMediaList.size(); l++) {
                        MediaData mData = dataItem.mMediaList.get(l);
                        if (httpRequest.equals(mData.mHttpRequest)) {
                            mediaData = mData;
                            break;
                        }
                    }
                }
                if (mediaData != null)
                    break;
            }
            // Failure leaves no cache file. The status 4 that is set blocks the image browser for
            // this screen.
            if (mediaData != null) {
                mediaData.mStatus = MediaData.kSTATUS_FAIL;
            }
            mContentAdapter.notifyDataSetChanged();
        }
    }

    // Load cache
    private void loadCache(List<MediaData> dataList) {
        File actualCacheDir = null;
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable())) {
            actualCacheDir = getExternalCacheDir();
        } else {
            actualCacheDir = getCacheDir();
        }

        // The directory name looked up here must match the one the download handler creates.
        File []files = actualCacheDir.listFiles();
        File imageDir = null;
        for(File file : files){
            if(file.isDirectory()){
                if(file.getName().equals("images")) {
                    imageDir = file;
                    break;
                }
            }
        }
        if(imageDir != null){
            for (int i = 0; i < dataList.size(); i++) {
                MediaData mediaData = dataList.get(i);
                if(mediaData.mStatus == MediaData.kSTATUS_NULL){
                    String[] split = mediaData.mDownloadUrl.split("/");
                    if(split.length > 0) {
                        String fileName = split[split.length-1];
                        File []actualFiles = imageDir.listFiles();
                        for(File actualFile : actualFiles){
                            if(fileName.equals(actualFile.getName())){
                                mediaData.mThumbnailUri = getThumbnail(imageDir, actualFile);
                                if (mediaData.mThumbnailUri == null)
                                    break;
                                mediaData.mStatus = MediaData.kSTATUS_OK;
                                mediaData.mCacheFile = actualFile;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes a scaled JPEG copy of the downloaded bitmap and returns its file URI. The URI is
     * returned even if writing fails.
     */
    private Uri createThumbnail(File actualCacheDir, Bitmap bitmap, String fileName){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float longSide = 50.0f;
        // uniform scale so that the longer side becomes 50px
        double rWidth = (double) longSide / (double) width;
        double rHeight = (double) longSide / (double) height;
        float divisor;
        if(rWidth > rHeight){
            divisor = (float)height;
        }else{
            divisor = (float)width;
        }
        // Divides by the longer side, so that side ends at 50 px and the other keeps the aspect
        // ratio. For example, 200x100 gives rWidth 0.25 and rHeight 0.5, so the divisor is 200 and
        // the scale is 0.25, giving 50x25. For 100x400 the divisor is 400 and the result is
        // 12.5x50.
        float scale = longSide / divisor;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Bitmap scaleBitmap = Bitmap.createBitmap(bitmap, 0,0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // Thumbnails live beside the full images with a fixed prefix. getThumbnail looks for this
        // prefix.
        File thumbnail = new File(actualCacheDir+"/images", "thumbnail_" + fileName);
        try {
            FileOutputStream fos = new FileOutputStream(thumbnail);
            scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (scaleBitmap != null)
                scaleBitmap.recycle();
        }
        return Uri.fromFile(thumbnail);
    }

    /**
     * Reuses an existing thumbnail file for a cached image. If there is none, it decodes a reduced
     * copy of the full image and writes it. Returns null when the image cannot be decoded.
     */
    private Uri getThumbnail(File imageDir, File actualFile) {
        Bitmap thumbnailBitmap;
        String actualFileName = actualFile.getName();
        String thumbnailFileName = "thumbnail_"+actualFileName;
        File actualFiles[] = imageDir.listFiles();
        File thumbnail = null;
        for(File file : actualFiles){
            if(thumbnailFileName.equals(file.getName())){
                thumbnail = file;
                break;
            }
        }
        if(thumbnail == null){
            thumbnailBitmap = createThumbnailBitmap(actualFile);
            if (thumbnailBitmap == null)
                return null;
            thumbnail = new File(imageDir, thumbnailFileName);
            try {
                FileOutputStream fos = new FileOutputStream(thumbnail);
                thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (thumbnailBitmap != null)
                    thumbnailBitmap.recycle();
            }
        }
        return Uri.fromFile(thumbnail);
    }
    /**
     * Returns null if the file cannot be opened or read.
     */
    private Bitmap createThumbnailBitmap(File actualFile){
        Bitmap thumbnailBitmap = null;
        Uri uri = Uri.fromFile(actualFile);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels. The stream is then
        // reopened because this pass has consumed it.
        options.inJustDecodeBounds = true;
        InputStream is;
        try {
            is = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(is, null, options);
            is.close();
            int ww = options.outWidth;
            int hh = options.outHeight;
            int size50 = 50;
            // Uses the smaller of the two side/50 quotients, so the shorter side stays at about 50
            // px or more. For example, 400x300 gives 8 and 6, so 6 is used. The decoder rounds
            // this down to a power of two (4), so the result is 100x75. A side under 50 px gives
            // 0, which the decoder treats as 1.
            options.inSampleSize = (ww/size50) <= (hh/size50) ? (ww/size50) : (hh/size50);
            options.inJustDecodeBounds = false;
            is = getContentResolver().openInputStream(uri);
            thumbnailBitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return thumbnailBitmap;
    }

    public void onImageClick(HomeworkContentAdapterData dataItem, int index) {
        synchronized (mContentAdapter.mData) {
            boolean isAllMediaDataLoadComplete = true;
            for (int i = 0; i < mContentAdapter.mData.size(); i++) {
                HomeworkContentAdapterData dataItem2 = mContentAdapter.mData.get(i);
                if (dataItem2.mType == HomeworkContentAdapterData.kTYPE_IMAGES) {
                    for(int j=0;j<dataItem2.mMediaList.size();j++) {
                        MediaData mediaData = dataItem2.mMediaList.get(j);
                        // The browser opens only when every image in every image row has status 2.
                        // Until then, taps are ignored.
                        if (mediaData.mStatus != MediaData.kSTATUS_OK) {
                            isAllMediaDataLoadComplete = false;
                            break;
                        }
                    }
                }
                if (isAllMediaDataLoadComplete != true)
                    break;
            }

            if (isAllMediaDataLoadComplete == true) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // The tag check stops a second tap from showing the dialog twice.
                if (fragmentManager.findFragmentByTag("MediaBrowserDialog") == null) {
                    MediaData mediaData = dataItem.mMediaList.get(index);
                    if (mediaData.mStatus == MediaData.kSTATUS_OK) {
                        fragmentManager = getSupportFragmentManager();

                        mMediaBrowserDialog.setList(this, dataItem.mMediaList, index);
                        mMediaBrowserDialog.show(fragmentManager, "MediaBrowserDialog");
                    }
                }
            }
        }
    }

    private void httpRequestReplyList(String username, String token, String teacherID){
        List<MyHttpParameters> list = new ArrayList<>();
        list.add(new MyHttpParameters("token", token));
        list.add(new MyHttpParameters("teacherId", teacherID));
        // The homework being shown is identified by mReceiveId from the launching intent.
        list.add(new MyHttpParameters("homeworkId", ""+mReceiveData.mReceiveId));

        mHttpRequestReplyList.requestString("https://web.school.example/app/teacher/homework/ajax/listreply?"+ MyHttpParameters.parameterstoString(list));
    }
    @Override
    public void onStringFinishLoading(MyHttpRequest httpRequest, String string) {
        // The dialog is closed for any string response, before checking which request it belongs
        // to.
        mProgressDialog.cancel();
        mProgressDialog.hide();
        if(mHttpRequestReplyList.equals(httpRequest)){
            parserReplyList(string);
        }
    }

    @Override
    public void onStringFailWithError(MyHttpRequest httpRequest) {
        mProgressDialog.cancel();
        mProgressDialog.hide();
    }

    private void parserReplyList(String string){
        List<Map<String, String>> listResult = new ArrayList<>();
        try {
            // A null result skips the update and leaves the receiver rows as they were.
            JSONObject jsonObject = mJsonParser.error(string);
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if(jsonArray.length()>0) {
                    // Only the first element of the outer data array is read.
                    JSONObject jsonObjectItem = jsonArray.getJSONObject(0);
                    JSONArray dataArray = jsonObjectItem.getJSONArray("data");

                    for(int i=0;i<dataArray.length();i++) {
                        jsonObjectItem = dataArray.getJSONObject(i);
                        Map<String, String> mapItem = new HashMap<>();
                        Iterator<String> iter = jsonObjectItem.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            mapItem.put(key, GlobalCode.jsonGetString(jsonObjectItem, key, null));
                        }
                        listResult.add(mapItem);
                    }

                    // Groups reply records by studentId. The set order is unspecified, so
                    // receiverList has no fixed order. That is harmless because matching is by
                    // name.
                    Set<String> idSet = new HashSet<>();
                    for(Map<String, String> item : listResult){
                        idSet.add(item.get("studentId"));
                    }
                    Object[] idArr = idSet.toArray();
                    List<Object> idList = Arrays.asList(idArr);

                    List<HomeworkContentReceiverData> receiverList = new ArrayList<>();

                    for (int i=0;i<idList.size();i++){
                        String studentId = (String) idList.get(i);
                        HomeworkContentReceiverData data = new HomeworkContentReceiverData();
                        int badge = 0;
                        for(Map<String, String> item : listResult){
                            if(studentId.equals(item.get("studentId"))) {
                                String studentName = item.get("studentName");
                                String id = item.get("id");
                                // Each record's type and teacherRead must be integer strings.
                                int type = Integer.parseInt(item.get("type"));
                                String createTime = item.get("createTime");
                                String images = item.get("images");
                                String content = item.get("content");
                                int teacherRead = Integer.parseInt(item.get("teacherRead"));

                                data.studentId = studentId;
                                data.studentName = studentName;
                                data.idArr.add(id);
                                data.typeArr.add(type);
                                data.dateArr.add(createTime);
                                data.imagesArr.add(images);
                                data.contentArr.add(content);
                                // The badge counts this student's replies that the teacher has not
                                // read.
                                if(teacherRead == 0)
                                    badge++;
                            }
                        }
                        data.badge = badge;
                        receiverList.add(data);
                    }

                    synchronized (mContentAdapter.mData) {
                        for (int i = 0; i < mContentAdapter.mData.size(); i++) {
                            HomeworkContentAdapterData dataItem = mContentAdapter.mData.get(i);
                            if (dataItem.mType == HomeworkContentAdapterData.kTYPE_RECEIVER_STUDENT) {
                                for(int j=0;j<receiverList.size();j++) {
                                    HomeworkContentReceiverData data = receiverList.get(j);
                                    // Receivers are matched by name, because rows built from
                                    // mReceiveNames start with no studentId. With duplicate names,
                                    // the first reply group that matches wins.
                                    if (dataItem.mReceiver.studentName.equals(data.studentName)) {
                                        dataItem.mReceiver.studentId = data.studentId;
                                        dataItem.mReceiver.badge = data.badge;
                                        dataItem.mReceiver.idArr = data.idArr;
                                        dataItem.mReceiver.typeArr = data.typeArr;
                                        dataItem.mReceiver.dateArr = data.dateArr;
                                        dataItem.mReceiver.imagesArr = data.imagesArr;
                                        dataItem.mReceiver.contentArr = data.contentArr;
                                        break;
                                    }
                                }
                            }
                        }
                        mContentAdapter.notifyDataSetChanged();
                    }
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HomeworkContentAdapterData dataItem = mContentAdapter.mData.get(position);
        // mReceiver is filled only on receiver rows (type 4).
        mTransferData = dataItem.mReceiver;
        Intent intent = new Intent(this, HomeworkListReplyActivity.class);
        intent.putExtra("TransferData", mReceiveData);
        intent.putExtra("ReceiverData", mTransferData);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the reply screen started from a row click. Returning from it
        // reloads the reply list, whatever the result code, so badges are refreshed.
        if(requestCode == 0){
            httpRequestReplyList(GlobalCode.username, GlobalCode.token, GlobalCode.teacherID);
            mProgressDialog.setMessage("加载中...");
            mProgressDialog.show();
        }
    }
}
