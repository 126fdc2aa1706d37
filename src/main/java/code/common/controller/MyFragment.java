package code.common.controller;

import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import code.common.controller.httprequest.MyHttpCallback;
import code.common.controller.httprequest.MyHttpRequest;

/**
 * Base for the app's fragments: receives MyHttpRequest results and parses replies with the
 * activity's MyJsonParser rules.
 */
public class MyFragment extends Fragment implements MyHttpCallback {

    public MyJsonParser mJsonParser;

    //***************** + init +
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mJsonParser = new MyJsonParser(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mJsonParser.free();
    }
    //***************** - init -


    //***************** + callback +
    @Override
    public void onStringFinishLoading(MyHttpRequest request, String data) {

    }

    @Override
    public void onStringFailWithError(MyHttpRequest request) {

    }

    @Override
    public void onBitmapFinishLoading(MyHttpRequest request, Bitmap bitmap) {

    }

    @Override
    public void onBitmapFailWithError(MyHttpRequest request) {

    }

    @Override
    public void onHttpRequestSessionID(MyHttpRequest request, String sessionID) {

    }
    //***************** - callback -

}
