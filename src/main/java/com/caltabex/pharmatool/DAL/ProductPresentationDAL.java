package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.ProductPresentation;
import com.caltabex.pharmatool.DAL.Objects.SmartList;

import java.util.ArrayList;

/**
 * Presentation files and CLM packages of the products.
 */
public class ProductPresentationDAL {

    /**
     * Active presentations of the product, sorted by file name. The local schema links
     * presentations to products only, so the doctor does not narrow the list. With includeCLM
     * false only plain files are returned (the ones that can be sent as attachments).
     */
    public static SmartList<ProductPresentation> getActiveProductPresentationsByProductAndDoctor(Integer productID, Integer doctorID, boolean includeCLM) {
        String query = "FK_ProductID = ? AND IsActive = 1";
        if (!includeCLM)
            query += " AND coalesce(IsCLM, 0) = 0";
        return new ProductPresentation().loadByQuery(query, new Object[]{productID}, "PresentationFileName");
    }

    public static ArrayList<String> getProductPresentationURLs() {
        ArrayList<String> presentationURLs = new ArrayList<String>();
        ArrayList<ProductPresentation> presentations = new ProductPresentation().loadByQuery("PathUrl IS NOT NULL");

        for (ProductPresentation presentation : presentations) {
            presentationURLs.add(presentation.PathUrl);
        }

        return presentationURLs;
    }
}
