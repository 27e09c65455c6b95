package com.caltabex.pharmatool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.caltabex.pharmatool.DAL.CallPlanDAL;
import com.caltabex.pharmatool.DAL.SystemUserDAL;
import com.caltabex.pharmatool.DAL.Objects.CallPlan;
import com.caltabex.pharmatool.DAL.Objects.CoachPlan;
import com.caltabex.pharmatool.DAL.Objects.EmployeeLeave;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_EmployeeCustomerPeriod;
import com.caltabex.pharmatool.business.CallBusiness;
import com.caltabex.pharmatool.calendar.CalendarActivity;
import com.caltabex.pharmatool.calendar.CalendarDetailsActivity;
import com.caltabex.pharmatool.calendar.PharmaEvent;
import com.caltabex.pharmatool.calendar.adapters.PharmaEventsListAdapter;
import com.caltabex.pharmatool.util.UserObject;
import com.caltabex.pharmatool.util.DateUtil;
import com.telerik.widget.calendar.RadCalendarView;
import com.telerik.widget.calendar.events.Event;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Calendar jobs after a real login of rep1 against the stand-in back-end:
 * view the month, re-plan, open a day, add customers into free slots, submit, and the rules the day
 * plan rests on (free slots, conflicts with plans, coaching plans and leaves, Draft/Rejected only).
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {
    private CalendarActivity calendar;

    @Before
    public void setUp() throws Exception {
        calendar = (CalendarActivity) Host.openTile(Host.loggedIn(), 1);
        RadCalendarView view = calendar.findViewById(R.id.calendarView);
        assertTrue(Host.waitFor(() -> !view.getEventAdapter().getEvents().isEmpty(), 30_000));
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    /**
     * The n-th weekday of the current month without a seeded plan (the seed plans today and the
     * next two days). Each test takes its own day: the local database outlives a test.
     */
    private static Date freeDay(int n) {
        Calendar today = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        DateUtil.clearTime(day);
        day.set(Calendar.DAY_OF_MONTH, 1);
        int found = 0;
        while (true) {
            int dow = day.get(Calendar.DAY_OF_WEEK);
            long diff = (day.getTimeInMillis() - DateUtil.removeTime(today.getTime()).getTime()) / 86_400_000L;
            if (dow != Calendar.FRIDAY && dow != Calendar.SATURDAY && (diff < 0 || diff > 3) && found++ == n)
                return day.getTime();
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /** Taps the day on the calendar: the tap selects the day and the view calls the screen's cell listener. */
    private CalendarDetailsActivity openDay(Date day) {
        RadCalendarView view = calendar.findViewById(R.id.calendarView);
        view.performCellClick(day.getTime());
        Intent intent = StartApp.nextScreen(calendar, 5_000);
        CalendarDetailsActivity details = Robolectric.buildActivity(CalendarDetailsActivity.class, intent).setup().get();
        Host.waitFor(() -> false, 300);
        return details;
    }

    private static List<CallPlan> plansOf(Date day) {
        return CallPlanDAL.getCallPlans(DateUtil.formatDBDate(day), "1");
    }

    private static String time(Date date) {
        return DateUtil.formatUITimePortion(date);
    }

    private static VW_EmployeeCustomerPeriod doctor(int doctorId, int clinicId) {
        VW_EmployeeCustomerPeriod customer = new VW_EmployeeCustomerPeriod();
        customer.FK_DoctorID = doctorId;
        customer.FK_DoctorClinicID = clinicId;
        customer.FK_EmployeeID = 1;
        return customer;
    }

    private void replan() {
        shadowOf(calendar).clickMenuItem(R.id.menu_replan);
        assertEquals(CallBusiness.CallPlanStatus.Draft, CallPlanDAL.getMonthStatus(System.currentTimeMillis()));
    }

    /** The month shows the synced plans. */
    @Test
    public void monthShowsSyncedPlans() {
        RadCalendarView view = calendar.findViewById(R.id.calendarView);
        boolean found = false;
        for (Event event : view.getEventAdapter().getEvents()) {
            if (event instanceof PharmaEvent && ((PharmaEvent) event).callPlan != null
                    && "plan-0001".equals(((PharmaEvent) event).callPlan.CallPlanID))
                found = true;
        }
        assertTrue(found);
    }

    /** Re-plan, open a day and add two target customers into the first free slots. */
    @Test
    public void addTwoCustomersToADay() {
        replan();
        Date day = freeDay(0);
        CalendarDetailsActivity details = openDay(day);
        ListView customers = details.findViewById(R.id.customerListListView);
        assertTrue(customers.getAdapter().getCount() >= 2);
        int before = customers.getAdapter().getCount();

        customers.getAdapter().getView(0, null, customers).findViewById(R.id.add_call_plan).performClick();
        customers.getAdapter().getView(0, null, customers).findViewById(R.id.add_call_plan).performClick();

        assertEquals(before - 2, customers.getAdapter().getCount());
        List<CallPlan> plans = plansOf(day);
        assertEquals(2, plans.size());
        assertEquals("08:00", time(plans.get(0).StartTime));
        assertEquals("08:30", time(plans.get(1).StartTime));
        assertEquals(Integer.valueOf(CallBusiness.CallPlanStatus.Draft.code), plans.get(0).Status);
    }

    /** Submitting the month sends the plans to the back-end as Submitted. */
    @Test
    public void submitSendsPlansToBackEnd() {
        replan();
        Date day = freeDay(1);
        CalendarDetailsActivity details = openDay(day);
        assertTrue(details.addEvent(doctor(1, 11)));
        String planId = plansOf(day).get(0).CallPlanID;

        calendar.onApplySubmit(DateUtil.getMonthFirstDay(day), DateUtil.getMonthLastDay(day));
        assertTrue(Host.waitFor(() -> {
            for (Map<String, Object> row : Host.server().rows("CallPlan"))
                if (planId.equals(row.get("CallPlanID")))
                    return String.valueOf(CallBusiness.CallPlanStatus.Submitted.code).equals(String.valueOf(row.get("Status")));
            return false;
        }, 60_000));
        assertEquals(Integer.valueOf(CallBusiness.CallPlanStatus.Submitted.code), CallPlanDAL.getCallPlanByID(planId).Status);
    }

    /** A slot taken by a plan is skipped: today's seeded 09:00 plan. */
    @Test
    public void takenSlotIsSkipped() {
        replan();
        Date today = DateUtil.removeTime(new Date());
        CalendarDetailsActivity details = openDay(today);
        assertTrue(details.addEvent(doctor(2, 12)));
        assertTrue(details.addEvent(doctor(2, 12)));
        assertTrue(details.addEvent(doctor(2, 12)));
        List<String> times = new ArrayList<>();
        for (CallPlan plan : plansOf(today))
            times.add(time(plan.StartTime));
        assertTrue(times.contains("08:00"));
        assertTrue(times.contains("08:30"));
        assertTrue(times.contains("09:30"));
        assertEquals(4, times.size());
    }

    /** No plan goes into a slot of the rep's coaching plan. */
    @Test
    public void coachPlanTakesSlots() {
        replan();
        Date day = freeDay(2);
        CoachPlan coachPlan = new CoachPlan();
        coachPlan.CoachPlanID = UUID.randomUUID().toString();
        coachPlan.PlanDate = day;
        coachPlan.StartTime = DateUtil.incrementMinutes(day, 8 * 60);
        coachPlan.EndTime = DateUtil.incrementMinutes(day, 9 * 60);
        coachPlan.FKShiftID = 1;
        coachPlan.FK_CoachingEmployeeID = 1;
        coachPlan.FK_CoachedEmployeeID = 3;
        coachPlan.Status = 0;
        assertTrue(coachPlan.save());

        CalendarDetailsActivity details = openDay(day);
        assertTrue(details.addEvent(doctor(1, 11)));
        assertEquals("09:00", time(plansOf(day).get(0).StartTime));
    }

    /** A leave over the whole day leaves no free slot. */
    @Test
    public void leaveLeavesNoSlot() {
        replan();
        Date day = freeDay(3);
        EmployeeLeave leave = new EmployeeLeave();
        leave.EmployeeLeaveID = UUID.randomUUID().toString();
        leave.FKEmployeeID = 1;
        leave.FKLeaveType = 1;
        leave.StartDate = day;
        leave.EndDate = DateUtil.incrementMinutes(day, 24 * 60);
        leave.FKStartShiftID = 1;
        leave.FKEndShiftID = 2;
        leave.Status = 1;
        leave.DateAdded = new Date();
        assertTrue(leave.save());

        CalendarDetailsActivity details = openDay(day);
        assertFalse(details.addEvent(doctor(1, 11)));
        assertTrue(plansOf(day).isEmpty());
    }

    /** Once every slot of the day is planned, nothing more fits. */
    @Test
    public void fullDayHasNoSlot() {
        replan();
        Date day = freeDay(4);
        CalendarDetailsActivity details = openDay(day);
        int added = 0;
        while (details.addEvent(doctor(1, 11)) && added < 100)
            added++;
        // Morning 08:00-13:00 and evening 16:00-20:00 in half hours.
        assertEquals(18, added);
        assertFalse(details.addEvent(doctor(2, 12)));
    }

    /** Plans are added only while the month is Draft or Rejected. */
    @Test
    public void submittedMonthIsLocked() {
        Date day = freeDay(5);
        CallPlanDAL.setCallPlanStatus(DateUtil.toCal(day), CallBusiness.CallPlanStatus.Submitted);
        CalendarDetailsActivity details = openDay(day);
        assertFalse(details.isEditable());
        assertFalse(details.addEvent(doctor(1, 11)));
        assertTrue(plansOf(day).isEmpty());

        CallPlanDAL.setCallPlanStatus(DateUtil.toCal(day), CallBusiness.CallPlanStatus.Rejected);
        CalendarDetailsActivity rejected = openDay(day);
        assertTrue(rejected.isEditable());
        assertTrue(rejected.addEvent(doctor(1, 11)));
        assertEquals("08:00", time(plansOf(day).get(0).StartTime));
    }
    /** A Draft plan is deleted from the week list of the calendar. */
    @Test
    public void deleteDraftPlanFromWeekList() {
        replan();
        Date day = freeDay(6);
        CalendarDetailsActivity details = openDay(day);
        assertTrue(details.addEvent(doctor(1, 11)));
        String planId = plansOf(day).get(0).CallPlanID;

        RadCalendarView view = calendar.findViewById(R.id.calendarView);
        calendar.addEventsAsync();
        assertTrue(Host.waitFor(() -> {
            for (Event event : view.getEventAdapter().getEvents())
                if (event instanceof PharmaEvent && ((PharmaEvent) event).callPlan != null
                        && planId.equals(((PharmaEvent) event).callPlan.CallPlanID))
                    return true;
            return false;
        }, 30_000));

        PharmaEventsListAdapter list = new PharmaEventsListAdapter(calendar, day.getTime(), view);
        ExpandableListView parent = calendar.findViewById(R.id.listEvents);
        View row = null;
        for (int g = 0; g < list.getGroupCount() && row == null; g++)
            for (int c = 0; c < list.getChildrenCount(g); c++)
                if (planId.equals(list.getChild(g, c).CallPlanID)) {
                    row = list.getChildView(g, c, false, null, parent);
                    break;
                }
        assertNotNull(row);
        row.findViewById(R.id.ibDeleteClient).performClick();
        assertTrue(plansOf(day).isEmpty());
    }

    /** The month statistics dialog fills in. */
    @Test
    public void monthStatistics() {
        shadowOf(calendar).clickMenuItem(R.id.menu_details);
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tlDetails) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tlDetails).getVisibility() == View.VISIBLE, 30_000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(((TextView) dialog.findViewById(R.id.lblStatus)).getText().toString().isEmpty());
    }

    /** A leave saved from the calendar's menu stays on the device as a draft. */
    @Test
    public void leaveSavedFromTheCalendarIsKeptAsDraft() {
        shadowOf(calendar).clickMenuItem(R.id.itemNewLeave);
        Host.waitFor(() -> false, 300);
        Dialog editor = ShadowDialog.getLatestDialog();
        Spinner type = editor.findViewById(R.id.spinnerLeaveTypeEditLeave);
        for (int i = 0; i < type.getCount(); i++) {
            if ("Annual leave".equals(type.getItemAtPosition(i).toString())) type.setSelection(i);
        }
        Calendar ahead = Calendar.getInstance();
        ahead.add(Calendar.DAY_OF_MONTH, 45);
        while (ahead.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY) ahead.add(Calendar.DAY_OF_MONTH, 1);
        String day = DateUtil.formatUIDate(ahead);
        ((Button) editor.findViewById(R.id.pickStartDayEditLeave)).setText(day);
        ((Button) editor.findViewById(R.id.pickEndDayEditLeave)).setText(day);
        ((TextView) editor.findViewById(R.id.etDesc)).setText("Calendar leave");
        editor.findViewById(R.id.saveButton).performClick();
        assertEquals(calendar.getString(R.string.saved_successfully), ShadowToast.getTextOfLatestToast());
        List<EmployeeLeave> saved = new EmployeeLeave().loadByQuery("LeaveDescription = ?", new Object[]{"Calendar leave"});
        assertEquals(1, saved.size());
        assertEquals(Integer.valueOf(0), saved.get(0).Status);
    }

    /** A manager plans coaching of a subordinate on a day. */
    @Test
    public void managerAddsCoachingPlan() throws Exception {
        ShadowToast.reset();
        StartApp.login(Host.COMPANY_CODE, "man1", "pass123");
        // The first login of man1 syncs all tables; wait until it is done.
        assertTrue(Host.waitFor(() -> "Sync Successful".equals(ShadowToast.getTextOfLatestToast()), 180_000));
        CalendarActivity managerCalendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        Host.waitFor(() -> false, 500);
        Date day = freeDay(7);
        shadowOf(managerCalendar).clickMenuItem(R.id.itemNewCoachingPlan);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((Button) dialog.findViewById(R.id.coachPlanDate)).setText(DateUtil.formatUIDate(day));
        Spinner employees = dialog.findViewById(R.id.spinnerEmployees);
        for (int i = 0; i < employees.getCount(); i++)
            if (((UserObject) employees.getItemAtPosition(i)).id == 1)
                employees.setSelection(i);
        dialog.findViewById(R.id.submitButton).performClick();
        Host.waitFor(() -> false, 300);

        List<CoachPlan> plans = new CoachPlan().loadByQuery("FK_CoachingEmployeeID = ? AND FK_CoachedEmployeeID = ? AND date(PlanDate) = date(?)",
                new Object[]{SystemUserDAL.getEmployeeID(), 1, DateUtil.formatDBDate(day)});
        assertEquals("toast: " + ShadowToast.getTextOfLatestToast() + " employees: " + employees.getCount()
                + " selected: " + employees.getSelectedItem() + " date: " + ((Button) dialog.findViewById(R.id.coachPlanDate)).getText(),
                1, plans.size());
        // The plan takes the times of the shift chosen in the dialog.
        assertNotNull(plans.get(0).StartTime);
        assertNotNull(plans.get(0).EndTime);
    }
}
