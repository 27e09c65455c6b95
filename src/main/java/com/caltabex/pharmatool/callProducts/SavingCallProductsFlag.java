package com.caltabex.pharmatool.callProducts;

/**
 * What has been done on one product card of a visit: how it was checked or unchecked, whether it
 * has feedback, and how many presentations and competitors were recorded on it.
 */
public class SavingCallProductsFlag {
    public boolean productCheckedByUser = false;
    public boolean productAutoChecked = false;
    public boolean productUnCheckedByUser = false;
    public boolean productAutoUnChecked = false;
    public boolean hasFeedBackLoyaltyLevel = false;
    public boolean hasFeedBackComment = false;
    public boolean hasPresentationOpened = false;
    public int competitionsCount = 0;

    public void handleAddCompetition() {
        competitionsCount++;
    }

    public void handleRemoveCompetiton() {
        if (competitionsCount > 0) {
            competitionsCount--;
        }
    }

    public boolean isProductCheckedByUser() {
        return productCheckedByUser;
    }

    /**
     * True while the card holds feedback, an opened presentation or a competitor.
     */
    public boolean isThereActions() {
        return hasFeedBackLoyaltyLevel || hasFeedBackComment || hasPresentationOpened || competitionsCount > 0;
    }
}
