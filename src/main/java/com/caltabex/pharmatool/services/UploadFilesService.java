package com.caltabex.pharmatool.services;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.util.Base64;
import android.util.Log;

import com.caltabex.pharmatool.DAL.Objects.FileDownloadManagment;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.SyncFramework.SyncTask;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.util.StringUtil;
import com.caltabex.pharmatool.util.UploadUtil;
import com.caltabex.pharmatool.util.file.FileUtil;
import com.caltabex.pharmatool.util.network.WebServiceUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Started after a sync back. Sends the local files waiting for the server and removes from the
 * server the files queued for deletion:
 * - FileDownloadManagment rows with ToUpload are uploaded (POST UploadFile) and then kept as
 * known, active files;
 * - entity and expense attachments whose file is local but not yet known to the file table are
 * uploaded the same way;
 * - rows with ToDelete are deleted on the server (POST DeleteFile) and then dropped.
 * Files that fail stay queued for the next run.
 */
public class UploadFilesService extends IntentService {

    private static final String ATTACHMENTS_NOT_UPLOADED =
            "SELECT PathUrl FROM EntityAttachment WHERE PathUrl IS NOT NULL AND PathUrl NOT IN (SELECT URL FROM FileDownloadManagment)"
                    + " UNION SELECT PathUrl FROM ExpenseAttachment WHERE PathUrl IS NOT NULL AND PathUrl NOT IN (SELECT URL FROM FileDownloadManagment)";

    public UploadFilesService() {
        super(UploadFilesService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        List<FileDownloadManagment> toUpload = new FileDownloadManagment().loadByQuery("ToUpload = ?", new Object[]{1});
        for (FileDownloadManagment file : toUpload) {
            if (uploadFile(file.URL))
                markUploaded(file);
        }

        for (String url : getAttachmentsNotUploaded()) {
            if (!UploadUtil.isFileExists(url))
                continue;
            if (uploadFile(url)) {
                FileDownloadManagment file = new FileDownloadManagment();
                file.URL = url;
                markUploaded(file);
            }
        }

        List<FileDownloadManagment> toDelete = new FileDownloadManagment().loadByQuery("ToDelete = ?", new Object[]{1});
        for (FileDownloadManagment file : toDelete) {
            if (deleteFromServer(file.URL))
                new FileDownloadManagment().deleteByQuery("URL = ?", new Object[]{file.URL});
        }
    }

    private void markUploaded(FileDownloadManagment file) {
        file.ToUpload = false;
        file.ToDelete = false;
        file.IsActive = true;
        file.save();
    }

    private List<String> getAttachmentsNotUploaded() {
        List<String> urls = new ArrayList<>();
        Cursor c = null;
        try {
            c = DBAdapter.getDatabase().rawQuery(ATTACHMENTS_NOT_UPLOADED, null);
            while (c.moveToNext())
                urls.add(c.getString(0));
        } catch (Exception e) {
            Log.e("UploadFilesService", "attachments", e);
        } finally {
            if (c != null)
                c.close();
            DBAdapter.getInstance().close();
        }
        return urls;
    }

    private boolean uploadFile(String url) {
        String serverPath = UploadUtil.getFileServerPathFromDownloadUrl(url);
        if (StringUtil.IsNullOrEmpty(serverPath))
            return false;
        byte[] data = FileUtil.fromeFileToByteArray(new File(UploadUtil.getFileLocalPath(url)));
        if (data == null) {
            Log.w("UploadFilesService", "no local file for " + url);
            return false;
        }
        try {
            JSONObject request = new JSONObject();
            request.put("url", serverPath);
            request.put("data", Base64.encodeToString(data, Base64.NO_WRAP));
            return post(MyApplication.syncURL + "/UploadFile", request);
        } catch (Exception e) {
            Log.e("UploadFilesService", "upload " + url, e);
            return false;
        }
    }

    private boolean deleteFromServer(String url) {
        String serverPath = UploadUtil.getFileServerPathFromDownloadUrl(url);
        if (StringUtil.IsNullOrEmpty(serverPath))
            return false;
        try {
            JSONObject request = new JSONObject();
            request.put("url", serverPath);
            return post(MyApplication.syncURL + "/DeleteFile", request);
        } catch (Exception e) {
            Log.e("UploadFilesService", "delete " + url, e);
            return false;
        }
    }

    // True when the server answers 200 with {"Res":true,...}.
    private boolean post(String endpoint, JSONObject request) throws Exception {
        InputStream response = WebServiceUtil.PostRequest(endpoint, request, SyncTask.userToken);
        if (response == null)
            return false;
        try {
            String body = WebServiceUtil.convertStreamToString(response);
            return new JSONObject(body).optBoolean("Res", false);
        } finally {
            response.close();
        }
    }
}
