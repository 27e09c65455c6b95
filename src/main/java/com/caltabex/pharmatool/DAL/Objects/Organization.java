/*
 * Maps one row of the Organization table to public fields, each tagged with its column name
 * through DBName, with OrganizationID marked as the primary key. It acts as a LocationObject by
 * returning its stored latitude and longitude. It resolves its physical size category through
 * PhysicalSizeCategoryDAL, falling back to the category held in MyApplication.setting when the row
 * has none. Both category methods read that shared application setting at call time, so their
 * result depends on it being loaded before they run.
 */
package com.caltabex.pharmatool.DAL.Objects;

import com.caltabex.pharmatool.DAL.PhysicalSizeCategoryDAL;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.business.LocationObject;

import java.io.Serializable;
import java.util.Date;

public class Organization extends EntObject implements Serializable,LocationObject {

    private static final long serialVersionUID = 899130185018481851L;
    @DBName(dbname = "Accreditation")
    public String Accreditation;
    @DBName(dbname = "AccreditationAgency")
    public String AccreditationAgency;
    @DBName(dbname = "AccreditationExpiryDate")
    public Date AccreditationExpiryDate;
    @DBName(dbname = "AccreditationIssueDate")
    public Date AccreditationIssueDate;
    @DBName(dbname = "Address")
    public String Address;
    @DBName(dbname = "City")
    public String City;
    @DBName(dbname = "ContactPerson1Email")
    public String ContactPerson1Email;
    @DBName(dbname = "ContactPerson1Mobile")
    public String ContactPerson1Mobile;
    @DBName(dbname = "ContactPerson1Name")
    public String ContactPerson1Name;
    @DBName(dbname = "ContactPerson1Title")
    public String ContactPerson1Title;
    @DBName(dbname = "ContactPerson2Email")
    public String ContactPerson2Email;
    @DBName(dbname = "ContactPerson2Mobile")
    public String ContactPerson2Mobile;
    @DBName(dbname = "ContactPerson2Name")
    public String ContactPerson2Name;
    @DBName(dbname = "ContactPerson2Title")
    public String ContactPerson2Title;
    @DBName(dbname = "DateAdded")
    public Date DateAdded;
    @DBName(dbname = "DateModified")
    public Date DateModified;
    @DBName(dbname = "Email")
    public String Email;
    @DBName(dbname = "EstablishmentDate")
    public Date EstablishmentDate;
    @DBName(dbname = "FK_AddedByID")
    public Integer FKAddedByID;
    @DBName(dbname = "FK_GeographicalAreaID")
    public Integer FKGeographicalAreaID;
    @DBName(dbname = "FK_HospitalFundingTypeId")
    public Integer FKHospitalFundingTypeId;
    @DBName(dbname = "FK_ModifiedByID")
    public Integer FKModifiedByID;
    @DBName(dbname = "FK_OrganizationTypeID")
    public Integer FKOrganizationTypeID;
    @DBName(dbname = "FK_PhysicalSizeCategoryID")
    public Integer FKPhysicalSizeCategoryID;
    /**
     * Field names mix FK and FK_ prefixes; only the DBName value decides which column a field maps
     * to.
     */
    @DBName(dbname = "FK_ClassificationId")
    public Integer FK_ClassificationID;
    @DBName(dbname = "FK_CustomerID")
    public Integer FK_CustomerID;
    @DBName(dbname = "Facebook")
    public String Facebook;
    @DBName(dbname = "Fax")
    public String Fax;
    @DBName(dbname = "Latitude")
    public Double Latitude;
    @DBName(dbname = "LinkedIn")
    public String LinkedIn;
    @DBName(dbname = "Longitude")
    public Double Longitude;
    @DBName(dbname = "Notes")
    public String Notes;
    @DBName(dbname = "OrganizationCode")
    public String OrganizationCode;
    /**
     * Only OrganizationID carries the PK marker; every other field is a plain column.
     */
    @DBName(dbname = "OrganizationID")
    @PK
    public Integer OrganizationID;
    @DBName(dbname = "OrganizationName")
    public String OrganizationName;
    @DBName(dbname = "PostalCode")
    public String PostalCode;
    @DBName(dbname = "PracticeLicenseExpiryDate")
    public Date PracticeLicenseExpiryDate;
    @DBName(dbname = "PracticeLicenseIssueDate")
    public Date PracticeLicenseIssueDate;
    @DBName(dbname = "PracticeLicenseNumber")
    public String PracticeLicenseNumber;
    /**
     * The field is spelled ROWSTATE here, but its annotation still maps it to the ROW_STATE
     * column.
     */
    @DBName(dbname = "ROW_STATE")
    public Integer ROWSTATE;
    @DBName(dbname = "Status")
    public Boolean Status;
    @DBName(dbname = "Telephone1")
    public String Telephone1;
    @DBName(dbname = "Telephone2")
    public String Telephone2;
    @DBName(dbname = "Twitter")
    public String Twitter;
    @DBName(dbname = "WebAddress")
    public String WebAddress;

    /**
     * Names the table whose columns the annotated fields above mirror.
     */
    @Override
    public String getTableName() {
        return "Organization";
    }

    /**
     * Returns the stored coordinate unchanged, so it is null when no location was recorded.
     */
    @Override
    public Double getLatitude() {
        return Latitude;
    }

    @Override
    public Double getLongitude() {
        return Longitude;
    }

    /**
     * Supplies the radius of the organization's size category as its LocationObject size value.
     */
    @Override
    public Double getPhysicalSizeCategoryValue() {
        // Like getPhysicalSizeCategory, this checks that MyApplication.setting and its
        // PhysicalCategory are non-null before using them; with neither category set it returns null.
        if (FKPhysicalSizeCategoryID == null && (MyApplication.setting == null || MyApplication.setting.PhysicalCategory == null))
            return null;
        // The row's own category takes precedence over the application default. For example,
        // FKPhysicalSizeCategoryID 3 looks up category 3 even when the setting holds 5; the result
        // is that category's Radius, or null when the lookup finds nothing.
        PhysicalSizeCategory psc = PhysicalSizeCategoryDAL.getPhysicalSizeCategoryById(FKPhysicalSizeCategoryID == null ? MyApplication.setting.PhysicalCategory : FKPhysicalSizeCategoryID);
        return psc == null ? null : psc.Radius;
    }

    /**
     * Returns the display name of the size category, or an empty string when no category is found.
     */
    public String getPhysicalSizeCategory() {
        // -1 stays as the id to look up when neither the row nor the application setting names a
        // category; if that lookup yields null, the method returns an empty string.
        int categoryID = -1 ;
        if(FKPhysicalSizeCategoryID == null ) {
            if(MyApplication.setting !=null && MyApplication.setting.PhysicalCategory !=null) {
                categoryID = MyApplication.setting.PhysicalCategory;
            }
        } else
            categoryID = FKPhysicalSizeCategoryID;
        PhysicalSizeCategory psc = PhysicalSizeCategoryDAL.getPhysicalSizeCategoryById(categoryID);
        return psc == null ? "" : psc.PhysicalSizeCategoryName;
    }
}
