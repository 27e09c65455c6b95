package com.caltabex.pharmatool.DAL.Objects.Views;

import com.caltabex.pharmatool.DAL.Objects.CustomerRequestProduct;
import com.caltabex.pharmatool.DAL.Objects.DBName;

import java.io.Serializable;

/**
 * A customer request product with the product name, read from the VW_CustomerRequestProduct view.
 */
public class VW_CustomerRequestProduct extends CustomerRequestProduct implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "ProductName")
    public String ProductName;

    @Override
    public String getTableName() {
        return "VW_CustomerRequestProduct";
    }
}
