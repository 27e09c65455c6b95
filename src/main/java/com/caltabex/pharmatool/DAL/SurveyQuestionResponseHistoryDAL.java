/*
 * Reads stored answers to one survey question, either from a given call or from the most recent
 * qualifying call for the same doctor or account. Doctor answers and account answers share one
 * table and are told apart by whether FK_DoctorID is null. getLatestResponses builds its scope
 * through getRestOfQuery, runs raw SQL and closes the database after converting the cursor.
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
import com.caltabex.pharmatool.business.PharmaConstants;
import com.caltabex.pharmatool.db.DBAdapter;

public class SurveyQuestionResponseHistoryDAL {

    public static SmartList<SurveyQuestionResponseHistory> getResponses(Survey survey, SurveyQuestion surveyQuestion,
                                                                        Call call, boolean onAccount) {
        // A null question yields null rather than an empty list.
        if (surveyQuestion == null)
            return null;
        SurveyQuestionResponseHistory responseHistories = new SurveyQuestionResponseHistory();
        // The survey argument is not used; matching is by question and call, and the doctor's
        // answers are kept apart from the account's.
        return responseHistories.loadByQuery("FK_SurveyQuestionID = ? and FK_CallID = ? and FK_DoctorID is "
                        + (onAccount ? "null" : "not null"),
                new Object[]{surveyQuestion.SurveyQuestionID, call.CallID});
    }

    /**
     * Returns the account's (onAccount) or else the doctor's answers to the question from the single
     * most recent non-cancelled, non-rejected call that answered it, scoped by getRestOfQuery.
     */
    public static SmartList<SurveyQuestionResponseHistory> getLatestResponses(Survey survey, SurveyQuestion surveyQuestion,
                                                                              Call call, boolean onAccount) {
        if (surveyQuestion == null)
            return null;
        // The inner subquery joins responses to their calls, drops cancelled and rejected calls,
        // orders the question's responses by DateAdded descending and keeps one call ID; the outer
        // query then returns every row of that call for the question. For example, if calls 5 and
        // 9 both answered it and call 9's rows were added later, call 9's answers are returned.
        // The given call itself is not excluded.
        String query = String.format("select * from SurveyQuestionResponseHistory " +
                        " where FK_CallID = (select  FK_CallID from SurveyQuestionResponseHistory " +
                        "inner join Call on CallID= FK_CallID " +
                        " where Status != %s And " +
                        " Status != %s and " +
                        " FK_SurveyQuestionID = %s and " +
                        " %s " +
                        " order by SurveyQuestionResponseHistory.DateAdded desc LIMIT 1) and  FK_SurveyQuestionID = %s and FK_DoctorID is %s",
                PharmaConstants.CallStatus.Cancelled.code, PharmaConstants.CallStatus.Rejected.code,
                surveyQuestion.SurveyQuestionID, getRestOfQuery(call, onAccount),
                surveyQuestion.SurveyQuestionID, onAccount ? "null" : "not null");

        Cursor cursor = DBAdapter.getDatabase().rawQuery(query, null);
        Log.i("resssss", query);
        SmartList<SurveyQuestionResponseHistory> surveys = (SmartList<SurveyQuestionResponseHistory>)
                EntObject.cursorToList(cursor, SurveyQuestionResponseHistory.class);
        DBAdapter.getInstance().close();
        return surveys;
    }

    // filters by the account (clinic or organization) or otherwise by the doctor
    private static String getRestOfQuery(Call call, boolean onAccount) {
        // The doctor scope filters on the call's FKDoctorID and qualifies the column with Call,
        // since the joined response table has its own FK_DoctorID column.
        if (!onAccount)
            return call.FKDoctorID != null ? String.format(" Call.FK_DoctorID = %s ", call.FKDoctorID) : "";

        // %S upper-cases its argument, which leaves the numeric ID unchanged; a clinic takes
        // precedence over an organization.
        if (call.FKDoctorClinic != null)
            return String.format(" FK_DoctorClinicID = %S", call.FKDoctorClinic);
        else
            return String.format("Call.FK_OrganizationID = %s", call.FKOrganizationID);
    }
}
