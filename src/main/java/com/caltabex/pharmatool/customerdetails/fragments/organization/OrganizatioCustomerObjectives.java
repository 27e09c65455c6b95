package com.caltabex.pharmatool.customerdetails.fragments.organization;

/**
 * The organization's customer objectives (entity 10).
 */
public class OrganizatioCustomerObjectives extends OrganizatioCustomerRequests {

    @Override
    protected int getEntityID() {
        return 10;
    }
}
