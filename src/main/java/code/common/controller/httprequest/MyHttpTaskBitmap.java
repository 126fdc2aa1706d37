package code.common.controller.httprequest;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.net.HttpURLConnection;

/**
 * Loads a url as an image, with the same session cookie handling as MyHttpTaskString.
 */
public class MyHttpTaskBitmap extends AsyncTask<Void, Void, Bitmap> {

    private MyHttpRequest mRequest;
    private MyHttpCallback mCallback;
    private String mUrl;
    private String mMethod;
    private Boolean mUseCaches;
    private String mSessionID;
    private String mNewSessionID = null;

    public MyHttpTaskBitmap(MyHttpRequest request, MyHttpCallback callback, String url, String method, Boolean useCaches, String sessionID) {
        mRequest = request;
        mCallback = callback;
        mUrl = url;
        mMethod = method;
        mUseCaches = useCaches;
        mSessionID = sessionID;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        try {
            HttpURLConnection connection = MyHttpTaskString.open(mUrl, mMethod, mUseCaches, mSessionID);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            mNewSessionID = MyHttpTaskString.sessionID(connection);
            byte[] bytes = MyHttpTaskString.readAll(connection.getInputStream());
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (mNewSessionID != null) {
            mCallback.onHttpRequestSessionID(mRequest, mNewSessionID);
        }
        if (bitmap == null) {
            mCallback.onBitmapFailWithError(mRequest);
        } else {
            mCallback.onBitmapFinishLoading(mRequest, bitmap);
        }
    }

}
