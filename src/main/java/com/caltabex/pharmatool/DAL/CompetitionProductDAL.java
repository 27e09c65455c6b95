package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.CompetitionProduct;

import java.util.ArrayList;
import java.util.List;

public class CompetitionProductDAL {

    /**
     * Returns null when no row matches.
     */
    public static CompetitionProduct getCompetitionProductById(Integer competitionProductID) {
        return new CompetitionProduct().loadByPrimaryKey2(competitionProductID);
    }

    /**
     * The competition products in the order of the given IDs.
     */
    public static ArrayList<CompetitionProduct> getAllCompetitionProductByIds(List<Integer> competitionProductIDs) {
        ArrayList<CompetitionProduct> products = new ArrayList<>();
        for (Integer id : competitionProductIDs)
            products.add(getCompetitionProductById(id));
        return products;
    }
}
