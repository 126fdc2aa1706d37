package code.common.controller;

/**
 * Receives the result of a MyUpload on the main thread.
 */
public interface MyUploadCallback {

    void onUploadFinishLoading(MyUpload upload, String data);

    void onUploadFailWithError(MyUpload upload, String error);

}
