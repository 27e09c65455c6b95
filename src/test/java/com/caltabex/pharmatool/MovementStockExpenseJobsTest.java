package com.caltabex.pharmatool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.caltabex.pharmatool.DAL.Objects.Expense;
import com.caltabex.pharmatool.DAL.Objects.RoadAPIRequest;
import com.caltabex.pharmatool.DAL.Objects.UserLocation;
import com.caltabex.pharmatool.DAL.SystemUserDAL;
import com.caltabex.pharmatool.activities.MovementLogActivity;
import com.caltabex.pharmatool.db.DBAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** The movement map, stock balance and movement, and expenses. */
@RunWith(RobolectricTestRunner.class)
public class MovementStockExpenseJobsTest {

    @After
    public void tearDown() {
        Host.stop();
    }

    private static int countRows(String sql, String... args) {
        android.database.Cursor c = DBAdapter.getDatabase().rawQuery(sql, args);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    @Test
    public void movementMapDrawsTheDaysRouteAndVisitsAndSnapsItThroughTheBackEnd() throws Exception {
        Activity home = Host.loggedIn();
        // the rep's saved locations on the day of the seeded visit (7 days ago), the visit in between
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -7);
        double[][] points = {{33.8880, 35.4950}, {33.8890, 35.4970}, {33.8905, 35.5000}, {33.8920, 35.5030}};
        for (int i = 0; i < points.length; i++) {
            UserLocation location = new UserLocation();
            location.UserLocationID = 9000 + i;
            location.FKEmployeeID = String.valueOf(SystemUserDAL.getEmployeeID());
            location.FKCallID = "call-0001";
            location.Latitude = points[i][0];
            location.Longitude = points[i][1];
            Calendar at = (Calendar) day.clone();
            at.set(Calendar.HOUR_OF_DAY, 9 + i);
            location.UserLocationDate = at.getTime();
            location.IsSnapped = false;
            location.save();
        }

        Activity movement = Host.openTile(home, 4);
        assertTrue(movement instanceof MovementLogActivity);
        assertFalse("the movement log closed", movement.isFinishing());
        movement.findViewById(R.id.pickDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // no future dates
        assertTrue(picker.getDatePicker().getMaxDate() <= System.currentTimeMillis());
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        com.google.android.gms.maps.GoogleMap map = mapOf(movement);
        assertTrue(Host.waitFor(() -> new RoadAPIRequest().loadByQuery("1=1", null, null).size() > 0, 20_000));
        Host.waitFor(() -> false, 300);
        // the route, and the visit in the left list
        assertFalse(map.getPolylines().isEmpty());
        assertTrue(map.getMarkers().size() >= 3);
        ListView visits = (ListView) movement.findViewById(R.id.listViewCalls);
        assertEquals(points.length, visits.getAdapter().getCount());
        assertTrue(Host.shows(movement, "Dr. Lina Khoury"));
        // the day's locations are now marked snapped
        assertEquals(points.length, countRows("select count(*) from UserLocation where IsSnapped = 1"));
    }

    private static com.google.android.gms.maps.GoogleMap mapOf(Activity movement) throws Exception {
        Field f = MovementLogActivity.class.getDeclaredField("map");
        f.setAccessible(true);
        return (com.google.android.gms.maps.GoogleMap) f.get(movement);
    }

    @Test
    public void stockBalanceShowsTheRepsLotsAndQuantities() throws Exception {
        Activity stock = Host.openTile(Host.loggedIn(), 5);
        List<String> texts = Host.visibleTexts(stock);
        // 50 received, 2 given in the seeded visit
        int row = texts.indexOf("Cardiovex");
        assertEquals(List.of("Cardiovex", "LOT-101"), texts.subList(row, row + 2));
        assertEquals("48", texts.get(row + 3));
        assertTrue(texts.contains("Branded pen"));
    }

    @Test
    public void stockMovementOfALotRunsTheRemainingQuantity() throws Exception {
        Activity stock = Host.openTile(Host.loggedIn(), 5);
        ListView balance = (ListView) stock.findViewById(R.id.lvBalance);
        for (int i = 0; i < balance.getAdapter().getCount(); i++) {
            Object item = balance.getAdapter().getItem(i);
            if (item != null && String.valueOf(((com.caltabex.pharmatool.DAL.Objects.Views.VW_CurrentRepStockWithLot) item).ProductName).equals("Cardiovex")) {
                Host.clickRow(balance, i);
            }
        }
        Host.waitFor(() -> false, 300);
        List<String> texts = Host.visibleTexts(stock);
        assertTrue(texts.contains("Stock movement - Cardiovex - LOT-101"));
        // in 50 (balance 50), then out 2 in the visit (balance 48)
        int in = texts.indexOf("50");
        assertEquals("50", texts.get(in + 1));
        int out = texts.indexOf("-2");
        assertEquals("48", texts.get(out + 1));
        assertTrue(in < out);
        // the side row: no product picked, every movement
        Host.clickRow((ListView) stock.findViewById(R.id.myStockListView), 1);
        assertTrue(Host.shows(stock, "-2"));
        assertEquals("Stock movement", String.valueOf(stock.getTitle()));
    }

    @Test
    public void expensesAreListedByStatus() throws Exception {
        Activity expenses = Host.openTile(Host.loggedIn(), 6);
        ListView menu = (ListView) expenses.findViewById(R.id.lvExpensesMenu);
        assertTrue(Host.shows(expenses, "Hotel"));
        assertFalse(Host.shows(expenses, "Fuel station"));
        Host.clickRow(menu, 3);
        assertTrue(Host.shows(expenses, "Fuel station"));
        assertFalse(Host.shows(expenses, "Hotel"));
        Host.clickRow(menu, 1);
        assertTrue(Host.shows(expenses, "Congress hall"));
    }

    @Test
    public void addedExpenseIsSubmittedAsPendingAndReachesTheBackEnd() throws Exception {
        Activity home = Host.loggedIn();
        Activity expenses = Host.openTile(home, 6);
        Host.clickMenu(expenses, R.id.itemAddExpense);
        Dialog add = ShadowDialog.getLatestDialog();
        Spinner type = add.findViewById(R.id.spinnerType);
        type.setSelection(1);
        ((EditText) add.findViewById(R.id.textViewItem)).setText("Parking");
        ((EditText) add.findViewById(R.id.textViewAmount)).setText("12.5");
        ((EditText) add.findViewById(R.id.textViewVendor)).setText("City garage");
        add.findViewById(R.id.pickExpenseDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Host.addPhoto(expenses, add.findViewById(R.id.attachmentsControllerView));
        add.findViewById(R.id.submitButton).performClick();

        assertEquals(expenses.getString(R.string.added_pending_expense), ShadowToast.getTextOfLatestToast());
        assertTrue(Host.shows(expenses, "City garage"));
        assertTrue(Host.waitFor(() -> Host.server().rows("Expense").stream()
                .anyMatch(r -> "Parking".equals(r.get("ExpenseItem")) && "0".equals(String.valueOf(r.get("ExpenseStatus")))), 20_000));
        // the photo: its attachment row and, through the upload service, its file
        String id = String.valueOf(Host.server().rows("Expense").stream().filter(r -> "Parking".equals(r.get("ExpenseItem"))).findFirst().get().get("ExpenseID"));
        assertTrue(Host.waitFor(() -> Host.server().rows("EntityAttachment").stream().anyMatch(r -> id.equalsIgnoreCase(String.valueOf(r.get("FK_InstanceID")))), 20_000));
        Map<String, Object> attachment = Host.server().rows("EntityAttachment").stream().filter(r -> id.equalsIgnoreCase(String.valueOf(r.get("FK_InstanceID")))).findFirst().get();
        assertEquals(6, ((Number) attachment.get("FK_EntityID")).intValue());
        String url = String.valueOf(attachment.get("PathUrl"));
        assertTrue(url.contains("Uploads/Expenses/"));
        assertTrue(Host.waitFor(() -> Host.uploaded(url.substring(url.indexOf("Uploads"))), 30_000));
    }

    @Test
    public void expenseIsRefusedWithoutTypeItemAmountOrAValidDate() throws Exception {
        Activity expenses = Host.openTile(Host.loggedIn(), 6);
        int before = countRows("select count(*) from Expense");
        Host.clickMenu(expenses, R.id.itemAddExpense);
        Dialog add = ShadowDialog.getLatestDialog();
        View submit = add.findViewById(R.id.submitButton);
        submit.performClick();
        assertEquals(expenses.getString(R.string.pleaseSpecifyTheType), ShadowToast.getTextOfLatestToast());
        ((Spinner) add.findViewById(R.id.spinnerType)).setSelection(2);
        submit.performClick();
        assertEquals(expenses.getString(R.string.please_specify_the_item), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.textViewItem)).setText("Lunch");
        submit.performClick();
        assertEquals(expenses.getString(R.string.please_specify_the_amount), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.textViewAmount)).setText("9");
        // no future dates
        add.findViewById(R.id.pickExpenseDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        submit.performClick();
        assertEquals(expenses.getString(R.string.pleaseSpecifyCorrecDate), ShadowToast.getTextOfLatestToast());
        // a discarded date
        add.findViewById(R.id.pickExpenseDate).performClick();
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DatePickerDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        submit.performClick();
        assertEquals(expenses.getString(R.string.pleaseSpecifyExpenseDate), ShadowToast.getTextOfLatestToast());

        assertTrue(add.isShowing());
        assertEquals(before, countRows("select count(*) from Expense"));
    }

    @Test
    public void pendingExpenseIsViewedAndCancelled() throws Exception {
        Activity expenses = Host.openTile(Host.loggedIn(), 6);
        ListView list = (ListView) expenses.findViewById(R.id.lvExpenses);
        Host.clickRow(list, list.getHeaderViewsCount());
        Dialog view = ShadowDialog.getLatestDialog();
        assertEquals("Hotel", ((android.widget.TextView) view.findViewById(R.id.textViewItem)).getText().toString());
        view.findViewById(R.id.cancel_btn_expenses).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(expenses.getString(R.string.expense_deleted), ShadowToast.getTextOfLatestToast());
        assertFalse(Host.shows(expenses, "Hotel"));
        assertTrue(Host.waitFor(() -> Host.server().rows("Expense").stream()
                .anyMatch(r -> "e0000000-0000-4000-8000-000000000002".equalsIgnoreCase(String.valueOf(r.get("ExpenseID"))) && "1".equals(String.valueOf(r.get("ExpenseStatus")))
                        && r.get("DateCancelled") != null), 20_000));
    }
}
