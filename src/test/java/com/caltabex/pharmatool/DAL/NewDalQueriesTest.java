package com.caltabex.pharmatool.DAL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.CallObjective;
import com.caltabex.pharmatool.DAL.Objects.DoctorNote;
import com.caltabex.pharmatool.DAL.Objects.DoctorOrganization;
import com.caltabex.pharmatool.DAL.Objects.Views.FileInfo;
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
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

/**
 * Runs the rules of the DAL classes written for the missing part of the data layer that no job's
 * test reaches, against the database built from the schema script, with a few rows of each table.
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

    private static Date day(int year, int month, int dayOfMonth) {
        return new GregorianCalendar(year, month - 1, dayOfMonth).getTime();
    }

    @Test
    public void callCoachesAndObjectives() {
        exec("INSERT INTO CallCoach (CallCoachID, FK_CallID, FK_CoachID, CoachType, ROW_STATE) VALUES (?,?,?,?,?)",
                "k1", "call-1", 42, 1, 0);
        assertEquals(Integer.valueOf(42), CallCoachDAL.getCallCoacheByID("call-1", 1));
        assertNull(CallCoachDAL.getCallCoacheByID("call-1", 2));

        CallObjective objective = new CallObjective();
        objective.CallObjectiveID = UUID.randomUUID().toString();
        objective.FKCallID = "call-1";
        objective.ObjectiveText = "Discuss the new dosage";
        objective.DateAdded = new Date();
        assertTrue(objective.save());
        Call call = new Call();
        call.CallID = "call-1";
        assertEquals("Discuss the new dosage", CallObjectiveDAL.getCallObjectives(call).get(0).ObjectiveText);
    }

    @Test
    public void rowsReadInPagesFollowTheOrder() {
        for (int i = 600; i > 0; i--)
            exec("INSERT INTO DoctorOrganization (DoctorOrganizationID, FK_OrganizationID, FK_DoctorID, DoctorName, ROW_STATE) VALUES (?,?,?,?,?)", i, 30, i, String.format("Dr. %03d", i), 0);
        List<DoctorOrganization> links = new DoctorOrganization().loadByQuery("FK_OrganizationID = ?", new Object[]{30}, "DoctorName");
        assertEquals(600, links.size());
        for (int i = 0; i < links.size(); i++)
            assertEquals(String.format("Dr. %03d", i + 1), links.get(i).DoctorName);
    }

    @Test
    public void notesAndDepartments() {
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
        assertEquals("Dr. A", links.get(0).DoctorName);
        List<DoctorOrganization> departments = DoctorOrganizationDAL.unique(links);
        assertEquals(2, departments.size());
        assertEquals("Cardiology", departments.get(0).Department);
        assertEquals("Surgery", departments.get(1).Department);
    }

    @Test
    public void draftExpenseDeleteFilesHolidaysAndWeekends() {
        Globals.currentEmployeeId = "10";
        UUID expenseID = UUID.randomUUID();
        exec("INSERT INTO Expense (ExpenseID, ExpenseItem, ExpenseStatus, FK_ExpenseTypeID, FK_EmployeeID, ExpenseDate, ROW_STATE) VALUES (?,?,?,?,?,?,?)",
                expenseID.toString(), "Taxi", 0, 1, 10, "2026-01-02 00:00:00", 0);
        exec("INSERT INTO ExpenseAttachment (ExpenseAttachmentID, FK_ExpenseID, FileName, ROW_STATE) VALUES (?,?,?,?)", "a1", expenseID.toString(), "receipt.jpg", 0);
        ExpenseDAL.deleteExpense(expenseID);
        assertEquals(0, ExpenseDAL.getExpenseByExpenseStatus(ExpenseDAL.ExpenseStatus.Pending.code).size());
        assertEquals(0, ExpenseAttachmentDAL.getExpenseAttachmentByExpenseId(expenseID.toString()).size());

        String url = "http://127.0.0.1/Uploads/DoctorNotes/n1/p.jpg";
        FileDownloadManagmentDAL.insertUplaodFile(url);
        String downloaded = "http://127.0.0.1/Uploads/Logo/logo.png";
        FileDownloadManagmentDAL.insertFileDownloadManagment(downloaded, new FileInfo(120d, day(2026, 1, 1)));
        FileDownloadManagmentDAL.deactivateFiles();
        FileDownloadManagmentDAL.activateFile(downloaded);
        FileDownloadManagmentDAL.deleteFiles();
        assertNotNull(FileDownloadManagmentDAL.selectFile(downloaded));
        FileDownloadManagmentDAL.deactivateFiles();
        FileDownloadManagmentDAL.deleteFiles();
        assertNull(FileDownloadManagmentDAL.selectFile(downloaded));
        assertNotNull(FileDownloadManagmentDAL.selectFile(url));
        // once uploaded, a file that is not on the server's download lists stays on the device
        exec("UPDATE FileDownloadManagment SET ToUpload = 0 WHERE URL = ?", url);
        FileDownloadManagmentDAL.deactivateFiles();
        FileDownloadManagmentDAL.deleteFiles();
        assertNotNull(FileDownloadManagmentDAL.selectFile(url));

        // Fri 2 Jan 2026 to Fri 9 Jan 2026 spans 7 days: Fri 2 .. Thu 8
        exec("INSERT INTO Holiday (HolidayID, HolidayName, StartDate, EndDate, ROW_STATE) VALUES (?,?,?,?,?)", 1, "Feast", "2026-01-05 00:00:00", "2026-01-06 00:00:00", 0);
        exec("INSERT INTO Holiday (HolidayID, HolidayName, StartDate, EndDate, ROW_STATE) VALUES (?,?,?,?,?)", 2, "Later", "2026-03-01 00:00:00", "2026-03-01 00:00:00", 0);
        exec("INSERT INTO WeekEnd (WeekEndID, WeekEndDay, ROW_STATE) VALUES (?,?,?)", 1, Calendar.FRIDAY, 0);
        exec("INSERT INTO WeekEnd (WeekEndID, WeekEndDay, ROW_STATE) VALUES (?,?,?)", 2, Calendar.SATURDAY, 0);
        assertEquals(Long.valueOf(2), HolidayDAL.getNoOfHolidaysBetweenTwoDates(day(2026, 1, 2), day(2026, 1, 9)));
        assertEquals(Long.valueOf(2), WeekEndDAL.getNoOfWeekendsBetweenTwoDates(day(2026, 1, 2), day(2026, 1, 9)));
    }
}
