/*
 * Tracks one downloadable media item. It holds the URL and request object needed to fetch the
 * item, and the cached file and thumbnail set after download. Its status moves from unset through
 * loading to success or failure.
 */
package calvivo.com.teacher.tab.home.items.homework.model.record;

import android.net.Uri;

import code.common.controller.httprequest.MyHttpRequest;

import java.io.File;

public class MediaData {
    public static final int kSTATUS_NULL = 0;                       //未设置任何
    public static final int kSTATUS_LOADING = 1;                    //正在加载&转换格式等
    public static final int kSTATUS_OK = 2;                         //加载&转换格式成功
    public static final int kSTATUS_FAIL = 4;                       //加载失败

    // 必须要参数
    public String mDownloadUrl = null;
    public MyHttpRequest mHttpRequest = null;

    // 下载后设置参数
    public File mCacheFile = null;                    //读取文件路径
    public Uri mThumbnailUri = null;                //显示缩略图 的Uri

    // 参数类型
    public int mStatus = kSTATUS_NULL;


    /**
     * Only the download inputs are set; the file and thumbnail stay null and status stays
     * kSTATUS_NULL until assigned.
     */
    public MediaData(String url, MyHttpRequest request) {
        mDownloadUrl = url;
        mHttpRequest = request;
    }
}
