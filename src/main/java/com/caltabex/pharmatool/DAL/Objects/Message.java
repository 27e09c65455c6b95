package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * A message; EmployeeName is the sender's name, null for system messages.
 */
public class Message extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "MessageId")
    @PK
    public UUID MessageId;
    @DBName(dbname = "FK_SenderId")
    public Integer FKSenderId;
    @DBName(dbname = "EmployeeName")
    public String EmployeeName;
    @DBName(dbname = "Subject")
    public String Subject;
    @DBName(dbname = "Body")
    public String Body;
    @DBName(dbname = "DateSent")
    public Date DateSent;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String getTableName() {
        return "Message";
    }
}
