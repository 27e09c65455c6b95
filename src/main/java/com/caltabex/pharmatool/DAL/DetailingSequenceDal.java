package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.ProductDetailingSequence;

public class DetailingSequenceDal {

    /**
     * The product's sort order in the detailing sequence of the organization type and speciality.
     * Returns -1 when the product has no such sequence row.
     */
    public static Integer getSortOrder(Integer organizationTypeID, Integer specialityID, Integer productID) {
        ProductDetailingSequence sequence = new ProductDetailingSequence().loadByQuery("ProductID = ? AND OrganizationTypeID = ? AND FK_SpecialityID = ?",
                new Object[]{productID, organizationTypeID, specialityID}, "SortOrder DESC", "1").first();
        return sequence == null ? -1 : sequence.SortOrder;
    }
}
