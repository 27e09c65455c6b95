package com.caltabex.pharmatool.CustomerRequestCommentObjective;

import java.io.Serializable;

/**
 * Sort of the customer request, comment and objective lists. sortBy indexes the column array of
 * the entity shown (in the order of the matching sort label arrays); sortDirection 0 is ascending,
 * anything else descending.
 */
public class CustomerSortOptions implements Serializable {

    public static final String[] fieldsCustomerReq = {"DateAdded", "TargetDate", "TypeName", "BudgetaryCost"};
    public static final String[] fieldsCustomerComment = {"DateAdded", "TypeName"};
    public static final String[] fieldsCustomerObjective = {"DateAdded", "TargetDate", "TypeName"};

    public int sortBy = 0;
    // newest first until the user picks another order
    public int sortDirection = 1;
}
