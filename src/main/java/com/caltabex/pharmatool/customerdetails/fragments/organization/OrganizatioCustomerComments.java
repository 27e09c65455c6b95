package com.caltabex.pharmatool.customerdetails.fragments.organization;

/**
 * The organization's customer comments (entity 9).
 */
public class OrganizatioCustomerComments extends OrganizatioCustomerRequests {

    @Override
    protected int getEntityID() {
        return 9;
    }
}
