package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.Date;

public class SystemUserFirebaseToken extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "UserFirebaseTokenId")
    @PK
    public String UserFirebaseTokenId;
    @DBName(dbname = "FK_UserId")
    public Integer FK_UserId;
    @DBName(dbname = "Token")
    public String Token;
    @DBName(dbname = "CreationDate")
    public Date CreationDate;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String getTableName() {
        return "SystemUserFirebaseToken";
    }
}
