package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;

public class RepTeam extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "RepTeamID")
    @PK
    public Integer RepTeamID;
    @DBName(dbname = "TeamName")
    public String TeamName;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String getTableName() {
        return "RepTeam";
    }
}
