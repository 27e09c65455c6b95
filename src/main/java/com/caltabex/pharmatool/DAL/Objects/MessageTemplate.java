package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;

public class MessageTemplate extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "MessageTemplateID")
    @PK
    public Integer MessageTemplateID;
    @DBName(dbname = "MessageTemplateSubject")
    public String MessageTemplateSubject;
    @DBName(dbname = "MessageTemplateBody")
    public String MessageTemplateBody;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String getTableName() {
        return "MessageTemplate";
    }
}
