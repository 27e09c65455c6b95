package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class MessageRecipient extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "MessageRecipientID")
    @PK
    public String MessageRecipientID;
    @DBName(dbname = "FK_MessageId")
    public UUID FKMessageId;
    @DBName(dbname = "FK_RecipientId")
    public Integer FKRecipientId;
    @DBName(dbname = "DeliverDate")
    public Date DeliverDate;
    @DBName(dbname = "ReadDate")
    public Date ReadDate;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String getTableName() {
        return "MessageRecipient";
    }
}
