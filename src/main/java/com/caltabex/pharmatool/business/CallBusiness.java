/*
 * Static helpers for visit (call) records: integer-coded status enums with fallback lookups, a
 * geofence check, database checks and icon or text lookups for statuses. A visit start can flow
 * through getLocationStatus, which calls handleDistance to turn a distance into a
 * LocationCalcResult; checkGeoCheckingStat then maps that result to STOP, WARN or CONTINUE using
 * the app-wide GeoChecking setting, and getGeoStopMSG or getGeoWarnMSG supply the matching text.
 * Database checks build Query filters and load rows through the entity and DAL classes. Three
 * logging methods append timestamped text to files in the app's available directory. The class
 * keeps no state of its own; it only reads MyApplication.setting and the current employee ID.
 */
package com.caltabex.pharmatool.business;

import android.location.Location;
import android.util.Log;

import com.caltabex.pharmatool.DAL.CallCoachDAL;
import com.caltabex.pharmatool.DAL.CallCommentDAL;
import com.caltabex.pharmatool.DAL.CallDAL;
import com.caltabex.pharmatool.DAL.CallObjectiveDAL;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.CallProduct;
import com.caltabex.pharmatool.DAL.Objects.DoctorClinic;
import com.caltabex.pharmatool.DAL.Objects.EmployeeCustomers;
import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.DAL.Objects.Organization;
import com.caltabex.pharmatool.DAL.Objects.Product;
import com.caltabex.pharmatool.DAL.ProductDAL;
import com.caltabex.pharmatool.DAL.SystemUserDAL;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.SyncFramework.SyncingActivity;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.db.Query;
import com.caltabex.pharmatool.db.RequestHandler;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.DistanceUtil;
import com.caltabex.pharmatool.util.DistanceUtil.LocationCalcResult;
import com.caltabex.pharmatool.util.EnumUtil;
import com.caltabex.pharmatool.util.file.FileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class CallBusiness {
    public enum StatusFilterDay
    {
        REMAINING(0),
        PLANNED(1),
        VISITED(2);

        /**
         * Scans every constant for a matching code; any unknown code, e.g. fromInt(9), falls back
         * to PLANNED, so callers cannot tell a bad code from a real PLANNED.
         */
        public static StatusFilterDay fromInt(int value) {
            for(StatusFilterDay i : StatusFilterDay.values()) {
                if(i.getCode() == value) {
                    return i;
                }
            }
            return PLANNED;
        }
        private final int code;

        StatusFilterDay(int code) {
            this.code=code;
        }
        public int getCode() {
            return code;
        }
    }
    /**
     * Codes run from 0 to 7; fromInt falls back to PLANNED, not ALL, so an unknown code such as -1
     * narrows the filter instead of widening it.
     */
    public enum StatusFilter
    {
        ALL(0),
        PLANNED(1),
        NOT_PLANNED(2),
        VISITED(3), //done calls
        NOT_VISITED(4),
        FULLY_COVERED(5),
        PARTIALLY_COVERED(6),
        Target(7);

        public static StatusFilter fromInt(int value) {
            for(StatusFilter i : StatusFilter.values()) {
                if(i.getCode() == value) {
                    return i;
                }
            }
            return PLANNED;
        }
        private final int code;

        StatusFilter(int code) {
            this.code=code;
        }
        public int getCode() {
            return code;
        }
    }

    public enum StartCallStatues {
        STOP(0),
        WARNGEOCHECKING(1),
        CONTINUE(2),
        SPOTCALL(3),
        NOTAPPROVEDPLAN(4);

        private final int code;

        StartCallStatues(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Result type of checkGeoCheckingStat, which decides whether a visit may start given the
     * location check.
     */
    public enum GeoCheckingCallStatues {
        STOP(0),
        WARN(1),
        CONTINUE(2);

        private final int code;

        GeoCheckingCallStatues(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum MangerCallTypes {
        Normal(0),
        SpotCall(1),
        CoachingCall(2);
        public final int code;

        MangerCallTypes(int code) {
            this.code = code;
        }

        public int convert() {
            return code;
        }

    }

    /**
     * Codes are signed, with Pending at 0. fromCode returns Pending for any unknown code, so it
     * never returns null.
     */
    public enum CallStatus {
        Approved(1),
        Cancelled(-2),
        Pending(0),
        Rejected(-1);
        public final int code;

        CallStatus(int code) {
            this.code = code;
        }

        public int convert() {
            return code;
        }

        public static CallStatus fromCode(int code) {
            for (CallStatus cs : CallStatus.values()) {
                if (cs.code == code) {
                    return cs;
                }
            }
            return Pending;
        }


    }

    public enum CallPlanStatus implements EnumUtil.EnumConverter, Serializable {
        Approved(2),
        Draft(0),
        Rejected(3),
        Submitted(1);
        public final int code;

        CallPlanStatus(int code) {
            this.code = code;
        }

        public int convert() {
            return code;
        }

        /**
         * Unknown codes map to Draft. getIconPlan passes an Integer here, which is unboxed, so a
         * null status throws NullPointerException.
         */
        public static CallPlanStatus fromCode(int code) {
            for (CallPlanStatus cs : CallPlanStatus.values()) {
                if (cs.code == code) {
                    return cs;
                }
            }
            return Draft;
        }

    }

    public enum RefreshCutomerList implements EnumUtil.EnumConverter, Serializable {
        AfterAddCallPlan(-3),
        ForceRefresh(-4),
        AfterDeletePlan(-2),
        AfterFilterSelection(5),
     GeneralRefresh(6);
        public final int code;

        RefreshCutomerList(int code) {
            this.code = code;
        }

        public int convert() {
            return code;
        }

        /**
         * Codes are a mix of negative and positive values; any code not listed yields
         * ForceRefresh.
         */
        public static RefreshCutomerList fromCode(int code) {
            for (RefreshCutomerList cs : RefreshCutomerList.values()) {
                if (cs.code == code) {
                    return cs;
                }
            }
            return ForceRefresh;
        }
    }

    /**
     * Builds the new Call from the template, sets the organization, doctor and clinic keys (each
     * may be null), inserts it through CallDAL and returns that same object.
     */
    public static Call createSingleCall(Call callModel, Integer organization, Integer doctor, Integer doctorClinic) {
        final Call call = new Call(callModel);
        call.FKOrganizationID = organization;
        call.FKDoctorID = doctor;
        call.FKDoctorClinic = doctorClinic;

        CallDAL.insertCall(call);

        return call;
    }

    /**
     * Reads the clock once so CallDate, DateAdded and StartTime all hold the identical instant
     * rather than times a few milliseconds apart.
     */
    private static void initCallDates(Call call) {
        final Date todayDate = DateUtil.getCurrentDate();
        call.CallDate = todayDate;
        call.DateAdded = todayDate;
        call.StartTime = todayDate;
    }


    /**
     * Both coordinates must be present, otherwise RefLocationMissing is returned without computing
     * a distance. The physical size category value serves as the allowed radius: a distance of 80
     * against a size of 100 gives PropertyWithinRange, and 120 gives OutOfRange.
     */
    public static LocationCalcResult getLocationStatus(LocationObject entity, Location currentLoc) {
        if (entity.getLatitude() != null && entity.getLongitude() != null) {
            double distance = DistanceUtil.getDistanceToTarget(currentLoc, entity);
            return handleDistance(distance, entity.getPhysicalSizeCategoryValue());
        } else {
            return LocationCalcResult.RefLocationMissing;
        }
    }

    /**
     * A result inside the range always continues, whatever the setting. For any other result the
     * GeoChecking setting decides: 0 stops, 1 warns, and 2, any other value or a null setting
     * (turned into -1 above) continues. For example, OutOfRange with setting 1 gives WARN.
     */
    public static GeoCheckingCallStatues checkGeoCheckingStat(LocationCalcResult locationStatus) {
        Integer geoCheckingType = MyApplication.setting.GeoChecking == null ? -1 : MyApplication.setting.GeoChecking.intValue();
        switch (locationStatus) {
            case PropertyWithinRange: {
                return GeoCheckingCallStatues.CONTINUE;
            }

            default: {
                switch (geoCheckingType) {
                    case 0: {
                        return GeoCheckingCallStatues.STOP;
                    }
                    case 1: {
                        return GeoCheckingCallStatues.WARN;
                    }
                    default:
                    case 2: {
                        return GeoCheckingCallStatues.CONTINUE;
                    }
                }
            }
        }
    }

    /**
     * Negative distances are signals rather than lengths: exactly -1 means RepError, and any other
     * negative value, e.g. -2, means RefLocationMissing. A distance equal to physicalSize counts
     * as within range. physicalSize is unboxed in the comparison, so it must not be null.
     */
    private static LocationCalcResult handleDistance(double distance, Double physicalSize) {
        if (distance < 0) {
            // -1 signals a failure to get the rep's own location
            if (distance == -1) {
                return LocationCalcResult.RepError;
            } else {
                return LocationCalcResult.RefLocationMissing;
            }
        } else {
            if (distance <= physicalSize) {
                return LocationCalcResult.PropertyWithinRange;
            } else {
                return LocationCalcResult.OutOfRange;
            }
        }
    }


    /**
     * Delegates entirely to RequestHandler.syncBack with false as the first argument and the
     * call-related table list.
     */
    public static void syncBackCall(SyncingActivity activity) {
        RequestHandler.syncBack(false, activity, RequestHandler.callTables);
    }


    /**
     * The query always filters on period and employee. If the clinic has an ID it filters on that
     * and ignores the organization; otherwise it filters on the organization's ID, so organization
     * must then be non-null. Returns true only when a first matching row exists and has a non-null
     * FK_EmployeeID.
     */
    public static boolean CustomerIsAssign(DoctorClinic clinic, Organization organization, Integer periodId, Integer employeeId) {
        boolean accessFlag = true;
        EmployeeCustomers employeeCustomer = new EmployeeCustomers();
        Query query = new Query();
        query.add(" FK_PeriodID ", periodId);
        query.add(" FK_EmployeeID ", employeeId);
        if (clinic.DoctorClinicID != null) {
            query.add(" FK_DoctorClinicID ", clinic.DoctorClinicID);
        } else {
            query.add(" FK_OrganizationID ", organization.OrganizationID);
        }
        EmployeeCustomers empCust = (EmployeeCustomers) employeeCustomer.loadByQuery(query.toString()).first();
        if (empCust == null || empCust.FK_EmployeeID == null) {
            accessFlag = false;
        }
        return accessFlag;
    }

    /**
     * True when the given employee ID differs from the signed-in employee's, e.g. 5 against 7
     * gives true. id must be non-null because equals is called on it.
     */
    public static boolean isSpotCall(Integer id) {
        return !id.equals(SystemUserDAL.getEmployeeID());
    }
    /**
     * Same comparison as isSpotCall; callEmpId must be non-null.
     */
    public static boolean isSpotOrCheckCall(Integer callEmpId) {
        return !callEmpId.equals(SystemUserDAL.getEmployeeID());
    }

    /**
     * Returns an empty string for PropertyWithinRange and for any result not listed, so a
     * non-empty result means there is a reason to stop.
     */
    public static String getGeoStopMSG(LocationCalcResult locationStatus) {
        String msg = "";
        switch (locationStatus) {
            case PropertyWithinRange:
                break;
            case RefLocationMissing:
                msg = " There is no location defined for customer. Cannot start visit";
                break;
            case RepError:
                msg = "There is an error capturing current GPS location. Please try again";
                break;
            case OutOfRange:
                msg = "You are outside GeoFence of Customer. Please adjust your location and try again";
                break;
            default:
                break;
        }
        return msg;
    }

    /**
     * Same cases as getGeoStopMSG, but each text asks whether to go on with the visit.
     */
    public static String getGeoWarnMSG(LocationCalcResult newStat) {
        String msg = "";
        switch (newStat) {
            case PropertyWithinRange:
                break;
            case RefLocationMissing:
                msg = "There is no location defined for customer. Would you like to proceed with the visit?";
                break;
            case RepError:
                msg = "There is an error capturing current GPS location. Would you like to proceed with the visit?";
                break;
            case OutOfRange:
                msg = "You are outside GeoFence of Customer. Would you like to proceed with the visit?";
                break;
            default:
                break;
        }
        return msg;
    }

    /**
     * Because fromCode maps unknown codes to Pending, a status such as 9 shows the pending icon;
     * the cancelled icon appears only for code -2.
     */
    public static int getIconCall(int status) {
        int iconResourceId = 0;
        CallStatus callP = CallStatus.fromCode(status);
        switch (callP) {
            case Approved:
                iconResourceId = R.drawable.approved_icon;
                break;
            case Rejected:
                iconResourceId = R.drawable.rejected_icon;
                break;
            case Pending:
                iconResourceId = R.drawable.pending;
                break;
            case Cancelled:
            default:
                iconResourceId = R.drawable.cancelled;
                break;
        }
        return iconResourceId;
    }

    /**
     * Same mapping as getIconCall: an unknown code gives "Pending", and "Cancelled" only comes
     * from -2.
     */
    public static String getCallStatusAsString(int status) {
        String statusTxt = "";
        CallStatus callP = CallStatus.fromCode(status);
        switch (callP) {
            case Approved:
                statusTxt = "Approved";
                break;
            case Rejected:
                statusTxt = "Rejected";
                break;
            case Pending:
                statusTxt = "Pending";
                break;
            case Cancelled:
            default:
                statusTxt = "Cancelled";
                break;
        }
        return statusTxt;
    }

    /**
     * fromCode always yields one of the four constants, so the 0 start value is always replaced;
     * an unknown code shows the draft icon.
     */
    public static int getIconPlan(Integer approvalStatus) {
        int iconResourceId = 0;
        CallPlanStatus callP = CallPlanStatus.fromCode(approvalStatus);
        switch (callP) {
            case Approved:
                iconResourceId = R.drawable.approved;
                break;
            case Draft:
                iconResourceId = R.drawable.draft;
                break;
            case Rejected:
                iconResourceId = R.drawable.rejected;
                break;
            case Submitted:
                iconResourceId = R.drawable.submitted;
                break;
        }
        return iconResourceId;
    }

    /**
     * productIndexArray holds positions in the product list loaded for the call, not product IDs,
     * so each index must lie within that list or get throws IndexOutOfBoundsException. HashSet
     * order is unspecified, so when several indices fail, which one is returned is not fixed. An
     * empty set, or a set where every product passes, returns -1. Example: {0, 2} where product 2
     * lacks a real loyalty level returns 2.
     */
    public static int validateProductFeedbackSaving(String callID, HashSet<Integer> productIndexArray) {
        Call call = CallDAL.getCallByID(callID);
        List<Product> executedCallProductList = ProductDAL.getProductsForCall(call);
        for (Integer i : productIndexArray) {
            Query query = new Query();
            query.add(" FK_CallID ", callID);
            query.add(" FK_ProductID ", executedCallProductList.get(i).ProductID);
            query.addRaw(" FK_LoyaltyLevelID IS NOT NULL ");
            query.addRaw(" FK_LoyaltyLevelIDIsReal = 1 ");
            CallProduct callProduct = new CallProduct();
            // the first product index without a real loyalty level is reported back
            if (callProduct.loadByQuery(query.toString()).size() == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Finds calls started today that have no EndTime. SQLite evaluates date('now') in UTC, while
     * StartTime is compared as stored.
     */
    public static ArrayList<Call> ThereIsNotEndedVisit() {
        String queryStr = "" + "Select call.* " + " from call" + " where EndTime IS NULL AND date(StartTime) = date('now') ";
        return EntObject.cursorToList(DBAdapter.getDatabase().rawQuery(queryStr, null), Call.class);
    }
    /**
     * True when the call has at least one objective row.
     */
    public static boolean haveObjectiveByCallId(Call call) {
        return CallObjectiveDAL.getCallObjectives(call).size() > 0;
    }

    /**
     * Splits on commas and parses each part; duplicates collapse, so "3,1,3" gives {1, 3}. Null or
     * empty input gives an empty set. A part with spaces or other non-digits, e.g. "1, 2", throws
     * NumberFormatException.
     */
    public static HashSet<Integer> convertStringToListInt(String myString) {
        HashSet<Integer> arr = new HashSet<>();
        if (myString != null && !myString.isEmpty()){
            String rowIndexsASStr[] =  myString.split(",");
            for(int i=0;i < rowIndexsASStr.length;i++){
                arr.add(Integer.valueOf(rowIndexsASStr[i]));
            }
        }
        return arr;
    }
    /**
     * True when the call has at least one comment of the given type.
     */
    public static boolean haveCommentByCallAndType(Call call, Integer type) {
        return CallCommentDAL.getCallComments(call,type).size()>0;
    }
    /**
     * True when a coach record exists for the call's ID and the given type.
     */
    public static boolean haveCallCoach(Call call, Integer type) {
        return CallCoachDAL.getCallCoacheByID(call.CallID,type)!=null;
    }



    /**
     * Appends a line with the current time, then the message, to SyncLog.txt. The stream is opened
     * in append mode, so the file keeps growing. Write failures are only logged and never thrown
     * to the caller.
     */
    public static void logInsertion(String message) {
        File file = new File(FileUtil.getAvailableDirectory(MyApplication.getInstance()).getPath() + "/SyncLog.txt");
        OutputStream output = null;
        OutputStreamWriter osr = null;
        try {
            output = new BufferedOutputStream(new FileOutputStream(file, true));
            osr = new OutputStreamWriter(output);
            osr.append("\n" + Calendar.getInstance().getTime().toString() + "\n");
            osr.append(message);
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        } finally {
            // If opening the file failed, output is still null and there is nothing to close.
            if (null != output && osr != null) {
                try {
                    // The writer is closed first so that the characters it still holds reach the
                    // byte stream before that stream is flushed and closed.
                    osr.close();
                } catch (IOException e) {
                    Log.e("Exception", "File close failed: " + e.toString());
                    e.printStackTrace();
                } finally {
                    try {
                        output.flush();
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Works like logInsertion but writes to dataError.json. It first turns each backslash-quote
     * pair into a plain quote, so {\"a\":1} is stored as {"a":1}.
     */
    public static void logDataError(String message) {
        // remove '\'
        message = message.replace("\\\"", "\"");

        File file = new File(FileUtil.getAvailableDirectory(MyApplication.getInstance()).getPath() + "/dataError.json");
        OutputStream output = null;
        OutputStreamWriter osr = null;
        try {
            output = new BufferedOutputStream(new FileOutputStream(file, true));
            osr = new OutputStreamWriter(output);
            osr.append("\n" + Calendar.getInstance().getTime().toString() + "\n");
            osr.append(message);
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        } finally {
            if (null != output && osr != null) {
                try {
                    osr.close();
                } catch (IOException e) {
                    Log.e("Exception", "File close failed: " + e.toString());
                    e.printStackTrace();
                } finally {
                    try {
                        output.flush();
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Works like logDataError, with the same quote unescaping, but appends to calls.json.
     */
    public static void logCalls(String message) {
        // remove '\'
        message = message.replace("\\\"", "\"");

        File file = new File(FileUtil.getAvailableDirectory(MyApplication.getInstance()).getPath() + "/calls.json");
        OutputStream output = null;
        OutputStreamWriter osr = null;
        try {
            output = new BufferedOutputStream(new FileOutputStream(file, true));
            osr = new OutputStreamWriter(output);
            osr.append("\n" + Calendar.getInstance().getTime().toString() + "\n");
            osr.append(message);
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        } finally {
            if (null != output && osr != null) {
                try {
                    osr.close();
                } catch (IOException e) {
                    Log.e("Exception", "File close failed: " + e.toString());
                    e.printStackTrace();
                } finally {
                    try {
                        output.flush();
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
