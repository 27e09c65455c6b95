/*
 * Puts customer requests, comments and objectives behind one interface, so a grid can read fields,
 * check permissions and change status without knowing which kind of record it shows. Each
 * constructor fills exactly one of the three public view fields. Every method takes a grid type
 * code and switches on it to read from or act on the matching field, so callers must pass the code
 * that matches the constructor used, or the method reaches a field that is still null. Some
 * answers need more data: products, employee names, doctor organizations, customer names, and
 * Doctor or Organization rows loaded by key. Creator-based permission checks compare the view's
 * FK_AddedByID with SystemUserDAL.getSystemUserID().
 */
package com.caltabex.pharmatool.CustomerRequestCommentObjective;

import com.caltabex.pharmatool.DAL.CustomerRequestProductDAL;
import com.caltabex.pharmatool.DAL.EmployeeDAL;
import com.caltabex.pharmatool.DAL.Objects.Doctor;
import com.caltabex.pharmatool.DAL.Objects.DoctorOrganization;
import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.DAL.Objects.Organization;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CustomerComment;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CustomerObjective;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CustomerRequest;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CustomerRequestProduct;
import com.caltabex.pharmatool.DAL.SystemUserDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.CustomerBusiness;
import com.caltabex.pharmatool.business.PharmaConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Wraps a customer request, comment or objective. The grid type passed to each method
 * selects the wrapped view: 8 = request, 9 = comment, 10 = objective.
 */
public class CustomerReqCommentObjectiveModel extends EntObject implements Serializable {

    /**
     * Fixed serialization id, so serialized instances stay readable while the field layout is
     * unchanged.
     */
    private static final long serialVersionUID = 3090200632368846037L;

    /**
     * Only one of these three fields is non-null per instance, set by the constructor that was
     * used; the other two stay null for the object's lifetime.
     */
    public VW_CustomerRequest vw_customerRequest;
    public VW_CustomerComment vw_customerComment;
    public VW_CustomerObjective vw_customerObjective;


    /**
     * Wraps a comment; every later call must pass grid type 9.
     */
    public CustomerReqCommentObjectiveModel(VW_CustomerComment VW_CustomerComment) {
        this.vw_customerComment = VW_CustomerComment;
    }

    /**
     * Wraps a request; every later call must pass grid type 8.
     */
    public CustomerReqCommentObjectiveModel(VW_CustomerRequest vw_customerRequest) {
        this.vw_customerRequest = vw_customerRequest;
    }

    /**
     * Wraps an objective; every later call must pass grid type 10.
     */
    public CustomerReqCommentObjectiveModel(VW_CustomerObjective vw_customerObjective) {
        this.vw_customerObjective = vw_customerObjective;
    }

    /**
     * Hands persistence to the wrapped view's own save and returns its result; an unknown grid
     * type returns false and saves nothing.
     */
    public boolean save(Integer GlobalGridType) {
        switch (GlobalGridType) {
            case 8:
                return vw_customerRequest.save();
            case 9:
                return vw_customerComment.save();
            case 10:
                return vw_customerObjective.save();
            default:
                return false;
        }
    }

    /**
     * Ignores its argument: all three kinds use the same added-date title resource.
     */
    public static int getReqDateTitle(Integer GlobalGridType) {
        return R.string.addedDate;
    }

    /**
     * Unknown grid types get the literal "error" rather than null, so the result can always be
     * shown as text.
     */
    public String getTypeName(Integer GlobalGridType) {
        switch (GlobalGridType) {
            case 8:
                return vw_customerRequest.TypeName;
            case 9:
                return vw_customerComment.TypeName;
            case 10:
                return vw_customerObjective.TypeName;
        }
        return "error";
    }

    /**
     * Returns null for unknown grid types, so callers must handle a missing id before unboxing.
     */
    public Integer getTypeID(Integer GlobalGridType) {
        switch (GlobalGridType) {
            case 8:
                return vw_customerRequest.FK_TypeID;
            case 9:
                return vw_customerComment.FK_TypeID;
            case 10:
                return vw_customerObjective.FK_TypeID;
        }
        return null;
    }

    /**
     * Comments carry no target date, so type 9 falls through to null, as do unknown codes.
     */
    public Date getTargetDate(Integer GlobalGridType) {
        switch (GlobalGridType) {
            case 8:
                return vw_customerRequest.TargetDate;
            case 10:
                return vw_customerObjective.TargetDate;
        }
        return null;
    }

    public Date getAddedDate(Integer GlobalGridType) {

        switch (GlobalGridType) {
            case 8:
                return vw_customerRequest.DateAdded;
            case 9:
                return vw_customerComment.DateAdded;
            case 10:
                return vw_customerObjective.DateAdded;
        }
        return null;
    }

    /**
     * Each kind keeps its text in a differently named column: request description, comment text or
     * objective text. Unknown types give an empty string.
     */
    public String getDescription(Integer GlobalGridType) {
        switch (GlobalGridType) {
            case 8:
                return vw_customerRequest.RequestDescription;
            case 9:
                return vw_customerComment.CommentText;
            case 10:
                return vw_customerObjective.ObjectiveText;
        }
        return "";
    }

    /**
     * Returns the raw status code: approval status for requests, objective status for objectives.
     * Comments have no status and yield -1, which isCancelled relies on when it compares codes.
     */
    public int getStatus(Integer GlobalGridType) {
        switch (GlobalGridType) {
            case 8:
                return vw_customerRequest.ApprovalStatus;
            case 10:
                return vw_customerObjective.Status;
        }
        return -1;
    }

    /**
     * Uses two different enums. Requests map ApprovalStatus through CustomerFieldStatus.fromCode
     * and objectives map Status through CustomerObjectiveStatus.fromCode; the enum constant's name
     * is the text returned. Comments and unknown codes give an empty string.
     */
    public String getStatusAsString(Integer GlobalGridType) {
        switch (GlobalGridType) {
            case 8:
                return PharmaConstants.CustomerFieldStatus.fromCode(vw_customerRequest.ApprovalStatus).name();
            case 10:
                return PharmaConstants.CustomerObjectiveStatus.fromCode(vw_customerObjective.Status)
                        .name();
        }
        return "";
    }

    /**
     * Ids are strings in every view, so this returns whichever id column matches the grid type, or
     * null.
     */
    public String getInstanceID(Integer GLOBALGRID_TYPE) {
        switch (GLOBALGRID_TYPE) {
            case 8:
                return vw_customerRequest.CustomerRequestID;
            case 9:
                return vw_customerComment.CustomerCommentID;
            case 10:
                return vw_customerObjective.CustomerObjectiveID;
        }
        return null;
    }

    /**
     * Cancelling writes the Cancelled code of the matching status enum through changeStatus and
     * returns its result. Comments and unknown codes are left unchanged and report true.
     */
    public boolean cancel(Integer GLOBALGRID_TYPE) {
        switch (GLOBALGRID_TYPE) {
            case 8:
                return vw_customerRequest.changeStatus(PharmaConstants.CustomerFieldStatus.Cancelled.code);
            case 10:
                return vw_customerObjective.changeStatus(PharmaConstants.CustomerObjectiveStatus.Cancelled
                        .code);
        }
        return true;
    }

    /**
     * Only requests carry a budgetary cost; every other type yields null.
     */
    public Double getBudgetryCost(Integer grIDtype) {
        switch (grIDtype) {
            case 8:
                return vw_customerRequest.BudgetaryCost;
        }
        return null;
    }

    /**
     * Queries CustomerRequestProductDAL on every call by the request id, without caching; other
     * types return null rather than an empty list.
     */
    public ArrayList<VW_CustomerRequestProduct> getReqProducts(Integer grIDtype) {
        switch (grIDtype) {
            case 8:
                return CustomerRequestProductDAL.getAllByCustomerRequestID(vw_customerRequest.CustomerRequestID);
        }
        return null;
    }

    /**
     * Objectives compare against the objective enum's Cancelled code. Every other type compares
     * getStatus with the request enum's Cancelled code, so a comment compares -1 with that code.
     */
    public boolean isCancelled(Integer grIDtype) {
        switch (grIDtype) {
            case 10:
                return PharmaConstants.CustomerObjectiveStatus.Cancelled.code ==
                        vw_customerObjective.Status;
        }
        return PharmaConstants.CustomerFieldStatus.Cancelled.code == getStatus(grIDtype);

    }

    /**
     * Only objectives track completion; for any other type this reports true.
     */
    public boolean isDone(Integer grIDtype) {
        if (grIDtype == 10)
            return PharmaConstants.CustomerObjectiveStatus.Completed.code ==
                    vw_customerObjective.Status;
        return true;
    }

    /**
     * Only objectives change status here; other types are left alone and report success.
     */
    public boolean makeStatusCompleted(Integer grIDtype) {
        if (grIDtype == 10)
            return vw_customerObjective.changeStatus(PharmaConstants.CustomerObjectiveStatus.Completed
                    .code);
        return true;
    }

    /**
     * Reopens an objective by writing the Open code; other types are left alone and report true.
     */
    public boolean makeStatusOpen(Integer grIDtype) {
        if (grIDtype == 10)
            return vw_customerObjective.changeStatus(PharmaConstants.CustomerObjectiveStatus.Open
                    .code);
        return true;
    }

    /**
     * Takes the doctor id from the wrapped view, then looks up the first DoctorOrganization row
     * whose FK_DoctorID matches and returns its DoctorName. Returns null when there is no doctor
     * id, which includes unknown grid types, or when no row matches.
     */
    public String getSelectedDoctorName(Integer grIDtype) {
        Integer FK_DoctorID = null;
        switch (grIDtype) {
            case 8:
                FK_DoctorID = vw_customerRequest.FK_DoctorID;
                break;
            case 9:
                FK_DoctorID = vw_customerComment.FK_DoctorID;
                break;
            case 10:
                FK_DoctorID = vw_customerObjective.FK_DoctorID;
                break;
            default:
                break;
        }
        if (FK_DoctorID == null)
            return null;
        // The fresh instance only serves as the entry point for loadByQuery; its own fields are
        // not used.
        DoctorOrganization dalDoctorOrganization = new DoctorOrganization();
        DoctorOrganization doctorOrganization = (DoctorOrganization) dalDoctorOrganization.loadByQuery
                ("FK_DoctorID = ? ", new Object[]{FK_DoctorID}).first();
        if (doctorOrganization != null)
            return doctorOrganization.DoctorName;
        return null;
    }

    /**
     * Same lookup as getSelectedDoctorName, but returns the whole matching DoctorOrganization row,
     * or null.
     */
    public DoctorOrganization getSelectedDoctorOrganization(Integer grIDtype) {
        Integer FK_DoctorID = null;
        switch (grIDtype) {
            case 8:
                FK_DoctorID = vw_customerRequest.FK_DoctorID;
                break;
            case 9:
                FK_DoctorID = vw_customerComment.FK_DoctorID;
                break;
            case 10:
                FK_DoctorID = vw_customerObjective.FK_DoctorID;
                break;
            default:
                break;
        }
        if (FK_DoctorID == null)
            return null;
        DoctorOrganization dalDoctorOrganization = new DoctorOrganization();
        DoctorOrganization doctorOrganization = (DoctorOrganization) dalDoctorOrganization.loadByQuery
                ("FK_DoctorID = ? ", new Object[]{FK_DoctorID}).first();
        if (doctorOrganization != null)
            return doctorOrganization;
        return null;
    }

    /**
     * A request can be cancelled only while its approval status is Pending. An objective needs
     * both a status other than Cancelled and a creator equal to the current system user. Since
     * equals is called on FK_AddedByID, an objective must have that field set. Comments and
     * unknown types are never cancellable.
     */
    public boolean isAllowedToBeCancelled(Integer grId) {

        if (grId == 8)
            return vw_customerRequest.ApprovalStatus == PharmaConstants.CustomerFieldStatus.Pending.code;
        else if (grId == 10) {
            return (
                    vw_customerObjective.Status != PharmaConstants.CustomerObjectiveStatus.Cancelled.code
                            && vw_customerObjective.FK_AddedByID.equals(SystemUserDAL.getSystemUserID()));
        }
        return false;
    }

    /**
     * Only objectives can be marked done, and only while their status is not already Completed.
     */
    public boolean isAllowedToBeDone(Integer grId) {
        if (grId == 10) {
            return (vw_customerObjective.Status != PharmaConstants.CustomerObjectiveStatus.Completed.code);
        }
        return false;
    }


    /**
     * Comments and objectives may be deleted only by the user who added them. Requests ignore the
     * creator and may be deleted only while in Draft status.
     */
    public boolean isAllowedToBeDeleted(Integer grId) {
        if (grId == 9) {
            return (vw_customerComment.FK_AddedByID.equals(SystemUserDAL.getSystemUserID()));
        } else if (grId == 10) {
            return (vw_customerObjective.FK_AddedByID.equals(SystemUserDAL.getSystemUserID()));
        } else if (grId == 8) {
            return (vw_customerRequest.ApprovalStatus ==
                    PharmaConstants.CustomerFieldStatus.Draft.code);
        }
        return false;
    }

    /**
     * Uses the same rules as isAllowedToBeDeleted: creator match for comments and objectives,
     * Draft status for requests.
     */
    public boolean isAllowedToBeEdited(Integer grId) {

        if (grId == 9) {
            return (vw_customerComment.FK_AddedByID
                    .equals(SystemUserDAL.getSystemUserID()));
        } else if (grId == 10) {
            return (vw_customerObjective.FK_AddedByID
                    .equals(SystemUserDAL.getSystemUserID()));
        } else if (grId == 8) {
            return (vw_customerRequest.ApprovalStatus ==
                    PharmaConstants.CustomerFieldStatus.Draft.code);
        }
        return false;
    }

    /**
     * Objectives may be reopened whenever their status is not already Open; other kinds never.
     */
    public boolean isAllowedToBeObened(Integer grId) {
        if (grId == 10) {
            return (vw_customerObjective.Status != PharmaConstants.CustomerObjectiveStatus.Open.code);
        }
        return false;
    }


    /**
     * Unknown grid types do nothing. There is no return value, so whether the delete succeeded is
     * not reported.
     */
    public void delete(Integer grId) {
        switch (grId) {
            case 8:
                vw_customerRequest.delete();
                break;
            case 9:
                vw_customerComment.delete();
                break;
            case 10:
                vw_customerObjective.delete();
                break;
        }
    }

    /**
     * Returns null when the view has no employee id or the grid type is unknown; otherwise
     * EmployeeDAL resolves the name.
     */
    public String getEmployeeName(Integer GLOBALGRID_TYPE) {

        Integer FK_EmployeeID = null;
        switch (GLOBALGRID_TYPE) {
            case 8:
                FK_EmployeeID = vw_customerRequest.FK_EmployeeID;
                break;
            case 9:
                FK_EmployeeID = vw_customerComment.FK_EmployeeID;
                break;
            case 10:
                FK_EmployeeID = vw_customerObjective.FK_EmployeeID;
                break;
        }
        if (FK_EmployeeID == null)
            return null;
        return EmployeeDAL.getEmployeeName(FK_EmployeeID);

    }

    /**
     * Returns a string resource id for the delete confirmation prompt; unknown types fall back to
     * R.string.error.
     */
    public Integer getDeleteMessage(Integer grId) {
        Integer resource = R.string.error;
        switch (grId) {
            case 8:
                resource = R.string.deleteCusReq;
                break;
            case 9:
                resource = R.string.deleteCusComm;
                break;
            case 10:
                resource = R.string.deleteCusObj;
                break;
        }
        return resource;
    }

    /**
     * Also supplies a cancel prompt for comments (type 9), though cancel leaves comments
     * unchanged.
     */
    public Integer getCancelMessage(Integer grId) {
        Integer resource = R.string.error;
        switch (grId) {
            case 8:
                resource = R.string.cancelCusReq;
                break;
            case 9:
                resource = R.string.cancelCusComm;
                break;
            case 10:
                resource = R.string.cancelCusObj;
                break;
        }
        return resource;
    }

    /**
     * Only requests carry an actual cost; other types yield null.
     */
    public Double getActualCost(Integer grIDtype) {
        switch (grIDtype) {
            case 8:
                return vw_customerRequest.ActualCost;
        }
        return null;
    }

    /**
     * Returns a boxed Boolean so that null can mean the record is not a request.
     */
    public Boolean getReqBycus(Integer grIDtype) {
        switch (grIDtype) {
            case 8:
                return vw_customerRequest.RequestedByCustomer;
        }
        return null;
    }

    /**
     * Collects all three customer keys from the view and lets CustomerBusiness.getCustName decide
     * which one names the customer. For unknown grid types all three stay null.
     */
    public String getCustomerName(Integer GLOBALGRID_TYPE) {
        Integer FK_OrganizationID = null;
        Integer FK_DoctorID = null;
        Integer FK_DoctorClinicID = null;
        switch (GLOBALGRID_TYPE) {
            case 8:
                FK_OrganizationID = vw_customerRequest.FK_OrganizationID;
                FK_DoctorID = vw_customerRequest.FK_DoctorID;
                FK_DoctorClinicID = vw_customerRequest.FK_DoctorClinicID;
                break;
            case 9:
                FK_OrganizationID = vw_customerComment.FK_OrganizationID;
                FK_DoctorID = vw_customerComment.FK_DoctorID;
                FK_DoctorClinicID = vw_customerComment.FK_DoctorClinicID;
                break;
            case 10:
                FK_OrganizationID = vw_customerObjective.FK_OrganizationID;
                FK_DoctorID = vw_customerObjective.FK_DoctorID;
                FK_DoctorClinicID = vw_customerObjective.FK_DoctorClinicID;
                break;
        }
        return CustomerBusiness.getCustName(FK_OrganizationID, FK_DoctorClinicID, FK_DoctorID);
    }

    /**
     * Returns true if this customer is an Organization, returns false if Doctor Clinic
     * Whenever this is called, you should check for Doctor Clinic ID
     */
    public boolean isForOrganization(Integer GLOBALGRID_TYPE) {
        // Decided only by whether an organization id is present. An unknown grid type also yields
        // false.
        boolean isOrganization = false;
        switch (GLOBALGRID_TYPE) {
            case 8:
                isOrganization = (vw_customerRequest.FK_OrganizationID != null);
                break;
            case 9:
                isOrganization = (vw_customerComment.FK_OrganizationID != null);
                break;
            case 10:
                isOrganization = (vw_customerObjective.FK_OrganizationID != null);
                break;
        }
        return isOrganization;
    }

    /**
     * With no doctor id, or an unknown grid type, this returns an empty Doctor instead of null.
     * Otherwise it returns the result of loadByPrimaryKey2, cast to Doctor.
     */
    public Doctor getDoctor(Integer GLOBALGRID_TYPE) {
        Integer FK_DoctorID = null;
        switch (GLOBALGRID_TYPE) {
            case 8:
                FK_DoctorID = vw_customerRequest.FK_DoctorID;
                break;
            case 9:
                FK_DoctorID = vw_customerComment.FK_DoctorID;
                break;
            case 10:
                FK_DoctorID = vw_customerObjective.FK_DoctorID;
                break;
        }
        if (FK_DoctorID == null)
            return new Doctor();
        Doctor doctor = new Doctor();
        doctor = (Doctor) doctor.loadByPrimaryKey2(FK_DoctorID);
        return doctor;
    }

    /**
     * Returns only the clinic id, not a loaded record; null when unset or when the grid type is
     * unknown.
     */
    public Integer getDoctorClinicID(Integer GLOBALGRID_TYPE) {
        Integer FK_Doctor = null;
        switch (GLOBALGRID_TYPE) {
            case 8:
                FK_Doctor = vw_customerRequest.FK_DoctorClinicID;
                break;
            case 9:
                FK_Doctor = vw_customerComment.FK_DoctorClinicID;
                break;
            case 10:
                FK_Doctor = vw_customerObjective.FK_DoctorClinicID;
                break;
        }
        return FK_Doctor;
    }

    /**
     * Follows the same pattern as getDoctor: an empty Organization when there is no id, otherwise
     * the row loaded by primary key.
     */
    public Organization getOrganization(Integer GLOBALGRID_TYPE) {
        Integer FK_OrganizationID = null;
        switch (GLOBALGRID_TYPE) {
            case 8:
                FK_OrganizationID = vw_customerRequest.FK_OrganizationID;
                break;
            case 9:
                FK_OrganizationID = vw_customerComment.FK_OrganizationID;
                break;
            case 10:
                FK_OrganizationID = vw_customerObjective.FK_OrganizationID;
                break;
        }
        if (FK_OrganizationID == null)
            return new Organization();
        Organization organization = new Organization();
        // Replaces the placeholder instance with the object returned by the key lookup.
        organization = (Organization) organization.loadByPrimaryKey2(FK_OrganizationID);
        return organization;
    }
}
