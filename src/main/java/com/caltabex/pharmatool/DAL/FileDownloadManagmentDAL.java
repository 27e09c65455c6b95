package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.FileDownloadManagment;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.Views.FileInfo;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.util.UploadUtil;

/**
 * The local table of server files (FileDownloadManagment, never synced): files downloaded by the
 * forward sync, with the size and date the server reported, and local files queued for upload to
 * or deletion from the server (sent by UploadFilesService).
 */
public class FileDownloadManagmentDAL {

    private static FileDownloadManagment getOrCreate(String url) {
        FileDownloadManagment file = selectFile(url);
        if (file == null) {
            file = new FileDownloadManagment();
            file.URL = url;
        }
        return file;
    }

    /**
     * Queues a local file, given by its download URL, for upload on the next sync back.
     */
    public static void insertUplaodFile(String url) {
        FileDownloadManagment file = getOrCreate(url);
        file.ToUpload = true;
        file.ToDelete = false;
        file.IsActive = true;
        file.save();
    }

    /**
     * Queues a file, given by its download URL, for deletion from the server on the next sync
     * back; a pending upload of it is dropped.
     */
    public static void insertUplaodFileTOBeDeletedFromServer(String url) {
        FileDownloadManagment file = getOrCreate(url);
        file.ToUpload = false;
        file.ToDelete = true;
        file.IsActive = false;
        file.save();
    }

    /**
     * Marks every downloaded file (one with the server's date) inactive before the download step;
     * files the server still lists are made active again, and deleteFiles removes the rest. Queued
     * files and files that only went up (note photos) are left alone.
     */
    public static void deactivateFiles() {
        DBAdapter.getDatabaseForWrite().execSQL("UPDATE FileDownloadManagment SET IsActive = 0 "
                + "WHERE ModifiedDate IS NOT NULL AND coalesce(ToUpload, 0) = 0 AND coalesce(ToDelete, 0) = 0");
        DBAdapter.getInstance().close();
    }

    /**
     * Returns null when the URL is not known.
     */
    public static FileDownloadManagment selectFile(String url) {
        return new FileDownloadManagment().loadByPrimaryKey2(url);
    }

    public static void activateFile(String url) {
        DBAdapter.getDatabaseForWrite().execSQL("UPDATE FileDownloadManagment SET IsActive = 1 WHERE URL = ?", new Object[]{url});
        DBAdapter.getInstance().close();
    }

    /**
     * Records a file about to be downloaded with the size and date the server reported, so an
     * unchanged file is not fetched again by later syncs.
     */
    public static void insertFileDownloadManagment(String url, FileInfo fileInfo) {
        FileDownloadManagment file = getOrCreate(url);
        file.Size = fileInfo.contentLength;
        file.ModifiedDate = fileInfo.downloadDate;
        file.IsActive = true;
        file.save();
    }

    /**
     * Removes the downloaded files that are still inactive after the download step (the server no
     * longer lists them): the local copy and its row.
     */
    public static void deleteFiles() {
        SmartList<FileDownloadManagment> files = new FileDownloadManagment().loadByQuery(
                "ModifiedDate IS NOT NULL AND coalesce(IsActive, 0) = 0 AND coalesce(ToUpload, 0) = 0 AND coalesce(ToDelete, 0) = 0");
        for (FileDownloadManagment file : files) {
            UploadUtil.deleteFile(file.URL);
            new FileDownloadManagment().deleteByQuery("URL = ?", new Object[]{file.URL});
        }
    }
}
