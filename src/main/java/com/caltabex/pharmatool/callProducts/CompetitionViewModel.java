package com.caltabex.pharmatool.callProducts;

import com.caltabex.pharmatool.DAL.Objects.ProductCompetitionProduct;

/**
 * A competitor of a product as a product card shows it: the link row plus the competitor's and
 * its company's names.
 */
public class CompetitionViewModel {
    public ProductCompetitionProduct productCompetitionProduct;
    public String CompetitionProductName;
    public String CompanyName;

    public CompetitionViewModel(ProductCompetitionProduct productCompetitionProduct) {
        this.productCompetitionProduct = productCompetitionProduct;
    }
}
