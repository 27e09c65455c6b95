/*
 * Downloads an APK in the background and hands the saved path to a DownloadNewAPK callback.
 * doInBackground reads the URL and file name from MyApplication.apkJson, and downloadAPK streams
 * the body into the Download folder of external storage while publishing percentages. onPreExecute
 * shows the progress dialog, onProgressUpdate turns it into a 0–100 bar, and onPostExecute
 * dismisses it and calls handleDownloadSuccess with PATH plus fileName or handleDownloadFailure.
 * OpenNewVersion, which opens a saved APK in the system installer, is not called by the task
 * itself.
 */
package com.caltabex.pharmatool.SyncFramework;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.caltabex.pharmatool.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class APKVesionChecker extends AsyncTask<String, Integer, Boolean> {

    String apkUrl = "";
    String fileName = "";
    Context context;
    DownloadNewAPK callback;
    ProgressDialog bar;

    /**
     * Set by downloadAPK on the background thread and read in onPostExecute; it stays empty when
     * apkJson is null, but then the result is false and the path is not used.
     */
    private String PATH = "";

    public APKVesionChecker(Context context, DownloadNewAPK callback) {
        this.context = context;
        this.callback = callback;
    }

    void OpenNewVersion(String location) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final File file = new File(location);
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            final File file = new File(location);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    @Override
    protected Boolean doInBackground(String... args) {
        try {
            // A null apkJson, or a missing ApkURL or FileName key (getString throws
            // JSONException), ends with false and so with the failure callback.
            if (MyApplication.apkJson != null) {
                apkUrl = MyApplication.apkJson.getString("ApkURL");
                fileName = MyApplication.apkJson.getString("FileName");
                return downloadAPK(apkUrl, fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPreExecute() {
        bar = new ProgressDialog(context);
        bar.setCancelable(false);
        bar.setMessage("Downloading...");
        bar.setIndeterminate(true);
        bar.setCanceledOnTouchOutside(false);
        bar.show();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // The first update replaces the indeterminate spinner with a bar out of 100.
        bar.setIndeterminate(false);
        bar.setMax(100);
        bar.setProgress(progress[0]);
        String msg = "";
        if (progress[0] > 99) {
            msg = "Finishing... ";
        } else {
            msg = "Downloading... " + progress[0] + "%";
        }
        bar.setMessage(msg);
    }

    private boolean downloadAPK(String url, String fileName) {
        try {
            PATH = Environment.getExternalStorageDirectory() + "/Download/";
            File file = new File(PATH);
            file.mkdirs();
            File outputFile = new File(file, fileName);
            // The canonical path check stops a file name such as "../x.apk" from resolving outside
            // the Download folder; it returns false before anything is opened or written.
            String basePath = file.getCanonicalPath() + File.separator;
            if (!outputFile.getCanonicalPath().startsWith(basePath)) {
                return false;
            }
            if (outputFile.exists()) {
                outputFile.delete();
            }
            FileOutputStream fos = new FileOutputStream(outputFile);
            HttpURLConnection c = null;
            InputStream is = null;
            try {
                URL u = new URL(url);
                c = (HttpURLConnection) u.openConnection();
                c.setRequestMethod("GET");
                c.connect();
                is = c.getInputStream();
                byte[] buffer = new byte[1024];
                int len1 = 0;
                long tmpProgress = 0;
                while ((len1 = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);
                    // The running total is a long so multiplying by 100 cannot overflow; for
                    // example 715,846 bytes read gives 71,584,600 / 1,431,692 = 50, and larger
                    // downloads stay at 100.
                    tmpProgress += len1;
                    // progress is measured against a fixed expected size in bytes
                    publishProgress((int) Math.min(100L, (tmpProgress * 100L) / 1431692L));
                }
            } finally {
                // The nested finally blocks close the file, then the stream, then the connection,
                // so a close that throws still lets the later ones run.
                try {
                    fos.close();
                } finally {
                    try {
                        if (is != null) is.close();
                    } finally {
                        if (c != null) c.disconnect();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (bar != null && bar.isShowing())
            bar.dismiss();
        if (result)
            callback.handleDownloadSuccess(PATH + fileName);
        else
            callback.handleDownloadFailure();
    }
}
