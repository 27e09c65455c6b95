package com.caltabex.pharmatool.callProducts;

import android.view.View;

import com.caltabex.pharmatool.DAL.Objects.ProductPresentation;

/**
 * What a product card of a visit reports to the fragment that hosts the product list. Every
 * position is the product's index in that fragment's product list.
 */
public interface productsEvents {

    void onPresentationClicked(ProductPresentation productPresentation, int pos);

    void checkProdutCheckBox(boolean isAutoCheck, int productPos);

    void unCheckProduct(int pos);

    void addCompetition(int productPos, View view);

    void removeCompetition(int productPos, Integer competitionProductId);

    void saveCompetition(int productPos, String comment, int loyaltyLevelId, Integer competitionProductId);

    void deleteAllDataForACallProduct(int productPos);
}
