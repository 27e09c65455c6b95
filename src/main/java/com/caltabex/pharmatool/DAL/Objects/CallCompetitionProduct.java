package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.Objects;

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

    // The same competition product for the same call product is the same feedback.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CallCompetitionProduct)) return false;
        CallCompetitionProduct other = (CallCompetitionProduct) o;
        return Objects.equals(FKCallProductID, other.FKCallProductID)
                && Objects.equals(FKCompetitionProductId, other.FKCompetitionProductId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(FKCallProductID, FKCompetitionProductId);
    }

    @Override
    public String getTableName() {
        return "CallCompetitionProduct";
    }
}
