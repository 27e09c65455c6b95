package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;

/**
 * A type choice for customer requests, comments, objectives and employee requests, by entity.
 */
public class TypeLookup extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "TypeID")
    @PK
    public Integer TypeID;
    @DBName(dbname = "TypeName")
    public String TypeName;
    @DBName(dbname = "FK_EntityID")
    public Integer FKEntityID;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String toString() {
        return TypeName;
    }

    @Override
    public String getTableName() {
        return "TypeLookup";
    }
}
