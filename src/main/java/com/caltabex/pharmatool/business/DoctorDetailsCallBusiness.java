/*
 * Read-only queries behind the doctor and organization detail screens: sample and promotional-item
 * giveaways, visit history, notes, event invitations, survey answers and the rep's usable sample
 * stock. Some methods build raw SQL, quoting string ids with DatabaseUtils.sqlEscapeString, and
 * turn the cursor into a typed list with EntObject.cursorToList. Others pass a where clause,
 * arguments and an order to loadByQuery on a view object. Several close the shared DBAdapter right
 * after reading, so each list is fully built from the cursor before that close.
 */
package com.caltabex.pharmatool.business;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.caltabex.pharmatool.DAL.ApplicationFeatureDAL;
import com.caltabex.pharmatool.DAL.DoctorOrganizationDAL;
import com.caltabex.pharmatool.DAL.Objects.ApplicationFeature;
import com.caltabex.pharmatool.DAL.Objects.DoctorNote;
import com.caltabex.pharmatool.DAL.Objects.DoctorOrganization;
import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CurrentRepStockWithLot;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_DoctorCall;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_DoctorEvent;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_GiveawayItem;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_SurveyAnswers;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.objects.StockItem;

import java.util.ArrayList;
import java.util.Comparator;

public class DoctorDetailsCallBusiness {
    /**
     * Filter codes for the type argument of the giveaway queries; any other value adds no filter,
     * so both kinds of item are returned.
     */
    public static final int PROMOTIONALITEMS = 1;
    public static final int SAMPLES = 2;

    public static ArrayList<VW_GiveawayItem> getAllGiveawaysForChartByDoctorID(String doctorID, int type) {

        // The WHERE on SampleTransaction.FK_DoctorID keeps only items whose transaction row was
        // joined, even though the joins are LEFT joins.
        String commandText = "SELECT TransactionDate, Quantity, LotNumber, DosageFormName,ExpiryDate, PromotionName, FK_CallID," +
                "DirectionType, DoctorClinic.Address, Organization.OrganizationName, EmployeeName " +
                "FROM SampleTransactionItem " +
                " left JOIN   SampleTransaction ON SampleTransactionItem.FK_SampleTransactionID = SampleTransaction.SampleTransactionID " +
                "LEFT JOIN DosageForm ON DosageForm.DosageFormId = SampleTransactionItem.FK_DosageFormID " +
                "LEFT JOIN PromotionalMaterial ON PromotionalMaterial.PromotionalMaterialID = SampleTransactionItem.FK_PromotionalMaterialID " +
                "left JOIN Call ON SampleTransaction.FK_CallID = Call.CallID " +
                "left JOIN Employee ON Call.FK_EmployeeID = Employee.EmployeeID " +
                "LEFT JOIN DoctorClinic ON Call.FK_DoctorClinic = DoctorClinic.DoctorClinicID " +
                "LEFT JOIN Organization ON Call.FK_OrganizationID = Organization.OrganizationID " +
                "LEFT JOIN dosageformlot ON fk_dosageformlotnumberid = dosageformlotid " +
                "WHERE SampleTransaction.FK_DoctorID = " + DatabaseUtils.sqlEscapeString(String.valueOf(doctorID)) + "  ";
        // PROMOTIONALITEMS keeps rows with a promotional material and SAMPLES keeps rows with a
        // dosage form; with type 0, neither clause is added.
        if (type == DoctorDetailsCallBusiness.PROMOTIONALITEMS) {
            commandText += " AND SampleTransactionItem.FK_PromotionalMaterialID is not null";
        }
        if (type == DoctorDetailsCallBusiness.SAMPLES) {
            commandText += " AND SampleTransactionItem.FK_DosageFormId is not null";
        }
        // Newest transactions come first, and items from the same transaction sort by promotion
        // name, dosage form name, then earliest expiry.
        commandText += " ORDER BY TransactionDate DESC , PromotionName asc , DosageFormName asc , ExpiryDate asc ";
        Cursor c = DBAdapter.getInstance().getReadableDatabase().rawQuery(commandText, null);
        // The cursor is read into the list here, before the database is closed two lines below.
        SmartList<VW_GiveawayItem> result = (SmartList<VW_GiveawayItem>) EntObject.cursorToList(c, VW_GiveawayItem.class);
        Log.i("sadasdasd", commandText);
        DBAdapter.getInstance().close();
        return result;
    }

    /**
     * Organization version of the giveaway query. It reads from the call's organization rather
     * than the transaction's doctor, and it keeps only calls with status 0 or 1, the codes that
     * CallStatus names Pending and Approved. A null dr returns items for every doctor in the
     * organization.
     */
    public static ArrayList<VW_GiveawayItem> getAllGiveawaysForChartByOrganizationID(String org, int type, Integer dr) {

        String commandText = "SELECT TransactionDate, Quantity, LotNumber,ExpiryDate, DosageFormName, PromotionName," +
                "SampleTransaction.FK_DoctorID, FK_CallID,DirectionType," +
                "  Organization.OrganizationName, EmployeeName " +
                " FROM SampleTransaction" +
                " INNER JOIN SampleTransactionItem ON SampleTransactionItem.FK_SampleTransactionID = SampleTransaction.SampleTransactionID " +
                "LEFT JOIN DosageForm ON DosageForm.DosageFormId = SampleTransactionItem.FK_DosageFormID " +
                "LEFT JOIN PromotionalMaterial ON PromotionalMaterial.PromotionalMaterialID = SampleTransactionItem.FK_PromotionalMaterialID " +
                "left JOIN Call ON SampleTransaction.FK_CallID = Call.CallID " +
                "left JOIN Employee ON Call.FK_EmployeeID = Employee.EmployeeID " +
                "LEFT JOIN Organization ON Call.FK_OrganizationID = Organization.OrganizationID " +
                "LEFT JOIN dosageformlot ON fk_dosageformlotnumberid = dosageformlotid " +
                "WHERE Call.FK_OrganizationID = " + DatabaseUtils.sqlEscapeString(String.valueOf(org)) + " And Call.Status in (0,1) ";
        if (type == DoctorDetailsCallBusiness.PROMOTIONALITEMS) {
            commandText += " AND SampleTransactionItem.FK_PromotionalMaterialID is not null";

        }
        if (dr != null) {
            commandText += " AND SampleTransaction.FK_DoctorID =  " + dr;
        }
        if (type == DoctorDetailsCallBusiness.SAMPLES) {
            commandText += " AND SampleTransactionItem.FK_DosageFormId is not null";
        }
        commandText += " ORDER BY TransactionDate DESC , PromotionName asc , DosageFormName asc , ExpiryDate asc ";
        Log.i("orgGiveaways", commandText);
        Cursor c = DBAdapter.getInstance().getReadableDatabase().rawQuery(commandText, null);
        SmartList<VW_GiveawayItem> result = (SmartList<VW_GiveawayItem>) EntObject.cursorToList(c, VW_GiveawayItem.class);

        DBAdapter.getInstance().close();
        return result;
    }

    public static ArrayList<StockItem> getAllStockForSamples() {
        ArrayList<StockItem> currentRepStock = new ArrayList<>();
        // Keeps active products with positive quantity whose lot has no expiry date or at least
        // LotExpiryLock days left. julianday differences are in days, so with LotExpiryLock 30, a
        // lot expiring in 20 days is left out.
        ArrayList<VW_CurrentRepStockWithLot> original = new VW_CurrentRepStockWithLot().loadByQuery("ProductActive = 1 AND Quantity > 0 And (expirydate is null or julianday(expirydate) - julianday() >=" + MyApplication.setting.LotExpiryLock + ")");
        for (VW_CurrentRepStockWithLot item : original) {
            currentRepStock.add(new StockItem(item));
        }
        return currentRepStock;
    }

    public static SmartList<VW_DoctorCall> getDoctorDetailsCallData(String drId, String clinicId) {
        // Only visits made at the clinic itself, with no organization, are returned. SQL orders
        // them by calendar day only.
        SmartList<VW_DoctorCall> result = new VW_DoctorCall().loadByQuery(" FK_DoctorID = ? AND FK_DoctorClinic = ? AND FK_OrganizationID IS NULL ", new Object[]{drId, clinicId}, "Date(CallDate) desc ");
        // A null load becomes an empty list, so callers never get null from this method.
        if (result == null)
            return new SmartList<>();
        // Re-sorts by the full CallDate, newest first, which also orders calls made on the same
        // day.
        result.sort(new Comparator<VW_DoctorCall>() {
            @Override
            public int compare(VW_DoctorCall lhs, VW_DoctorCall rhs) {
                try {
                    return rhs.CallDate.compareTo(lhs.CallDate);
                } catch (Exception e) {
                    return 0;
                }
            }
        });
        return result;
    }

    public static ArrayList<DoctorNote> getDoctorDetailsCommentData(Integer drId) {
        // Notes for the doctor, newest first.
        ArrayList<DoctorNote> result = new DoctorNote().loadByQuery("FK_DoctorID = ?", new Object[]{drId}, "DateAdded Desc");
        return result;
    }

    public static SmartList<VW_DoctorEvent> getDoctorDetailsEventsData(String doctorId) {
        // Unlike the other loaders here, a null id returns null rather than an empty list.
        if (doctorId == null)
            return null;
        // The inner join keeps only events the doctor is an attendee of. The left join on
        // Employee.UserId keeps an invitation even when no inviter matches. Events are listed by
        // start date, earliest first.
        String commandText = "Select Event.EventName , Event.StartDate , Employee.EmployeeName " +
                " , EventAttendee.InvitationDate , EventAttendee.InvitationResponse , EventAttendee.InvitationComment  ," +
                "EventAttendee.RegistrationDate " +
                "  From Event  " +
                "inner join EventAttendee On Event.EventId = EventAttendee.FK_EventId " +
                "left join Employee on EventAttendee.FK_InvitedByID = Employee.UserId " +
                "Where FK_doctorId = " + DatabaseUtils.sqlEscapeString(doctorId) + " " +
                "ORDER BY Event.StartDate";
        Cursor c = DBAdapter.getDatabase().rawQuery(commandText, null);

        SmartList<VW_DoctorEvent> configs = EntObject.cursorToList(c, VW_DoctorEvent.class);
        DBAdapter.getInstance().close();
        return configs;
    }

    public static SmartList<VW_SurveyAnswers> getDoctorDetailsSurveyData(Integer drId) {
        SmartList<VW_SurveyAnswers> result = new VW_SurveyAnswers().loadByQuery("FK_DoctorID = ?", new Object[]{drId}, "CallDate Desc");
        return result;
    }

    public static SmartList<VW_SurveyAnswers> getOrganizationDetailsSurveyData(Integer organizationId) {
        // Survey answers are loaded only if at least one doctor is linked to the organization;
        // otherwise the result is an empty list.
        ArrayList<DoctorOrganization> relations = DoctorOrganizationDAL.getByOrganizationID(organizationId);
        if (relations != null && relations.size() > 0)
            return new VW_SurveyAnswers().loadByQuery("FK_OrganizationID = " + organizationId, null, "CallDate Desc");
        return new SmartList<>();
    }

    public static boolean NoStockForSamples() {
        ApplicationFeatureDAL.isActive(ApplicationFeature.FeatureType.TransOnLot);
        // Applies the same stock filter as getAllStockForSamples. It is true when no row matches,
        // meaning no lot is available to hand out as a sample.
        boolean result = DatabaseUtils.queryNumEntries(DBAdapter.getDatabase(), "VW_CurrentRepStockWithLot", "ProductActive = 1 AND Quantity > 0 and (expirydate is null or julianday(expirydate) - julianday() >=" + MyApplication.setting.LotExpiryLock + ")") <= 0;
        DBAdapter.getInstance().close();
        return result;
    }

}
