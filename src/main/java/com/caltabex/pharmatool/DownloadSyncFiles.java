package com.caltabex.pharmatool;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.DAL.Objects.FileDownloadManagment;
import com.caltabex.pharmatool.util.UploadUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Completes the file downloads of the last sync. The sync only queues its files (photos,
 * attachments, presentations) with the system DownloadManager and does not wait for them; when
 * the home screen is created, every file the sync tracks as active that is still missing locally,
 * and is not already being downloaded, is queued again.
 */
public class DownloadSyncFiles {

    private final Context context;

    public DownloadSyncFiles(Context context) {
        this.context = context;
        downloadMissingFiles();
    }

    private void downloadMissingFiles() {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null)
            return;
        try {
            Set<String> queued = getQueuedUris(downloadManager);
            for (EntObject ent : new FileDownloadManagment().loadByQuery(
                    "IsActive = ? AND coalesce(ToUpload, 0) = 0 AND coalesce(ToDelete, 0) = 0", new Object[]{1})) {
                FileDownloadManagment file = (FileDownloadManagment) ent;
                if (file.URL == null || UploadUtil.isFileExists(file.URL))
                    continue;
                String encodedUrl = file.URL.replaceAll("\\s", "%20");
                if (queued.contains(encodedUrl))
                    continue;
                Uri destination = UploadUtil.saveAnyFileLocal(file.URL);
                if (destination == null)
                    continue;
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(encodedUrl));
                request.setTitle(UploadUtil.getFileName(file.URL));
                request.setDestinationUri(destination);
                downloadManager.enqueue(request);
            }
        } catch (Exception e) {
            Log.w("DownloadSyncFiles", e.toString());
        }
    }

    /**
     * The URIs of the downloads waiting, running or paused.
     */
    private static Set<String> getQueuedUris(DownloadManager downloadManager) {
        Set<String> uris = new HashSet<>();
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterByStatus(
                DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED));
        if (cursor == null)
            return uris;
        try {
            int column = cursor.getColumnIndex(DownloadManager.COLUMN_URI);
            while (column >= 0 && cursor.moveToNext())
                uris.add(cursor.getString(column));
        } finally {
            cursor.close();
        }
        return uris;
    }
}
