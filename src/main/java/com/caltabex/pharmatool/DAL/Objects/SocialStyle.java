package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;

public class SocialStyle extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "SocialStyleId")
    @PK
    public Integer SocialStyleId;
    @DBName(dbname = "SocialStyleName")
    public String SocialStyleName;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String toString() {
        return SocialStyleName;
    }

    @Override
    public String getTableName() {
        return "SocialStyle";
    }
}
