package com.caltabex.pharmatool.DAL.Objects;

import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;

import java.io.Serializable;
import java.util.Date;

/**
 * A planned visit to a customer on a day and shift, keyed by a client-made UUID.
 */
public class CallPlan extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "CallPlanID")
    @PK
    public String CallPlanID;
    @DBName(dbname = "CallDate")
    public Date CallDate;
    @DBName(dbname = "StartTime")
    public Date StartTime;
    @DBName(dbname = "EndTime")
    public Date EndTime;
    @DBName(dbname = "DateAdded")
    public Date DateAdded;
    @DBName(dbname = "FK_AddedByID")
    public Integer FKAddedByID;
    @DBName(dbname = "FK_DoctorClinic")
    public Integer FKDoctorClinic;
    @DBName(dbname = "FK_DoctorID")
    public Integer FKDoctorID;
    @DBName(dbname = "FK_OrganizationID")
    public Integer FKOrganizationID;
    @DBName(dbname = "FK_PlanAssignedToID")
    public Integer FKPlanAssignedToID;
    @DBName(dbname = "FK_ShiftID")
    public Integer FKShiftID;
    @DBName(dbname = "FK_SpotEmployeeID")
    public Integer FKSpotEmployeeID;
    @DBName(dbname = "IsSpotCall")
    public Integer IsSpotCall;
    @DBName(dbname = "Status")
    public Integer Status;
    @DBName(dbname = "ROW_STATE")
    public Integer ROWSTATE;

    /**
     * Organization name for organization plans, otherwise the doctor name; the localized
     * "unspecified" text when neither can be found.
     */
    public String getCustName() {
        String name = null;
        if (FKOrganizationID != null) {
            Organization org = new Organization().loadByPrimaryKey2(FKOrganizationID);
            if (org != null) name = org.OrganizationName;
        } else if (FKDoctorID != null) {
            Doctor doc = new Doctor().loadByPrimaryKey2(FKDoctorID);
            if (doc != null) name = doc.DoctorName;
        }
        if (name == null)
            name = MyApplication.getInstance().getString(R.string.unspecified);
        return name;
    }

    /**
     * Address of the clinic for doctor plans, otherwise of the organization; empty when unknown.
     */
    public String getCustAddress() {
        String address = null;
        if (FKDoctorClinic != null) {
            DoctorClinic clinic = new DoctorClinic().loadByPrimaryKey2(FKDoctorClinic);
            if (clinic != null) address = clinic.Address;
        } else if (FKOrganizationID != null) {
            Organization org = new Organization().loadByPrimaryKey2(FKOrganizationID);
            if (org != null) address = org.Address;
        }
        return address == null ? "" : address;
    }
}
