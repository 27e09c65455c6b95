package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.CustomerRequestProduct;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CustomerRequestProduct;

import java.util.ArrayList;

public class CustomerRequestProductDAL {

    /**
     * The products of the request with their names, sorted by product name.
     */
    public static ArrayList<VW_CustomerRequestProduct> getAllByCustomerRequestID(String customerRequestID) {
        return new VW_CustomerRequestProduct().loadByQuery("FK_CustomerRequestID = ?", new Object[]{customerRequestID}, "ProductName");
    }

    /**
     * Deletes every product of the request. Rows not yet synced are removed, the others are
     * marked deleted so the deletion reaches the server.
     */
    public static void deleteByCustomeReqID(String customerRequestID) {
        SmartList<CustomerRequestProduct> products = new CustomerRequestProduct().loadByQuery("FK_CustomerRequestID = ?", new Object[]{customerRequestID});
        for (CustomerRequestProduct product : products)
            product.Delete();
    }
}
