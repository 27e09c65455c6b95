package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;

/**
 * A prescription loyalty level; Weight ranks the levels.
 */
public class LoyaltyLevel extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "LoyaltyLevelId")
    @PK
    public Integer LoyaltyLevelId;
    @DBName(dbname = "LoyaltyLevelName")
    public String LoyaltyLevelName;
    @DBName(dbname = "Weight")
    public Double Weight;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String toString() {
        return LoyaltyLevelName;
    }

    @Override
    public String getTableName() {
        return "LoyaltyLevel";
    }
}
