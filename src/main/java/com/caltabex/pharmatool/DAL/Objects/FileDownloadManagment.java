package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.Date;

/**
 * Local bookkeeping of server files: the downloaded ones (size and date, active while the server
 * still lists them), and the local ones waiting to be uploaded or deleted on the server.
 */
public class FileDownloadManagment extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "URL")
    @PK
    public String URL;
    @DBName(dbname = "ModifiedDate")
    public Date ModifiedDate;
    @DBName(dbname = "Size")
    public Double Size;
    @DBName(dbname = "IsActive")
    public Boolean IsActive;
    @DBName(dbname = "ToUpload")
    public Boolean ToUpload;
    @DBName(dbname = "ToDelete")
    public Boolean ToDelete;

    @Override
    public String getTableName() {
        return "FileDownloadManagment";
    }
}
