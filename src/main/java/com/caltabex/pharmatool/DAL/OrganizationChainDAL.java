package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.Organization;

/**
 * An organization's chain is the organization its FK_CustomerID points to (e.g. the head of a
 * pharmacy chain); the local schema keeps no separate chain table.
 */
public class OrganizationChainDAL {

    /**
     * Returns "" when the organization belongs to no chain or the chain is not stored locally.
     */
    public static String getOrganizationChainName(Integer chainID) {
        Organization chain = (Organization) new Organization().loadByPrimaryKey2(chainID);
        return chain == null ? "" : chain.OrganizationName;
    }
}
