package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.Date;

/**
 * A product detailed in a call, with the prescription (loyalty) level and feedback.
 */
public class CallProduct extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "CallProductID")
    @PK
    public String CallProductID;
    @DBName(dbname = "DetailingDate")
    public Date DetailingDate;
    @DBName(dbname = "FK_CallID")
    public String FKCallID;
    @DBName(dbname = "FK_LoyaltyLevelID")
    public Integer FKLoyaltyLevelID;
    @DBName(dbname = "FK_ProductID")
    public Integer FKProductID;
    @DBName(dbname = "FK_LoyaltyLevelIDIsReal")
    public Boolean FK_LoyaltyLevelIDIsReal;
    @DBName(dbname = "Feedback")
    public String Feedback;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String getTableName() {
        return "CallProduct";
    }
}
