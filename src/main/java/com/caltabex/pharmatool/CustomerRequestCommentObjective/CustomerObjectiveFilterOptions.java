package com.caltabex.pharmatool.CustomerRequestCommentObjective;

import com.caltabex.pharmatool.DAL.Objects.TypeLookup;

import java.io.Serializable;
import java.util.Date;

/**
 * Filter of the customer objective list (CustomerObjectiveDAL). A null field leaves its column
 * unfiltered.
 */
public class CustomerObjectiveFilterOptions implements Serializable {

    public String description;
    public TypeLookup typeLookup;
    public Date reqDateFrom, reqDateTo;
    public Date targetDelviryDateFrom, targetDelviryDateTo;
    /**
     * A PharmaConstants.CustomerObjectiveStatus code, matched against the Status column.
     */
    public Integer approvalStatus;
}
