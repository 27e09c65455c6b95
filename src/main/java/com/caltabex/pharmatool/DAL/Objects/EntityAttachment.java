package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * A file attached to a record (FK_InstanceID) of an entity type (FK_EntityID).
 */
public class EntityAttachment extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "EntityAttachmentID")
    @PK
    public String EntityAttachmentID;
    @DBName(dbname = "FK_InstanceID")
    public String FK_InstanceID;
    @DBName(dbname = "FK_EntityID")
    public Integer FK_EntityID;
    @DBName(dbname = "FileName")
    public String FileName;
    @DBName(dbname = "PathUrl")
    public String PathUrl;
    @DBName(dbname = "FK_AddedByID")
    public Integer FK_AddedByID;
    @DBName(dbname = "DateAdded")
    public Date DateAdded;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    public EntityAttachment() {
        super();
    }

    public EntityAttachment(String instanceID, Integer entityID, String fileName, Integer addedByID, Date dateAdded) {
        this();
        EntityAttachmentID = UUID.randomUUID().toString();
        FK_InstanceID = instanceID;
        FK_EntityID = entityID;
        FileName = fileName;
        FK_AddedByID = addedByID;
        DateAdded = dateAdded;
    }

    @Override
    public String getTableName() {
        return "EntityAttachment";
    }
}
