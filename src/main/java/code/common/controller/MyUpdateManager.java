package code.common.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;

import code.common.other.GlobalCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new apk with a progress bar and hands it to the package installer.
 */
public class MyUpdateManager {

    private static final String kAUTHORITY = "calvivo.com.teacher.fileprovider";
    private static final String kFILE_NAME = "update.apk";

    private Activity mActivity;
    private ProgressDialog mProgressDialog;
    private DownloadTask mDownloadTask;

    //***************** + init +
    public MyUpdateManager(Activity activity) {
        mActivity = activity;
    }

    public void free() {
        if (mDownloadTask != null) {
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        mActivity = null;
    }
    //***************** - init -


    //***************** + api +
    public void downloadAPK(String url) {
        if (mActivity == null || url == null || url.length() == 0) {
            return;
        }
        if (mDownloadTask != null && mDownloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMessage("正在下载...");
        mProgressDialog.setMax(100);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        mDownloadTask = new DownloadTask(url, new File(mActivity.getCacheDir(), kFILE_NAME));
        mDownloadTask.execute();
    }

    private void install(File file) {
        Uri uri = FileProvider.getUriForFile(mActivity, kAUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mActivity.startActivity(intent);
    }
    //***************** - api -


    //***************** + task +
    private class DownloadTask extends AsyncTask<Void, Integer, File> {

        private String mUrl;
        private File mFile;

        DownloadTask(String url, File file) {
            mUrl = url;
            mFile = file;
        }

        @Override
        protected File doInBackground(Void... voids) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
                try {
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return null;
                    }
                    int length = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    try {
                        FileOutputStream out = new FileOutputStream(mFile);
                        try {
                            byte[] buffer = new byte[8192];
                            int count = 0;
                            int n;
                            while ((n = in.read(buffer)) > 0) {
                                if (isCancelled()) {
                                    break;
                                }
                                out.write(buffer, 0, n);
                                count += n;
                                if (length > 0) {
                                    publishProgress((int) (count * 100L / length));
                                }
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                    return isCancelled() ? null : mFile;
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (mProgressDialog != null) {
                mProgressDialog.setProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(File file) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            if (mActivity == null) {
                return;
            }
            if (file == null) {
                GlobalCode.alert(mActivity, "提示", "下载失败，请稍后重试！");
                return;
            }
            install(file);
        }
    }
    //***************** - task -

}
