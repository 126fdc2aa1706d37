package code.common.controller.httprequest;

import android.graphics.Bitmap;

/**
 * Receives the results of a MyHttpRequest on the main thread.
 */
public interface MyHttpCallback {

    void onStringFinishLoading(MyHttpRequest request, String data);

    void onStringFailWithError(MyHttpRequest request);

    void onBitmapFinishLoading(MyHttpRequest request, Bitmap bitmap);

    void onBitmapFailWithError(MyHttpRequest request);

    /**
     * The session id that the server set with Set-Cookie; the login keeps it as its token.
     */
    void onHttpRequestSessionID(MyHttpRequest request, String sessionID);

}
