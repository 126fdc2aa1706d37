/*
 * Starts background string and bitmap downloads for one callback, keeping at most one live task of
 * each kind in pTaskString and pTaskBitmap. Starting a request cancels that kind's running task,
 * records the URL and kind in mUrl and mRequestType, and hands the tasks this object, the
 * callback, mRequestMethod and mIsUseCaches as they stand at that moment. requestAgain replays the
 * last recorded request, and requestCancel stops both kinds.
 */
package code.common.controller.httprequest;

import android.os.AsyncTask;

public class MyHttpRequest {

    private MyHttpCallback pHttpCallback;
    private MyHttpTaskString pTaskString;
    private MyHttpTaskBitmap pTaskBitmap;
    /**
     * These two values tag which kind of request mUrl belongs to, so requestAgain can choose
     * between requestString and requestBitmap.
     */
    private final int kREQUEST_TYPE_STRING = 0;
    private final int kREQUEST_TYPE_BITMAP = 1;
    private String mSessionID = null;
    public String mRequestMethod = "GET";
    public Boolean mIsUseCaches = false;
    public String mUrl;
    private int mRequestType;

    public MyHttpRequest(MyHttpCallback httpCallback) {
        pHttpCallback = httpCallback;
        mUrl = null;
        mRequestType = kREQUEST_TYPE_STRING;
    }

    public void requestString(String url) {
        requestString(url, null);
    }

    /**
     * A null or empty URL returns before anything changes, so the previous task and recorded URL
     * stay intact. Otherwise any running string task is cancelled before its reference is
     * replaced, because once it is overwritten it can no longer be reached here.
     */
    public void requestString(String url, String sessionID) {
        if (url == null || url.equals("")) return;

        if (
                pTaskString != null
                        && pTaskString.getStatus() == AsyncTask.Status.RUNNING
        ) {
            pTaskString.cancel(true);
        }

        mUrl = url;
        mSessionID = sessionID;
        mRequestType = kREQUEST_TYPE_STRING;
        pTaskString = new MyHttpTaskString(this, pHttpCallback, url, mRequestMethod, mIsUseCaches, mSessionID);
        pTaskString.execute();
    }

    public void requestBitmap(String url) {
        requestBitmap(url, null);
    }

    /**
     * Follows the same steps as requestString but tracks pTaskBitmap, so a string task and a
     * bitmap task can run at the same time without cancelling each other.
     */
    public void requestBitmap(String url, String sessionID) {
        if (url == null || url.equals("")) return;

        if (
                pTaskBitmap != null
                        && pTaskBitmap.getStatus() == AsyncTask.Status.RUNNING
        ) {
            pTaskBitmap.cancel(true);
        }

        mUrl = url;
        mSessionID = sessionID;
        mRequestType = kREQUEST_TYPE_BITMAP;
        pTaskBitmap = new MyHttpTaskBitmap(this, pHttpCallback, url, mRequestMethod, mIsUseCaches, mSessionID);
        pTaskBitmap.execute();
    }

    /**
     * Goes through the one-argument overloads, so the replay always passes a null session ID,
     * whatever ID the original request used.
     */
    public void requestAgain() {
        if (mUrl == null || mUrl.equals("")) return;
        switch (mRequestType) {
            case kREQUEST_TYPE_STRING:
                requestString(mUrl);
                break;
            case kREQUEST_TYPE_BITMAP:
                requestBitmap(mUrl);
                break;
        }
    }

    /**
     * Drops both task references but keeps mUrl and mRequestType, so requestAgain can still
     * restart the last request after a cancel.
     */
    public void requestCancel() {
        if (pTaskString != null) {
            if (pTaskString.getStatus() == AsyncTask.Status.RUNNING) {
                pTaskString.cancel(true);
            }
            pTaskString = null;
        }
        if (pTaskBitmap != null) {
            if (pTaskBitmap.getStatus() == AsyncTask.Status.RUNNING) {
                pTaskBitmap.cancel(true);
            }
            pTaskBitmap = null;
        }
    }

}
