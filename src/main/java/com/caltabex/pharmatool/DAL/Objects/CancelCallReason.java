package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;

public class CancelCallReason extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "CancelCallReasonID")
    @PK
    public Integer CancelCallReasonID;
    @DBName(dbname = "CancelCallReasonName")
    public String CancelCallReasonName;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String getTableName() {
        return "CancelCallReason";
    }
}
