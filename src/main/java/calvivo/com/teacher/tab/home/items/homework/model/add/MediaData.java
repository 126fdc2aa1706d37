/*
 * Tracks one attachment cell in a media grid. It records whether the cell is the add button, an
 * image or a video, and its read progress from initial through reading to success or failure. It
 * also holds the processed file, the thumbnail and the source used to show or upload it.
 */
package calvivo.com.teacher.tab.home.items.homework.model.add;

import android.net.Uri;

import java.io.File;

import calvivo.com.teacher.tab.home.items.homework.controller.add.FileFormUri;

/*
 mType
    0                          //添加
    1                          //选择的图片
    2                          //选择的视频

 mStatus
    0                           //初始状态
    1                           //正在读取
    2                           //读取成功
    4                           //读取失败
*/
public class MediaData {
    public static final int kTYPE_ADD = 0;
    public static final int kTYPE_IMAGE = 1;
    public static final int kTYPE_VIDEO = 2;
    public static final int kSTATUS_NULL = 0;
    public static final int kSTATUS_READING = 1;
    public static final int kSTATUS_OK = 2;
    public static final int kSTATUS_FAIL = 4;

    public int mType = kTYPE_ADD;                  //添加
    public int mStatus = kSTATUS_NULL;
    public File mCacheFile = null;                  //媒体文件保存路径(处理好可以上传的文件) （如果有缓存则直接从本地读取）
    public Uri mThumbnailUri = null;                //显示缩略图 的Uri
    public FileFormUri mFileFormUri = null;         //用于图片读取
    public String mImageUrl = null;                 //用于网络图片显示 (url or path)


    /**
     * Only type and source are set here, so status stays kSTATUS_NULL and the file, thumbnail and
     * URL fields stay null until assigned.
     */
    public MediaData(int type, FileFormUri fileFormUri) {
        mType = type;
        mFileFormUri = fileFormUri;
    }
}
