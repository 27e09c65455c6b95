package com.caltabex.pharmatool.CustomerRequestCommentObjective;

import com.caltabex.pharmatool.DAL.Objects.TypeLookup;

import java.io.Serializable;
import java.util.Date;

/**
 * Filter of the customer comment list (CustomerCommentDAL). A null field leaves its column
 * unfiltered.
 */
public class CustomerCommentFilterOptions implements Serializable {

    public String CommentText;
    public TypeLookup typeLookup;
    public Date reqDateFrom, reqDateTo;
}
