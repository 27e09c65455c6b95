package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.CompetitionProduct;

import java.util.ArrayList;
import java.util.List;

public class CompetitionProductDAL {

    /**
     * Returns null for a null ID or when no row matches.
     */
    public static CompetitionProduct getCompetitionProductById(Integer competitionProductID) {
        if (competitionProductID == null)
            return null;
        return new CompetitionProduct().loadByPrimaryKey2(competitionProductID);
    }

    /**
     * The competition products in the order of the given IDs; IDs with no row are skipped.
     */
    public static ArrayList<CompetitionProduct> getAllCompetitionProductByIds(List<Integer> competitionProductIDs) {
        ArrayList<CompetitionProduct> products = new ArrayList<>();
        for (Integer id : competitionProductIDs) {
            CompetitionProduct product = getCompetitionProductById(id);
            if (product != null)
                products.add(product);
        }
        return products;
    }
}
