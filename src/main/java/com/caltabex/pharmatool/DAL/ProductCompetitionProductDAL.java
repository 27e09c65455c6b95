package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.ProductCompetitionProduct;
import com.caltabex.pharmatool.DAL.Objects.SmartList;

/**
 * Links between our products and their competition products.
 */
public class ProductCompetitionProductDAL {

    public static SmartList<ProductCompetitionProduct> getCompetitionProductsByProductId(Integer productID) {
        return new ProductCompetitionProduct().loadByQuery("FK_ProductID = ?", new Object[]{productID}, "FK_CompetitionProductId");
    }
}
