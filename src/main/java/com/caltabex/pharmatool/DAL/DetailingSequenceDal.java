package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.ProductDetailingSequence;

import java.util.ArrayList;
import java.util.List;

public class DetailingSequenceDal {

    /**
     * The product's sort order in the detailing sequence of the organization type and speciality;
     * a null type or speciality matches the rows that leave it empty. Returns -1 when the product
     * has no such sequence row.
     */
    public static Integer getSortOrder(Integer organizationTypeID, Integer specialityID, Integer productID) {
        List<Object> args = new ArrayList<>();
        String query = "ProductID = ?";
        args.add(productID);
        if (organizationTypeID == null) {
            query += " AND OrganizationTypeID IS NULL";
        } else {
            query += " AND OrganizationTypeID = ?";
            args.add(organizationTypeID);
        }
        if (specialityID == null) {
            query += " AND FK_SpecialityID IS NULL";
        } else {
            query += " AND FK_SpecialityID = ?";
            args.add(specialityID);
        }

        ProductDetailingSequence sequence = new ProductDetailingSequence().loadByQuery(query, args.toArray(), "SortOrder DESC", "1").first();
        return sequence == null || sequence.SortOrder == null ? -1 : sequence.SortOrder;
    }
}
