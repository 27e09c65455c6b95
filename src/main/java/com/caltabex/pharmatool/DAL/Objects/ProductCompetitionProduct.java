package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;

/**
 * A competition product of one of our products, with its advantages and disadvantages.
 */
public class ProductCompetitionProduct extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "ProductCompetitionProductID")
    @PK
    public Integer ProductCompetitionProductID;
    @DBName(dbname = "FK_ProductID")
    public Integer FKProductID;
    @DBName(dbname = "FK_CompetitionProductId")
    public Integer FKCompetitionProductId;
    @DBName(dbname = "Advantages")
    public String Advantages;
    @DBName(dbname = "Disadvantages")
    public String Disadvantages;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String getTableName() {
        return "ProductCompetitionProduct";
    }
}
