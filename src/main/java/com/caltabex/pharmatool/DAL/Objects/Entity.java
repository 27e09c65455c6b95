package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;

/**
 * An entity type that can carry attachments, and where its attachment files go.
 */
public class Entity extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "EntityID")
    @PK
    public Integer EntityID;
    @DBName(dbname = "EntityName")
    public String EntityName;
    @DBName(dbname = "Attachments")
    public Boolean Attachments;
    @DBName(dbname = "ImageSource")
    public Integer ImageSource;
    @DBName(dbname = "AttachmentsFolder")
    public String AttachmentsFolder;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    public String getAttachmentsFolder() {
        return AttachmentsFolder;
    }

    @Override
    public String getTableName() {
        return "Entity";
    }
}
