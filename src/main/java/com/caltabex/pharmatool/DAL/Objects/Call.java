package com.caltabex.pharmatool.DAL.Objects;

import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.UUID;

/**
 * Row of the Call table, keyed by CallID. getTableName is left to the default (the simple class
 * name), so the views that extend this class read their own view.
 */
public class Call extends EntObject implements Serializable {

    private static final long serialVersionUID = 3345186244937125373L;
    @DBName(dbname = "BuildNumber")
    public String BuildNumber;
    @DBName(dbname = "CallDate")
    public Date CallDate;
    @DBName(dbname = "CallID")
    @PK
    public String CallID;
    @DBName(dbname = "DateAdded")
    public Date DateAdded;
    @DBName(dbname = "DateModified")
    public Date DateModified;
    @DBName(dbname = "EndTime")
    public Date EndTime;
    @DBName(dbname = "FK_AddedByID")
    public Integer FKAddedByID;
    @DBName(dbname = "FK_CancelCallReasonID")
    public Integer FKCancelCallReasonID;
    @DBName(dbname = "FK_DoctorClinic")
    public Integer FKDoctorClinic;
    @DBName(dbname = "FK_DoctorID")
    public Integer FKDoctorID;
    @DBName(dbname = "FK_EmployeeID")
    public Integer FKEmployeeID;
    @DBName(dbname = "FK_ModifiedByID")
    public Integer FKModifiedByID;
    @DBName(dbname = "FK_OrganizationID")
    public Integer FKOrganizationID;
    @DBName(dbname = "FK_PeriodID")
    public Integer FKPeriodID;
    @DBName(dbname = "FK_SpotEmployeeID")
    public Integer FKSpotEmployeeID;
    @DBName(dbname = "FK_CallPlanID")
    public String FK_CallPlanID;
    @DBName(dbname = "FK_CoachPlanID")
    public String FK_CoachPlanID;
    @DBName(dbname = "GroupCallID")
    public UUID GroupCallID;
    @DBName(dbname = "IPAddress")
    public String IPAddress;
    @DBName(dbname = "IsPlanned")
    public Boolean IsPlanned;
    @DBName(dbname = "IsSpotCall")
    public Integer IsSpotCall;
    @DBName(dbname = "LocationStatus")
    public Integer LocationStatus;
    @DBName(dbname = "LocationStatusError")
    public String LocationStatusError;
    @DBName(dbname = "PathUrl")
    public String PathUrl;
    @DBName(dbname = "PlatformDescription")
    public String PlatformDescription;
    @DBName(dbname = "PlatformType")
    public Integer PlatformType;
    @DBName(dbname = "ProductCheckListNum")
    public String ProductCheckListNum;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;
    @DBName(dbname = "SignatureUrl")
    public String SignatureUrl;
    @DBName(dbname = "StartTime")
    public Date StartTime;
    @DBName(dbname = "Status")
    public Integer Status;

    public Call() {
        super();
    }

    /**
     * Copies every mapped field of the model; the key is left for the insert to assign.
     */
    public Call(Call callModel) {
        this();
        for (Field f : Call.class.getFields()) {
            if (f.getAnnotation(DBName.class) == null) continue;
            try {
                f.set(this, f.get(callModel));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        CallID = null;
    }

    // A call stays a draft until it is ended or cancelled.
    public boolean IsDraft() {
        return EndTime == null && FKCancelCallReasonID == null;
    }

    public boolean IsForDoctor() {
        return FKDoctorID != null;
    }

    // Column of the customer key in Call, EmployeeCustomers and SurveyAttendee.
    public String getCustTypeDBName() {
        return IsForDoctor() ? "FK_DoctorID" : "FK_OrganizationID";
    }

    public Integer getCustID() {
        return IsForDoctor() ? FKDoctorID : FKOrganizationID;
    }

    /**
     * Organization name for organization calls, otherwise the doctor name; the localized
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
}
