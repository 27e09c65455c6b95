package com.caltabex.pharmatool.CustomerRequestCommentObjective;

import com.caltabex.pharmatool.DAL.Objects.TypeLookup;

import java.io.Serializable;
import java.util.Date;

/**
 * Filter of the customer request list (CustomerRequestDAL). A null field leaves its column
 * unfiltered.
 */
public class CustomerReqFilterOptions implements Serializable {

    public String description;
    public TypeLookup typeLookup;
    public Double budgetryCost;
    public Boolean isRequestedByCustomer;
    public Date reqDateFrom, reqDateTo;
    public Date targetDelviryDateFrom, targetDelviryDateTo;
    /**
     * A PharmaConstants.CustomerFieldStatus code.
     */
    public Integer approvalStatus;
}
