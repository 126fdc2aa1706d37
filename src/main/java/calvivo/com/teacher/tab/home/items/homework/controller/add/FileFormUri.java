/*
 * Runs in the background: decodes an image from a content Uri, turns it upright from its EXIF
 * orientation, and shrinks it if its full-quality JPEG encoding is over 4 MB. It then writes the
 * result as a JPEG into an "upload" folder in the app cache. get(uri) stores the Uri and starts
 * the task, and onPostExecute hands the callback either the written file or a failure. An
 * AsyncTask runs only once, so each image needs a new instance.
 */
package calvivo.com.teacher.tab.home.items.homework.controller.add;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileFormUri extends AsyncTask<Void,Integer,Boolean>
{

    private Context mContext = null;
    private Uri mUri = null;
    private FileFormUriCallback mCallback = null;
    /**
     * Written in doInBackground and read in onPostExecute, which the framework calls after the
     * background work returns.
     */
    private File mResultFile = null;

    public FileFormUri(Context context, FileFormUriCallback callback)
    {
        mContext = context;
        mCallback = callback;
    }

    public void get(Uri uri)
    {
        mUri = uri;
        // execute() runs doInBackground on a worker thread; calling get again on the same instance
        // throws IllegalStateException.
        execute();
    }

    @Override
    protected Boolean doInBackground(Void... voids)
    {
        try
        {
            InputStream inputStream = mContext.getContentResolver().openInputStream(mUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // inSampleSize 1 decodes at full resolution in ARGB_8888, which takes four bytes per
            // pixel.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            int width = options.outWidth;
            int height = options.outHeight;
            // The decoder leaves outWidth and outHeight at -1 when it cannot read the image. That
            // case, or a null bitmap, returns false so the callback reports failure.
            if (width == -1 || height == -1 || bitmap == null)
            {
                return false;
            } else
            {
                int rotate = 0;
                // EXIF is read through the content resolver where the platform allows it, else from
                // the Uri's path as a file path. If it cannot be opened, the IOException makes the
                // task report failure.
                ExifInterface exif;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    InputStream exifStream = mContext.getContentResolver().openInputStream(mUri);
                    try
                    {
                        exif = new ExifInterface(exifStream);
                    } finally
                    {
                        exifStream.close();
                    }
                } else
                {
                    exif = new ExifInterface(mUri.getPath());
                }
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // Only the three plain rotations are handled; mirrored and other orientations pass
                // through unrotated.
                switch (orientation)
                {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                }
                Bitmap bitmap2 = null;
                //旋转图片
                if (rotate > 0)
                {
                    Matrix m = new Matrix();
                    m.postRotate(rotate);
                    bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                } else
                {
                    // Without a matrix, createBitmap may return the source object itself. That is
                    // why each recycle below is guarded by isRecycled: recycling one may already
                    // have recycled the other.
                    bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
                }
                //检测图片的大小是否大于4M
                double mSize = getBitmapMB(bitmap2);
                if (mSize > 4)
                {
                    //压缩图片
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int quality = 100;
                    bitmap2.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                    // The sample size is the size ratio to 4 MB, rounded up; for example, 9.2 MB
                    // gives 3. The decoder rounds this down to a power of two, here 2, and divides
                    // each side by it, so the pixel count falls by its square.
                    options2.inSampleSize = (int) Math.ceil(mSize / 4);
                    // The JPEG bytes are already in baos, so the large bitmap can be freed before
                    // the smaller copy is decoded.
                    bitmap2.recycle();
                    bitmap2 = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, options2);
                }
                //保存图片
                File dir = null;
                // The external cache is used when external storage is mounted or built in, and the
                // internal cache otherwise.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable())
                {
                    dir = mContext.getExternalCacheDir();
                } else
                {
                    dir = mContext.getCacheDir();
                }
                File uploadDir = new File(dir + "/upload");
                if (!uploadDir.exists())
                    uploadDir.mkdirs();
                // The name carries the current milliseconds, so successive runs write separate
                // files instead of overwriting one.
                mResultFile = new File(dir + "/upload", "upload" + System.currentTimeMillis() + ".jpg");
                FileOutputStream out = new FileOutputStream(mResultFile);
                bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                if (!bitmap.isRecycled())
                {
                    bitmap.recycle();
                }
                if (!bitmap2.isRecycled())
                {
                    bitmap2.recycle();
                }
                return true;
            }
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取图片的大小（MB）
     */
    private double getBitmapMB(Bitmap bitmap) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bitmapByte = baos.toByteArray();
        baos.close();
        long size = bitmapByte.length;
        return size / 1024.0 / 1024.0;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean)
    {
        super.onPostExecute(aBoolean);
        // This runs on the main thread, and mCallback must be non-null here, since it is called
        // without a check.
        if (aBoolean)
        {
            mCallback.onFileFormUriFinishLoading(FileFormUri.this, mResultFile);
        } else
        {
            mCallback.onFileFormUriFailWithError(FileFormUri.this);
        }
    }
}
