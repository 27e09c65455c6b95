package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * A presentation shown for a call product.
 */
public class CallProductPresentation extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "CallProductPresentationId")
    @PK
    public UUID CallProductPresentationId;
    @DBName(dbname = "FK_CallProductID")
    public String FKCallProductID;
    @DBName(dbname = "FK_ProductPresentationID")
    public Integer FKProductPresentationID;
    @DBName(dbname = "ViewTime")
    public Date ViewTime;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String getTableName() {
        return "CallProductPresentation";
    }
}
