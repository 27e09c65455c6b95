package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.Date;

/**
 * An objective written during a call, keyed by a client-made UUID.
 */
public class CallObjective extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "CallObjectiveID")
    @PK
    public String CallObjectiveID;
    @DBName(dbname = "DateAdded")
    public Date DateAdded;
    @DBName(dbname = "FK_CallID")
    public String FKCallID;
    @DBName(dbname = "ObjectiveText")
    public String ObjectiveText;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String getTableName() {
        return "CallObjective";
    }
}
