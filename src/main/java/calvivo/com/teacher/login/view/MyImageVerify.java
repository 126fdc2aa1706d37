/*
 * Shows the login captcha. download asks MyHttpRequest for the captcha image under the given
 * token, and the request calls back into this view. A loaded bitmap replaces the shown image, and
 * the session ID reported with the response is stored in GlobalCode.token. A pending download is
 * cancelled once the view leaves the window.
 */
package calvivo.com.teacher.login.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import code.common.controller.httprequest.MyHttpCallback;
import code.common.controller.httprequest.MyHttpRequest;
import code.common.model.Connection;
import code.common.other.GlobalCode;

/**
 * 图片验证码: loads the captcha of the login session and shows it.
 */
public class MyImageVerify extends ImageView implements MyHttpCallback {

    /**
     * Each view owns one request object, created in both constructors. Both download and
     * onDetachedFromWindow rely on it being set.
     */
    private MyHttpRequest mHttpRequest;

    //***************** + init +
    public MyImageVerify(Context context) {
        super(context);
        mHttpRequest = new MyHttpRequest(this);
    }

    public MyImageVerify(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHttpRequest = new MyHttpRequest(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHttpRequest.requestCancel();
    }
    //***************** - init -


    //***************** + api +
    public void download(String token) {
        mHttpRequest.requestBitmap(Connection.kURL_CAPTCHA_JPG, token);
    }
    //***************** - api -


    //***************** + callback +
    @Override
    public void onStringFinishLoading(MyHttpRequest request, String data) {

    }

    @Override
    public void onStringFailWithError(MyHttpRequest request) {

    }

    @Override
    public void onBitmapFinishLoading(MyHttpRequest request, Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    /**
     * A failed download leaves whatever image was shown before in place.
     */
    @Override
    public void onBitmapFailWithError(MyHttpRequest request) {

    }

    @Override
    public void onHttpRequestSessionID(MyHttpRequest request, String sessionID) {
        // The captcha belongs to this session, so the next login must be sent with it
        GlobalCode.token = sessionID;
    }
    //***************** - callback -

}
