package code.common.controller;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Puts one file to a signed object-store url (host + fileName + "?sign=..."): an HTTP PUT whose
 * body is the file's bytes. The reply text, or the error, goes to the callback on the main thread;
 * nothing is reported once the activity is gone or the upload was cancelled.
 */
public class MyUpload extends AsyncTask<Void, Void, Boolean> {

    private Activity mActivity;
    private MyUploadCallback mCallback;
    private String mUrl;
    private File mFile;
    private String mResult = null;

    //***************** + init +
    public MyUpload(Activity activity, MyUploadCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }
    //***************** - init -


    /**
     * An AsyncTask runs once, so each instance uploads a single file.
     */
    public void upload(String url, File file) {
        mUrl = url;
        mFile = file;
        execute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setRequestMethod("PUT");
            String type = URLConnection.guessContentTypeFromName(mFile.getName());
            connection.setRequestProperty("Content-Type", type == null ? "application/octet-stream" : type);
            connection.setFixedLengthStreamingMode(mFile.length());

            InputStream in = new FileInputStream(mFile);
            try {
                OutputStream out = connection.getOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0 && !isCancelled()) {
                    out.write(buffer, 0, n);
                }
                out.close();
            } finally {
                in.close();
            }

            int code = connection.getResponseCode();
            if (code >= 200 && code < 300) {
                mResult = read(connection.getInputStream());
                return true;
            }
            mResult = "HTTP " + code + " " + read(connection.getErrorStream());
        } catch (Exception e) {
            e.printStackTrace();
            mResult = e.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        if (success) {
            mCallback.onUploadFinishLoading(this, mResult);
        } else {
            mCallback.onUploadFailWithError(this, mResult);
        }
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), "UTF-8");
    }

}
