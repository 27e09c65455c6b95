package com.caltabex.pharmatool.DAL.Objects;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.Date;

/**
 * A note (with an optional photo) an employee writes about an organization.
 */
public class OrganizationNote extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "OrganizationNoteID")
    @PK
    public String OrganizationNoteID;
    @DBName(dbname = "FK_OrganizationID")
    public Integer FKOrganizationID;
    @DBName(dbname = "FK_EmployeeID")
    public Integer FKEmployeeID;
    @DBName(dbname = "Note")
    public String Note;
    @DBName(dbname = "PhotoUrl")
    public String PhotoUrl;
    @DBName(dbname = "PathUrl")
    public String PathUrl;
    @DBName(dbname = "DateAdded")
    public Date DateAdded;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;
    @DBName(dbname = "Photo")
    @Heavy
    public Byte[] Photo;
    @DBName(dbname = "EmployeeName")
    public String EmployeeName;
    public transient Bitmap NoteImage;

    @Override
    public String getTableName() {
        return "OrganizationNote";
    }
}
