package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.Organization;

import java.util.Date;

public class OrganizationDAL {

    public static Organization getOrganizationByOrganizationID(Integer organizationID) {
        Organization organization = new Organization();
        organization.loadByPrimaryKey(organizationID);
        return organization;
    }

    public static Organization getOrganizationByOrganizationID(String organizationID) {
        Organization organization = new Organization();
        organization.loadByPrimaryKey(organizationID);
        return organization;
    }

    /**
     * Stores the organization's coordinates locally; the row is marked updated (a row still in
     * the INSERTED state keeps that state) so the change can be synced back.
     */
    public static void updateOrganizationLocation(String organizationID, double lat, double lng) {
        Organization organization = new Organization();
        if (!organization.loadByPrimaryKey(organizationID))
            return;
        organization.Latitude = lat;
        organization.Longitude = lng;
        organization.DateModified = new Date();
        organization.save();
    }
}
