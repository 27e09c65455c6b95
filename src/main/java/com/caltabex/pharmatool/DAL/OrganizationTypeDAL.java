/*
 * Looks up one organization type record by its primary key, using the entity's own loader.
 */
package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.OrganizationType;

public class OrganizationTypeDAL {
    public static OrganizationType getOrganizationTypeByID(Integer orgTypeId){
        // A null ID returns null without any lookup.
        if(orgTypeId == null)
            return null;
        OrganizationType organizationType = new OrganizationType();
        organizationType.loadByPrimaryKey(orgTypeId);
        return organizationType;
    }
}
