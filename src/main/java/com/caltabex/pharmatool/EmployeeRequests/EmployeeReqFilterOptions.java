package com.caltabex.pharmatool.EmployeeRequests;

import com.caltabex.pharmatool.DAL.Objects.TypeLookup;

import java.io.Serializable;
import java.util.Date;

/**
 * Filter of the employee request list (EmployeeRequestDAL). A null field leaves its column
 * unfiltered.
 */
public class EmployeeReqFilterOptions implements Serializable {

    public String description;
    public TypeLookup typeLookup;
    public Date reqDateFrom, reqDateTo;
    public Date targetDelviryDateFrom, targetDelviryDateTo;
    /**
     * A PharmaConstants.EmployeeReqStatus code.
     */
    public Integer approvalStatus;
}
