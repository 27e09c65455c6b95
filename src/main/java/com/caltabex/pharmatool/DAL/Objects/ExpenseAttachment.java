package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.Date;

public class ExpenseAttachment extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "ExpenseAttachmentID")
    @PK
    public String ExpenseAttachmentID;
    @DBName(dbname = "FK_ExpenseID")
    public String FKExpenseID;
    @DBName(dbname = "FileName")
    public String FileName;
    @DBName(dbname = "PathUrl")
    public String PathUrl;
    @DBName(dbname = "DateAdded")
    public Date DateAdded;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String getTableName() {
        return "ExpenseAttachment";
    }
}
