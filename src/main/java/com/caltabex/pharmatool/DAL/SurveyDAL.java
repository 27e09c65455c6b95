/*
 * Finds surveys for a call's customer in the local database, in two scopes. The doctor scope works
 * only for doctor calls and uses the call's own customer column and ID. The account scope uses the
 * clinic when FKDoctorClinic is set and otherwise the organization. A survey qualifies when a
 * SurveyAttendee row links it to that customer, its ExpiryDate is null or still ahead, and its
 * ActivationDate is null or already reached. The answered-survey lookups instead go from the
 * call's response history to its questions and then to their surveys, and raw-SQL methods read the
 * whole cursor into a list before closing the database through DBAdapter.
 */
package com.caltabex.pharmatool.DAL;

import android.database.Cursor;
import android.util.Log;

import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.Survey;
import com.caltabex.pharmatool.DAL.Objects.SurveyQuestion;
import com.caltabex.pharmatool.DAL.Objects.SurveyQuestionResponseHistory;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.util.DateUtil;

import java.util.ArrayList;

public class SurveyDAL {
    // gets the next active survey assigned to the call's customer
    public static Survey getNextSurvey(Call call) {

        // Stays null when no survey qualifies; non-doctor calls return null before any query runs.
        Survey survey = null;
        String cusType = "";
        if (call.IsForDoctor()) {
            cusType = call.getCustTypeDBName();
        } else
            return null;

        // The column name from getCustTypeDBName is spliced into the SQL text, while the customer
        // ID is bound as a parameter. Ordering by ActivationDate ascending with a limit of "1"
        // yields the earliest-activated qualifying survey, so of two open surveys the one
        // activated first wins.
        SmartList<Survey> surveyList = new Survey().loadByQuery("SurveyID in (select FK_SurveyID from SurveyAttendee where " + cusType + " = ?) AND (ExpiryDate is null OR datetime(ExpiryDate) > DATETIME('now')) " +
                " AND (ActivationDate is null OR datetime(ActivationDate) <= DATETIME('now'))", new String[]{String.valueOf(call.getCustID())},
                "ActivationDate ASC ", "1");

        if (surveyList.size() > 0)
            survey = surveyList.get(0);


        return survey;
    }

    // get next survey that is on the account
    public static Survey getNextSurveyOnAccount(Call call) {
        String cusType = "";

        // A clinic takes precedence over an organization: if the call has both, only the clinic's
        // surveys are searched.
        cusType = (call.FKDoctorClinic == null) ? "FK_OrganizationID" : "FK_DoctorClinicID";
        Integer cusID = (call.FKDoctorClinic == null) ? call.FKOrganizationID : call.FKDoctorClinic;

        SmartList<Survey> surveyList = new Survey().loadByQuery("SurveyID in (select FK_SurveyID from SurveyAttendee where " + cusType + " = ?) "
                + "AND (ExpiryDate is null OR datetime(ExpiryDate) > DATETIME('now')) "
                + " AND (ActivationDate is null OR datetime(ActivationDate) <= DATETIME('now'))", new String[]{String.valueOf(cusID)},
                "ActivationDate ASC ", "1");
        if (surveyList.size() > 0)
            return surveyList.get(0);

        return null;
    }

    // get all surveys that can be displayed for this call with its customers
    public static ArrayList<Survey> getAllSurveysPerCall(Call call) {

        String cusType = "";
        if (call.IsForDoctor()) {
            cusType = call.getCustTypeDBName();
        } else
            return null;

        // Same filter as getNextSurvey but with no row limit; an empty result becomes null, so
        // callers must check for null rather than for an empty list.
        ArrayList<Survey> surveyList = new Survey().loadByQuery("SurveyID in (select FK_SurveyID from SurveyAttendee where " + cusType + " = ?) AND (ExpiryDate is null OR datetime(ExpiryDate) > DATETIME('now')) " +
                " AND (ActivationDate is null OR datetime(ActivationDate) <= DATETIME('now'))", new String[]{String.valueOf(call.getCustID())},
                "ActivationDate ASC ");

        if (surveyList.size() > 0)
            return surveyList;

        return null;
    }

    // get surveys for the call on the account
    public static ArrayList<Survey> getAllSurveysOnAccountPerCall(Call call) {
        String cusType = "";

        cusType = (call.FKDoctorClinic == null) ? "FK_OrganizationID" : "FK_DoctorClinicID";
        Integer cusID = (call.FKDoctorClinic == null) ? call.FKOrganizationID : call.FKDoctorClinic;

        ArrayList<Survey> surveyList = new Survey().loadByQuery("SurveyID in (select FK_SurveyID from SurveyAttendee where " + cusType + " = ?) "
                + "AND (ExpiryDate is null OR datetime(ExpiryDate) > DATETIME('now')) "
                + " AND (ActivationDate is null OR datetime(ActivationDate) <= DATETIME('now'))", new String[]{String.valueOf(cusID)},
                "ActivationDate ASC ");

        // Returns null, not an empty list, when nothing matches.
        if (surveyList.size() > 0)
            return surveyList;

        return null;

    }

    // get survey based on the surveyQuestionResponseHistory saved
    public static Survey getSurvey(Call call) {
        // Only the first response row returned for the call is consulted, and its question leads
        // to the survey, so if the call holds answers to several surveys just one of them is
        // found.
        Survey survey = null;

        SurveyQuestionResponseHistory surveyQuestionResponseHistory = new SurveyQuestionResponseHistory();
        SmartList<SurveyQuestionResponseHistory> responseHistories = surveyQuestionResponseHistory.loadByQuery("FK_CallID = ?", new Object[]{call.CallID}, null, "");
        if (responseHistories.size() > 0) {
            SurveyQuestion surveyQuestion = (SurveyQuestion) new SurveyQuestion().loadByPrimaryKey2(responseHistories.get(0).FKSurveyQuestionID);
            // A missing question row leaves the result null.
            if (surveyQuestion != null)
                survey = (Survey) new Survey().loadByPrimaryKey2(surveyQuestion.FKSurveyID);
        }


        return survey;
    }

    public static ArrayList<Survey> getAnswerdSurveysWhithinCall(Call call) {
        if (!call.IsForDoctor())
            return null;

        // Selects surveys that have at least one question answered in this call and that are also
        // attended by the call's customer; the call ID is formatted in as a quoted literal and the
        // customer ID unquoted.
        String query = String.format("select * from Survey where SurveyID in " +
                " ( select DISTINCT (FK_SurveyID) from SurveyQuestion where " +
                "SurveyQuestionID in " +
                " ( SELECT DISTINCT (FK_SurveyQuestionID) from SurveyQuestionResponseHistory where FK_CallID = '%s'  " +
                ") )and SurveyID in (select FK_SurveyID from SurveyAttendee where " + call.getCustTypeDBName() + " = %s)", call.CallID, call.getCustID());
        Log.i("surveyquery", query);
        Cursor cursor = DBAdapter.getDatabase().rawQuery(query, null);
        // The cursor is fully converted before the shared connection is closed, so the returned
        // list does not depend on it.
        ArrayList<Survey> surveys = EntObject.cursorToList(cursor, Survey.class);
        DBAdapter.getInstance().close();
        return surveys;

    }

    ///get surveys with response
    public static ArrayList<Survey> getAnswerdSurveysWhithinCallOnAccount(Call call) {
        String cusType = "";
        cusType = (call.FKDoctorClinic == null) ? "FK_OrganizationID" : "FK_DoctorClinicID";
        Integer cusID = (call.FKDoctorClinic == null) ? call.FKOrganizationID : call.FKDoctorClinic;


        // Same two-way filter as the doctor version, but the attendee match uses the clinic or,
        // failing that, the organization.
        String query = String.format("select * from Survey where SurveyID in " +
                " ( select DISTINCT (FK_SurveyID) from SurveyQuestion where " +
                "SurveyQuestionID in " +
                " ( SELECT DISTINCT (FK_SurveyQuestionID) from SurveyQuestionResponseHistory where FK_CallID = '%s'  " +
                ") ) and SurveyID in (select FK_SurveyID from SurveyAttendee where " + cusType + " = %s)", call.CallID, cusID);
        Log.i("surveyquery", query);
        Cursor cursor = DBAdapter.getDatabase().rawQuery(query, null);
        ArrayList<Survey> surveys = EntObject.cursorToList(cursor, Survey.class);
        DBAdapter.getInstance().close();
        return surveys;

    }

    public static Survey getSurveyAssignedAtDate(Call call) {
        call.IsForDoctor();

        // Returns one survey assigned to the customer that has no question answered in an earlier
        // completed call for the same customer. The LEFT JOIN attaches such past calls (ended, not
        // cancelled, dated before this call), and the CallDate IS NULL test keeps only surveys
        // with none. For example, a survey answered in an earlier finished visit is excluded,
        // while one answered only in a cancelled visit is still returned. Locale.US keeps the %d
        // output in ASCII digits.
        String query = String.format(java.util.Locale.US, "SELECT DISTINCT survey.* FROM survey JOIN %s ON surveyid = %s.fk_surveyid LEFT JOIN (SurveyQuestion JOIN surveyquestionresponse ON fk_SurveyQuestionid = SurveyQuestionid JOIN CALL ON fk_callid = callid AND DATETIME(calldate) < DATETIME('%s') AND endtime IS NOT NULL AND fk_cancelcallreasonid IS NULL AND call.%s = %d) ON %s.fk_surveyid = surveyid WHERE CallDate is NULL AND %s.%s = %s LIMIT 1"
                , "SurveyAttendee", "SurveyAttendee", DateUtil.formatDBDate(call.CallDate), call.getCustTypeDBName(), call.getCustID()
                , "SurveyQuestion", "SurveyAttendee", call.getCustTypeDBName(), call.getCustID());
        Cursor cursor = DBAdapter.getDatabase().rawQuery(query, null);
        SmartList<Survey> list = EntObject.cursorToList(cursor, Survey.class);
        DBAdapter.getInstance().close();
        return list.first();
    }


}
