/*
 * Holds one gallery thumbnail's state: a selection flag, an identifier, full and thumbnail paths,
 * and an optional bitmap that the gallery adapter falls back on when no thumbnail path is set.
 */
package calvivo.com.teacher.tab.home.items.homework.model.add;

import android.graphics.Bitmap;

public class GalleryData {
    public boolean mIsSelected = false;
    public String mId = null;                       //使用mId唯一标识图片
    public String mPath = null;                     //保存全路径来定位图片
    public String mThumbnailsPath = null;           //缩略图全路径
    public Bitmap mBitmap = null;                   //保存Bitmap来取代读取图片
}
