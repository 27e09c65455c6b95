package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.UUID;

/**
 * A product named in a customer request.
 */
public class CustomerRequestProduct extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "CustomerRequestProductID")
    @PK
    public String CustomerRequestProductID;
    @DBName(dbname = "FK_CustomerRequestID")
    public String FK_CustomerRequestID;
    @DBName(dbname = "FK_ProductId")
    public Integer FK_ProductId;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    public CustomerRequestProduct() {
        super();
    }

    public CustomerRequestProduct(Integer productID, String customerRequestID) {
        this();
        CustomerRequestProductID = UUID.randomUUID().toString();
        FK_ProductId = productID;
        FK_CustomerRequestID = customerRequestID;
    }

    @Override
    public String getTableName() {
        return "CustomerRequestProduct";
    }
}
