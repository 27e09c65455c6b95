package com.caltabex.pharmatool.DAL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.CallObjective;
import com.caltabex.pharmatool.DAL.Objects.DoctorNote;
import com.caltabex.pharmatool.DAL.Objects.DoctorOrganization;
import com.caltabex.pharmatool.DAL.Objects.EntityAttachment;
import com.caltabex.pharmatool.DAL.Objects.EventAttendee;
import com.caltabex.pharmatool.DAL.Objects.Expense;
import com.caltabex.pharmatool.DAL.Objects.FileDownloadManagment;
import com.caltabex.pharmatool.DAL.Objects.Views.FileInfo;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CustomerRequestProduct;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.util.Globals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

/**
 * Runs the queries of the DAL classes written for the missing part of the data layer against the
 * database built from the schema script, with a few rows of each table.
 */
@RunWith(RobolectricTestRunner.class)
public class NewDalQueriesTest {

    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        Field single = DBAdapter.class.getDeclaredField("singleInstance");
        single.setAccessible(true);
        single.set(null, null);
        MyApplication.InitAPP(RuntimeEnvironment.getApplication());
        db = DBAdapter.getDatabaseForWrite();
    }

    @After
    public void tearDown() {
        DBAdapter.getInstance().close();
    }

    private void exec(String sql, Object... args) {
        DBAdapter.getDatabaseForWrite().execSQL(sql, args);
        DBAdapter.getInstance().close();
    }

    private static Call call(String id, Integer doctorID, Integer organizationID) {
        Call call = new Call();
        call.CallID = id;
        call.FKDoctorID = doctorID;
        call.FKOrganizationID = organizationID;
        return call;
    }

    private static Date day(int year, int month, int dayOfMonth) {
        return new GregorianCalendar(year, month - 1, dayOfMonth).getTime();
    }

    @Test
    public void callCommentsCoachesAndObjectives() {
        exec("INSERT INTO CallComment (CallCommentID, FK_CallID, CommentType, CommentText, DateAdded, ROW_STATE) VALUES (?,?,?,?,?,?)",
                "c1", "call-1", 1, "first", "2026-01-01 10:00:00", 0);
        exec("INSERT INTO CallComment (CallCommentID, FK_CallID, CommentType, CommentText, DateAdded, ROW_STATE) VALUES (?,?,?,?,?,?)",
                "c2", "call-1", 1, "deleted", "2026-01-01 11:00:00", 3);
        exec("INSERT INTO CallComment (CallCommentID, FK_CallID, CommentType, CommentText, DateAdded, ROW_STATE) VALUES (?,?,?,?,?,?)",
                "c3", "call-1", 2, "next", "2026-01-01 12:00:00", null);
        exec("INSERT INTO CallCoach (CallCoachID, FK_CallID, FK_CoachID, CoachType, ROW_STATE) VALUES (?,?,?,?,?)",
                "k1", "call-1", 42, 1, 0);

        Call call = call("call-1", 1, null);
        assertEquals(Arrays.asList("first"), CallCommentDAL.getCallComments(call, 1));
        assertEquals(Arrays.asList("next"), CallCommentDAL.getCallComments(call, 2));
        assertEquals(2, CallCommentDAL.getLastCallCommentsCount(call));
        assertEquals(0, CallCommentDAL.getLastCallCommentsCount(null));
        assertEquals(Integer.valueOf(42), CallCoachDAL.getCallCoacheByID("call-1", 1));
        assertNull(CallCoachDAL.getCallCoacheByID("call-1", 2));

        CallObjective objective = new CallObjective();
        objective.CallObjectiveID = UUID.randomUUID().toString();
        objective.FKCallID = "call-1";
        objective.ObjectiveText = "Discuss the new dosage";
        objective.DateAdded = new Date();
        assertTrue(objective.save());
        assertEquals(1, CallObjectiveDAL.getCallObjectives(call).size());
        assertEquals("Discuss the new dosage", CallObjectiveDAL.getCallObjectives(call).get(0).ObjectiveText);
        assertEquals(1, CallObjectiveDAL.getCallObjectiveCount(call));
        assertEquals(0, CallObjectiveDAL.getCallObjectives(null).size());
    }

    @Test
    public void competitionAndProducts() {
        exec("INSERT INTO CompetitionCompany (CompanyId, CompanyName, ROW_STATE) VALUES (?,?,?)", 5, "Rival Labs", 0);
        exec("INSERT INTO CompetitionProduct (CompetitionProductId, CompetitionProductName, FK_CompanyId, ROW_STATE) VALUES (?,?,?,?)", 7, "Rivalin", 5, 0);
        exec("INSERT INTO CompetitionProduct (CompetitionProductId, CompetitionProductName, FK_CompanyId, ROW_STATE) VALUES (?,?,?,?)", 8, "Rivax", 5, 0);
        exec("INSERT INTO Product (ProductID, ProductName, IsActive, ROW_STATE) VALUES (?,?,?,?)", 1, "Cardiomax", 1, 0);
        exec("INSERT INTO ProductDetailingSequence (ProductID, FK_SpecialityID, OrganizationTypeID, FK_RepTeamID, SortOrder, ROW_STATE) VALUES (?,?,?,?,?,?)", 1, 3, null, 1, 4, 0);
        exec("INSERT INTO ProductDetailingSequence (ProductID, FK_SpecialityID, OrganizationTypeID, FK_RepTeamID, SortOrder, ROW_STATE) VALUES (?,?,?,?,?,?)", 1, 3, 2, 1, 9, 0);

        assertEquals("Rival Labs", CompetitionCompanyDAL.getCompetitionCompanyById(5).CompanyName);
        assertNull(CompetitionCompanyDAL.getCompetitionCompanyById(null).CompanyName);
        assertEquals("Rivalin", CompetitionProductDAL.getCompetitionProductById(7).CompetitionProductName);
        assertNull(CompetitionProductDAL.getCompetitionProductById(99));
        assertEquals(Arrays.asList(8, 7), Arrays.asList(
                CompetitionProductDAL.getAllCompetitionProductByIds(Arrays.asList(8, 99, 7)).get(0).CompetitionProductId,
                CompetitionProductDAL.getAllCompetitionProductByIds(Arrays.asList(8, 99, 7)).get(1).CompetitionProductId));

        assertEquals(Integer.valueOf(4), DetailingSequenceDal.getSortOrder(null, 3, 1));
        assertEquals(Integer.valueOf(9), DetailingSequenceDal.getSortOrder(2, 3, 1));
        assertEquals(Integer.valueOf(-1), DetailingSequenceDal.getSortOrder(null, 4, 1));

        exec("INSERT INTO CustomerRequestProduct (CustomerRequestProductID, FK_CustomerRequestID, FK_ProductId, ROW_STATE) VALUES (?,?,?,?)", "p1", "req-1", 1, 0);
        exec("INSERT INTO CustomerRequestProduct (CustomerRequestProductID, FK_CustomerRequestID, FK_ProductId, ROW_STATE) VALUES (?,?,?,?)", "p2", "req-1", 1, 1);
        List<VW_CustomerRequestProduct> products = CustomerRequestProductDAL.getAllByCustomerRequestID("req-1");
        assertEquals(2, products.size());
        assertEquals("Cardiomax", products.get(0).ProductName);
        CustomerRequestProductDAL.deleteByCustomeReqID("req-1");
        // the synced row stays, marked deleted; the one never synced is gone
        Cursor c = DBAdapter.getDatabase().rawQuery("SELECT CustomerRequestProductID, ROW_STATE FROM CustomerRequestProduct", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("p1", c.getString(0));
        assertEquals(3, c.getInt(1));
        c.close();
        DBAdapter.getInstance().close();
    }

    @Test
    public void notesOrganizationsAndAttachments() {
        DoctorNote note = new DoctorNote();
        note.DoctorNoteID = "n1";
        note.FKDoctorID = 1;
        note.FKEmployeeID = 10;
        note.Note = "Prefers morning visits";
        assertTrue(note.save());
        assertTrue(DoctorNoteDAL.deleteNote("n1"));
        assertNull(new DoctorNote().loadByPrimaryKey2("n1"));
        assertFalse(DoctorNoteDAL.deleteNote("missing"));

        exec("INSERT INTO DoctorOrganization (DoctorOrganizationID, FK_OrganizationID, FK_DoctorID, Department, DoctorName, Status, ROW_STATE) VALUES (?,?,?,?,?,?,?)", 1, 20, 1, "Cardiology", "Dr. B", 1, 0);
        exec("INSERT INTO DoctorOrganization (DoctorOrganizationID, FK_OrganizationID, FK_DoctorID, Department, DoctorName, Status, ROW_STATE) VALUES (?,?,?,?,?,?,?)", 2, 20, 2, "Cardiology", "Dr. A", 1, 0);
        exec("INSERT INTO DoctorOrganization (DoctorOrganizationID, FK_OrganizationID, FK_DoctorID, Department, DoctorName, Status, ROW_STATE) VALUES (?,?,?,?,?,?,?)", 3, 20, 3, "Surgery", "Dr. C", 1, 0);
        List<DoctorOrganization> links = DoctorOrganizationDAL.getByOrganizationID(20);
        assertEquals(3, links.size());
        assertEquals("Dr. A", links.get(0).DoctorName);
        List<DoctorOrganization> departments = DoctorOrganizationDAL.unique(links);
        assertEquals(2, departments.size());
        assertEquals("Cardiology", departments.get(0).Department);
        assertEquals("Surgery", departments.get(1).Department);

        EntityAttachment attachment = new EntityAttachment("leave-1", 4, "a.jpg", 1, new Date());
        attachment.PathUrl = "http://127.0.0.1/Uploads/NonFieldActivities/leave-1/a.jpg";
        assertTrue(attachment.save());
        assertEquals(1, EntityAttachmentDAL.getAttachmentsByEntityID("leave-1").size());
        assertEquals(1, EntityAttachmentDAL.getEntityAttachmentURLs().size());

        exec("INSERT INTO EventAttendee (EventAttendeeID, FK_EventId, FK_DoctorID, Planned, ROW_STATE) VALUES (?,?,?,?,?)", 1, 100, 1, 1, 0);
        exec("INSERT INTO EventAttendee (EventAttendeeID, FK_EventId, FK_DoctorID, Planned, ROW_STATE) VALUES (?,?,?,?,?)", 2, 101, 2, 1, 0);
        List<EventAttendee> attendees = EventAttendeeDAL.getByCallAndEvents(Arrays.asList(100, 101), call("x", 1, null));
        assertEquals(1, attendees.size());
        assertEquals(Integer.valueOf(100), attendees.get(0).FKEventId);
    }

    @Test
    public void expensesFilesHolidaysAndWeekends() {
        Globals.currentEmployeeId = "10";
        exec("INSERT INTO ExpenseType (ExpenseTypeID, ExpenseTypeName, ROW_STATE) VALUES (?,?,?)", 1, "Travel", 0);
        UUID expenseID = UUID.randomUUID();
        exec("INSERT INTO Expense (ExpenseID, ExpenseItem, ExpenseStatus, FK_ExpenseTypeID, FK_EmployeeID, ExpenseDate, ROW_STATE) VALUES (?,?,?,?,?,?,?)",
                expenseID.toString(), "Taxi", 0, 1, 10, "2026-01-02 00:00:00", 0);
        exec("INSERT INTO ExpenseAttachment (ExpenseAttachmentID, FK_ExpenseID, FileName, ROW_STATE) VALUES (?,?,?,?)", "ea1", expenseID.toString(), "r.jpg", 0);

        assertEquals("Travel", ExpenseTypeDAL.getExpenseTypeByID("1"));
        assertEquals(1, ExpenseTypeDAL.getAllExpenseTypes().size());
        List<Expense> pending = ExpenseDAL.getExpenseByExpenseStatus(ExpenseDAL.ExpenseStatus.Pending.code);
        assertEquals(1, pending.size());
        assertEquals(expenseID, pending.get(0).ExpenseID);
        assertEquals(0, ExpenseDAL.getExpenseByExpenseStatus(ExpenseDAL.ExpenseStatus.Approved.code).size());
        assertEquals(1, ExpenseAttachmentDAL.getExpenseAttachmentByExpenseId(expenseID.toString()).size());
        ExpenseDAL.deleteExpense(expenseID);
        assertEquals(0, ExpenseDAL.getExpenseByExpenseStatus(ExpenseDAL.ExpenseStatus.Pending.code).size());

        String url = "http://127.0.0.1/Uploads/DoctorNotes/n1/p.jpg";
        FileDownloadManagmentDAL.insertUplaodFile(url);
        FileDownloadManagment queued = FileDownloadManagmentDAL.selectFile(url);
        assertNotNull(queued);
        assertTrue(queued.ToUpload);
        String downloaded = "http://127.0.0.1/Uploads/Logo/logo.png";
        FileDownloadManagmentDAL.insertFileDownloadManagment(downloaded, new FileInfo(120d, day(2026, 1, 1)));
        FileDownloadManagmentDAL.deactivateFiles();
        assertFalse(FileDownloadManagmentDAL.selectFile(downloaded).IsActive);
        assertTrue(FileDownloadManagmentDAL.selectFile(url).IsActive);
        FileDownloadManagmentDAL.activateFile(downloaded);
        assertTrue(FileDownloadManagmentDAL.selectFile(downloaded).IsActive);
        FileDownloadManagmentDAL.deactivateFiles();
        FileDownloadManagmentDAL.deleteFiles();
        assertNull(FileDownloadManagmentDAL.selectFile(downloaded));
        assertNotNull(FileDownloadManagmentDAL.selectFile(url));
        // once uploaded, a file that is not on the server's download lists stays on the device
        exec("UPDATE FileDownloadManagment SET ToUpload = 0 WHERE URL = ?", url);
        FileDownloadManagmentDAL.deactivateFiles();
        FileDownloadManagmentDAL.deleteFiles();
        assertNotNull(FileDownloadManagmentDAL.selectFile(url));
        FileDownloadManagmentDAL.insertUplaodFileTOBeDeletedFromServer(url);
        assertTrue(FileDownloadManagmentDAL.selectFile(url).ToDelete);
        assertFalse(FileDownloadManagmentDAL.selectFile(url).ToUpload);

        // Fri 2 Jan 2026 to Fri 9 Jan 2026 spans 7 days: Fri 2 .. Thu 8
        exec("INSERT INTO Holiday (HolidayID, HolidayName, StartDate, EndDate, ROW_STATE) VALUES (?,?,?,?,?)", 1, "Feast", "2026-01-05 00:00:00", "2026-01-06 00:00:00", 0);
        exec("INSERT INTO Holiday (HolidayID, HolidayName, StartDate, EndDate, ROW_STATE) VALUES (?,?,?,?,?)", 2, "Later", "2026-03-01 00:00:00", "2026-03-01 00:00:00", 0);
        exec("INSERT INTO WeekEnd (WeekEndID, WeekEndDay, ROW_STATE) VALUES (?,?,?)", 1, Calendar.FRIDAY, 0);
        exec("INSERT INTO WeekEnd (WeekEndID, WeekEndDay, ROW_STATE) VALUES (?,?,?)", 2, Calendar.SATURDAY, 0);
        assertEquals(2, HolidayDAL.getAllHolidays().size());
        assertEquals(Long.valueOf(2), HolidayDAL.getNoOfHolidaysBetweenTwoDates(day(2026, 1, 2), day(2026, 1, 9)));
        assertEquals(Long.valueOf(2), WeekEndDAL.getNoOfWeekendsBetweenTwoDates(day(2026, 1, 2), day(2026, 1, 9)));
        assertEquals(2, WeekEndDAL.getAllWeekEnds().size());
    }
}
