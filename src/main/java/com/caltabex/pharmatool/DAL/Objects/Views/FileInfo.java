package com.caltabex.pharmatool.DAL.Objects.Views;

import java.io.File;
import java.util.Date;

/**
 * A file on either side of a sync: a local file waiting for upload with its server folder, or the
 * size and date the server reports for a downloadable file.
 */
public class FileInfo {

    public File file;
    public String serverPath;
    public Double contentLength;
    public Date downloadDate;

    public FileInfo(File file, String serverPath) {
        this.file = file;
        this.serverPath = serverPath;
    }

    public FileInfo(double contentLength, Date downloadDate) {
        this.contentLength = contentLength;
        this.downloadDate = downloadDate;
    }
}
