package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;

/**
 * Competition product feedback given for a detailed product in a call.
 */
public class CallCompetitionProduct extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "CallCompetitionProductID")
    @PK
    public String CallCompetitionProductID;
    @DBName(dbname = "Comment")
    public String Comment;
    @DBName(dbname = "FK_CallProductID")
    public String FKCallProductID;
    @DBName(dbname = "FK_CompetitionProductId")
    public Integer FKCompetitionProductId;
    @DBName(dbname = "FK_LoyaltyLevelId")
    public Integer FKLoyaltyLevelId;
    @DBName(dbname = "ROW_STATE")
    public Integer ROWSTATE;

    @Override
    public String getTableName() {
        return "CallCompetitionProduct";
    }
}
