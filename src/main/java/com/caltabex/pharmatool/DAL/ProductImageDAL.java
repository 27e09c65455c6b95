package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.ProductImage;

import java.util.ArrayList;

/**
 * Product pictures; a product shows its first active image.
 */
public class ProductImageDAL {

    public static ProductImage getActiveProductImageByProductId(Integer productID) {
        return (ProductImage) new ProductImage().loadByQuery("FK_ProductID = ? AND IsActive = 1", new Object[]{productID}, "ImageFileName", "1").first();
    }

    public static ArrayList<String> getProductImageURLs() {
        ArrayList<String> imageURLs = new ArrayList<String>();
        ArrayList<ProductImage> images = new ProductImage().loadByQuery("PathUrl IS NOT NULL");

        for (ProductImage image : images) {
            imageURLs.add(image.PathUrl);
        }

        return imageURLs;
    }
}
