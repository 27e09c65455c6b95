/*
 * Starts background sync jobs. Each public helper picks a SyncTask.TaskType and a set of the
 * table-name arrays defined here, and sync hands them to a new PharmaSyncTask, executes it and
 * returns the task. The arrays reach the task in the order each call lists them, after the silent
 * flag and the type. LogAndBackup and roadAPIRequest bypass sync and execute their tasks directly;
 * roadAPIRequest runs a RoadAPISyncer given a request id and coordinates.
 */
package com.caltabex.pharmatool.db;

import com.caltabex.pharmatool.DAL.ApplicationSettingDAL;
import com.caltabex.pharmatool.SyncFramework.PharmaSyncTask;
import com.caltabex.pharmatool.SyncFramework.RoadAPISyncer;
import com.caltabex.pharmatool.SyncFramework.SyncTask;
import com.caltabex.pharmatool.SyncFramework.SyncingActivity;
import com.caltabex.pharmatool.activities.MovementLogActivity;

public class RequestHandler {

    /**
     * Passed as the third array in syncBothPartial and in both branches of the four-argument
     * syncBoth.
     */
    private static final String[] baseTableNames = new String[]{
            "SystemUser"
    };

    /**
     * Passed twice by syncBothPartial, and as the second array by the four-argument syncBoth when
     * onlyPartial is true.
     */
    public static final String[] partialTableNames = new String[]
            {
                    "Call", "ExpenseAttachment", "ProductImage", "ProductPresentation", "DoctorNote", "CallComment", "SystemUser", "ApplicationSetting"
            };

    public static final String[] syncBackTables = new String[]
            {
                    "Expense", "ExpenseAttachment", "EmployeeLeave", "SystemUser", "DoctorNote"
            };


    public static final String[] leaveTableRequest = new String[]
            {
                    "EmployeeLeave", "EntityAttachment"
            };

    public static final String[] SystemUserInfo = new String[]
            {
                    "SystemUser"
            };
    public static final String[] EmployeeExpenseReq = new String[]
            {
                    "Expense", "EntityAttachment"
            };

    public static final String[] EmployeeRequest = new String[]
            {
                    "EmployeeRequest", "EntityAttachment"
            };

    public static final String[] MessageTables = new String[]
            {
                    "Message",
                    "MessageRecipient"
            };

    public static final String[] CustomerRequest = new String[]
            {
                    "CustomerRequest", "CustomerRequestProduct", "EntityAttachment"
            };
    public static final String[] CustomerObjective = new String[]
            {
                    "CustomerObjective", "EntityAttachment"
            };
    public static final String[] CustomerComment = new String[]
            {
                    "CustomerComment", "EntityAttachment"
            };

    public static final String[] DoctorNotesTable = new String[]
            {
                    "DoctorNote"
            };

    public static final String[] OrganizationNote = new String[]
            {
                    "OrganizationNote"
            };

    /**
     * Passed as the fourth array in syncBothPartial and in both branches of the four-argument
     * syncBoth.
     */
    private static final String[] emptyTableNames =
            {
                    "DoctorEventResponse"
            };

    public static final String[] backTableNames = new String[]
            {
                    "SystemUser",
                    "Message",
                    "MessageRecipient",
                    "Call"
                    , "CallProduct",
                    "CallProductPresentation",
                    "CallPlan",
                    "EmployeeLeave",
                    "CallObjective",
                    "CallComment",
                    "CallCoach",
                    "OrganizationNote",
                    "SampleTransaction",
                    "SampleTransactionItem",
                    "SurveyQuestionResponseHistory",
                    "SurveyQuestionResponse",
                    "Expense",
                    "ExpenseAttachment",
                    "EventAttendee",
                    "DoctorEventResponse",
                    "UserLocation",
                    "DoctorNote",
                    "CallCLMSlide",
                    "RoadAPIRequest",
                    "EmployeeRequest",
                    "CustomerRequest",
                    "CustomerRequestProduct",

                    "CustomerObjective",
                    "CustomerComment",
                    "EntityAttachment",

            };

    public static final String[] callTables =
            new String[]
                    {
                            "CallPlan"
                            , "Call"
                            , "CallProduct"
                            , "CallProductPresentation"
                            , "CallObjective"
                            , "CallComment"
                            , "CallCoach"
                            , "SampleTransaction"
                            , "SampleTransactionItem"
                            , "SurveyQuestionResponseHistory"
                            , "SurveyQuestionResponse"
                            , "EventAttendee"
                            , "DoctorEventResponse"
                            , "UserLocation"
                            , "CallCLMSlide"
                            , "CustomerRequest",
                            "CustomerRequestProduct"

                            , "CallCompetitionProduct",
                            "CustomerObjective",
                            "CustomerComment",
                            "EntityAttachment",


                    };


    /**
     * Empty array, appended as the fifth array except when syncBoth clears the last sync date, so
     * the task receives either five arrays or four.
     */
    public static final String[] persTables = new String[]{};

    /**
     * These three helpers each send a single table as a non-silent SyncBack.
     */
    public static void syncBackCallPlan(SyncingActivity a) {
        syncBack(false, a, new String[]{"CallPlan"});
    }

    public static void syncBackCoachPlan(SyncingActivity a) {
        syncBack(false, a, new String[]{"CoachPlan"});
    }

    public static void syncBackUser(SyncingActivity a) {
        syncBack(false, a, new String[]{"SystemUser"});
    }


    /**
     * The varargs wrap the arrays into one String[][]; a single String[] argument, even null,
     * becomes a one-element outer array. The cast relies on execute returning the task itself.
     */
    private static PharmaSyncTask sync(boolean silent, SyncingActivity activity, SyncTask.TaskType type, String[]... tableNames) {
        return (PharmaSyncTask) new PharmaSyncTask(activity).execute(silent, type, tableNames);
    }

    /**
     * Passes a null table array, so the task receives an outer array holding one null.
     */
    public static void syncBack(boolean silent, SyncingActivity a) {
        // empty table names
        syncBack(silent, a, null);
    }

    public static PharmaSyncTask syncBack(boolean silent, SyncingActivity a, String[] tableNames) {
        return sync(silent, a, SyncTask.TaskType.SyncBack, tableNames);
    }


    /**
     * Sends five arrays: partialTableNames twice, then baseTableNames, emptyTableNames and the
     * empty persTables.
     */
    public static PharmaSyncTask syncBothPartial(boolean silent, SyncingActivity activity) {
        return sync(silent, activity, SyncTask.TaskType.SyncBoth, partialTableNames, partialTableNames, baseTableNames, emptyTableNames, persTables);
    }

    /**
     * The task runs non-silently with the given activity attached.
     */
    public static PharmaSyncTask syncBoth(SyncingActivity activity, String[] tableNames) {
        return sync(false, activity, SyncTask.TaskType.SyncBoth, tableNames);
    }


    /**
     * Runs a full sync that neither clears the last sync date nor limits itself to the partial
     * tables.
     */
    public static void syncBoth(boolean silent, SyncingActivity activity) {
        syncBoth(silent, activity, false, false);
    }

    public static PharmaSyncTask syncBoth(boolean silent, SyncingActivity activity,
                                          boolean clearLastSyncDate, boolean onlyPartial) {
        // Called with the flag whether it is true or false, before the task starts.
        ApplicationSettingDAL.clearLastSyncDate(clearLastSyncDate);
        // Example: clearLastSyncDate false and onlyPartial true gives null, partialTableNames,
        // baseTableNames, emptyTableNames, persTables; with both flags false, the second array is
        // null too.
        String[] partialTables = (onlyPartial) ? partialTableNames : null;
        String[] empty = null;
        if (!clearLastSyncDate)
        {

            return sync(silent, activity, SyncTask.TaskType.SyncBoth, empty, partialTables, baseTableNames, emptyTableNames, persTables);
        }
        else
        {
            // persTables is left out here, so the task receives four arrays instead of five.
            return sync(silent, activity, SyncTask.TaskType.SyncBoth, empty, partialTables, baseTableNames, emptyTableNames);
        }
    }

    public static PharmaSyncTask LogAndBackup(SyncingActivity a) {
        // No table arrays are passed, only the silent flag false and the task type.
        return ((PharmaSyncTask) new PharmaSyncTask(a).execute(false, SyncTask.TaskType.LogAndBackup));

    }

    public static RoadAPISyncer roadAPIRequest(MovementLogActivity a, String requestId, String gpsLat, String gpsLng) {

        // The coordinates travel as strings alongside the request id; the cast relies on execute
        // returning the task.
        return ((RoadAPISyncer) new RoadAPISyncer(a).execute(requestId, gpsLat, gpsLng));
    }

}
