/*
 * The plan of one day. The upper list shows the day in half-hour steps inside the working shifts:
 * free slots, call plans (green), leaves (orange), activities (light blue), coaching plans and the
 * time out of shift (grey). Beside it NewCalendar/CustomerListFragment lists the target customers
 * of the day's period; their "+" button puts the customer into the next free slot as a Draft call
 * plan. Tapping a free slot opens AddCallPlanActivity for that shift, plans can be deleted while
 * the month is Draft or Rejected, and the menu adds leaves, activities and coaching plans on this
 * day. Any change makes the screen return RESULT_OK so the calendar reloads.
 */
package com.caltabex.pharmatool.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.caltabex.pharmatool.Controllers.AttachmentsController.AttchmentsControllerGridviewAdapter;
import com.caltabex.pharmatool.DAL.CallPlanDAL;
import com.caltabex.pharmatool.DAL.CoachPlanDal;
import com.caltabex.pharmatool.DAL.EmployeeDAL;
import com.caltabex.pharmatool.DAL.Objects.AvailableSlot;
import com.caltabex.pharmatool.DAL.Objects.CallPlan;
import com.caltabex.pharmatool.DAL.Objects.Classification;
import com.caltabex.pharmatool.DAL.Objects.ClinicGroup;
import com.caltabex.pharmatool.DAL.Objects.EmployeeCustomers;
import com.caltabex.pharmatool.DAL.Objects.GeographicalArea;
import com.caltabex.pharmatool.DAL.Objects.Period;
import com.caltabex.pharmatool.DAL.Objects.Shift;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.Speciality;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CoachPlan;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_EmployeeCustomerPeriod;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_NFASlot;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_TargetEmployeeCustomerPeriod;
import com.caltabex.pharmatool.DAL.PeriodDAL;
import com.caltabex.pharmatool.DAL.ShiftDAL;
import com.caltabex.pharmatool.DAL.SystemUserDAL;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.NewCalendar.CustomerListFragment;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.SyncFramework.SyncTask;
import com.caltabex.pharmatool.SyncFramework.SyncingActivity;
import com.caltabex.pharmatool.account.fragments.NonFieldFragment;
import com.caltabex.pharmatool.activities.AddCallPlanActivity;
import com.caltabex.pharmatool.business.CallBusiness;
import com.caltabex.pharmatool.business.PharmaConstants;
import com.caltabex.pharmatool.dialogActivities.AddEditNFADialog;
import com.caltabex.pharmatool.dialogActivities.addCoachPlanDialog;
import com.caltabex.pharmatool.interfaces.onActivityResult_AttachmentsController;
import com.caltabex.pharmatool.objects.ImageItem;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.Globals;
import com.caltabex.pharmatool.util.ImageUtil;
import com.caltabex.pharmatool.util.StringUtil;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CalendarDetailsActivity extends FragmentActivity implements SyncingActivity,
        AddEditNFADialog.AddDone, addCoachPlanDialog.AddDone, IAddEventCalendar, filtersInterface {

    /**
     * Kinds of day items, the last constructor argument of Event.
     */
    public static final int KIND_LEAVE = 0;
    public static final int KIND_ACTIVITY = 1;
    public static final int KIND_CALL_PLAN = 2;
    public static final int KIND_COACH_PLAN = 3;
    public static final int KIND_OUT_OF_SHIFT = 5;
    public static final int KIND_FREE_SLOT = 6;

    private static final int ADD_CALL_PLAN_REQUEST = 501;
    private static final int PICK_FROM_FILE = 2;

    /**
     * One item of the day: a slot, plan, leave or activity starting at hour:minute and lasting
     * durationMin minutes. colorRes is a colour resource, colorInt a colour value used when the
     * resource is 0, id the plan or leave key, role 0 for doctors or the organization type.
     */
    public static class Event {
        public String name;
        public String address;
        public int hour;
        public int minute;
        public int durationMin;
        public int colorRes;
        public String id;
        public Date time;
        public int role;
        public int colorInt;
        public Integer status;
        public int kind;

        public Event(String name, String address, int hour, int minute, int durationMin, int colorRes,
                     String id, Date time, int role, int colorInt, Integer status, int kind) {
            this.name = name;
            this.address = address;
            this.hour = hour;
            this.minute = minute;
            this.durationMin = durationMin;
            this.colorRes = colorRes;
            this.id = id;
            this.time = time;
            this.role = role;
            this.colorInt = colorInt;
            this.status = status;
            this.kind = kind;
        }

        public int getStartMinutes() {
            return hour * 60 + minute;
        }
    }

    /**
     * Slot cache of ShiftDAL.getNextAvailableHour; cleared whenever a day is loaded so a search
     * never continues from another day.
     */
    public static AvailableSlot availableSlot;

    private Date selectedDate;
    private Integer selectedEmployeeID;
    private Period period;
    private CallBusiness.CallPlanStatus status;
    private final ArrayList<Event> dayEvents = new ArrayList<>();
    private ListView lvDay;
    private DayAdapter dayAdapter;
    private CustomerListFragment customerListFragment;
    private onActivityResult_AttachmentsController attachmentsResultHandler;
    private AddEditNFADialog nfaDialog;

    // Filters of the customer list, set through filtersInterface.
    private SmartList<EmployeeCustomers> employeeList;
    private int empFilterPosition = 0;
    private Classification classificationFilter;
    private int typeFilter = 0;
    private GeographicalArea areaFilter;
    private Speciality specialityFilter;
    private ClinicGroup clinicFilter;
    private String custNameFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.adjustLanguage(this);
        setContentView(R.layout.activity_calendar_details);

        selectedDate = DateUtil.removeTime(new Date(getIntent().getLongExtra("selected_date", System.currentTimeMillis())));
        selectedEmployeeID = SystemUserDAL.getEmployeeID();
        if (StringUtil.IsNullOrEmpty(Globals.currentEmployeeId) && selectedEmployeeID != null)
            Globals.currentEmployeeId = selectedEmployeeID.toString();
        period = PeriodDAL.getPeriodFromDate(selectedDate);
        status = CallPlanDAL.getMonthStatus(selectedDate.getTime());
        employeeList = EmployeeDAL.getDistinctEmployee();
        availableSlot = null;

        ((TextView) findViewById(R.id.tvDayTitle)).setText(DateUtil.formatUIDateFullWithNoTime(selectedDate));
        lvDay = (ListView) findViewById(R.id.lvDaySlots);
        dayAdapter = new DayAdapter();
        lvDay.setAdapter(dayAdapter);
        lvDay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onDayItemClicked(dayAdapter.getItem(position));
            }
        });

        CustomerListFragment.selectedDate = selectedDate;
        CustomerListFragment.previousSelectedDate = new DateTime(selectedDate);
        CustomerListFragment.selectedPeriod = period;
        CustomerListFragment.previousSelectedPeriod = period;
        if (savedInstanceState == null) {
            customerListFragment = new CustomerListFragment(loadCustomers());
            Bundle args = new Bundle();
            args.putInt("period", period != null ? period.PeriodID : 0);
            args.putSerializable("status", status);
            customerListFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.customer_list_Fragment, customerListFragment, CustomerListFragment.class.getName())
                    .commit();
        } else {
            customerListFragment = (CustomerListFragment) getSupportFragmentManager()
                    .findFragmentByTag(CustomerListFragment.class.getName());
        }
        addEventsAsync();
    }

    /**
     * Plans may be added or deleted only while the month is Draft or Rejected.
     */
    public boolean isEditable() {
        return status == CallBusiness.CallPlanStatus.Draft || status == CallBusiness.CallPlanStatus.Rejected;
    }

    /**
     * Rebuilds the day items from the database; kept under this name because the leave dialog
     * calls it after saving.
     */
    public void addEventsAsync() {
        availableSlot = null;
        dayEvents.clear();
        dayEvents.addAll(getEvents(selectedDate));
        Collections.sort(dayEvents, (lhs, rhs) -> Integer.compare(lhs.getStartMinutes(), rhs.getStartMinutes()));
        dayAdapter.notifyDataSetChanged();
    }

    /**
     * Free slots first, then the items that take slots away from them; out-of-shift time last.
     */
    public ArrayList<Event> getEvents(Date date) {
        ArrayList<Event> events = getFreeSlots(date);
        events.addAll(getCallPlanEvents(date, events));
        events.addAll(getLeaveEvents(date, events));
        events.addAll(getCoachPlanEvents(date, events));
        events.addAll(ShiftDAL.getOutOfShiftSlots(date));
        return events;
    }

    /**
     * One transparent half-hour slot for every :00 and :30 of the day that lies inside a shift.
     */
    private ArrayList<Event> getFreeSlots(Date date) {
        ArrayList<Event> slots = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        for (int hour = 0; hour < 24; hour++) {
            for (int minute = 0; minute < 60; minute += 30) {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                if (ShiftDAL.selectCustomShift(calendar.getTime()) != null) {
                    slots.add(new Event("", "", hour, minute, ShiftDAL.slotDuration, android.R.color.transparent,
                            null, calendar.getTime(), -1, 0, null, KIND_FREE_SLOT));
                }
            }
        }
        return slots;
    }

    private ArrayList<Event> getCallPlanEvents(Date date, ArrayList<Event> slots) {
        ArrayList<Event> events = new ArrayList<>();
        if (selectedEmployeeID == null)
            return events;
        for (CallPlan plan : CallPlanDAL.getCallPlans(DateUtil.formatDBDate(date), selectedEmployeeID.toString())) {
            Date start = plan.StartTime != null ? plan.StartTime : plan.CallDate;
            Date end = plan.EndTime != null ? plan.EndTime : DateUtil.incrementMinutes(start, ShiftDAL.slotDuration);
            Calendar calendar = DateUtil.getCal2(date, start);
            int duration = minutesBetween(start, end);
            removeSlots(slots, calendar.getTime(), duration);
            events.add(new Event(plan.getCustName(), plan.getCustAddress(), calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), duration, android.R.color.holo_green_dark, plan.CallPlanID,
                    calendar.getTime(), plan.FKOrganizationID != null ? -1 : 0, 0, plan.Status, KIND_CALL_PLAN));
        }
        return events;
    }

    private ArrayList<Event> getLeaveEvents(Date date, ArrayList<Event> slots) {
        ArrayList<Event> events = new ArrayList<>();
        List<VW_NFASlot> leaves = new VW_NFASlot().loadByQuery(
                "Status not in (3,4) AND date(DayInBetween) = date(?) AND FK_EmployeeID = ?",
                new Object[]{DateUtil.formatDBDate(date), Globals.currentEmployeeId});
        for (VW_NFASlot leave : leaves) {
            if (leave.StartTime == null || leave.EndTime == null)
                continue;
            Calendar calendar = DateUtil.getCal2(date, leave.StartTime);
            int duration = minutesBetween(leave.StartTime, leave.EndTime);
            removeSlots(slots, calendar.getTime(), duration);
            boolean isLeave = leave.IsNonWorkingTime != null && leave.IsNonWorkingTime;
            events.add(new Event(leave.LeaveTypeName, "", calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), duration, isLeave ? R.color.Orange : R.color.LightBlue,
                    leave.EmployeeLeaveID, calendar.getTime(), -1, 0, leave.Status, isLeave ? KIND_LEAVE : KIND_ACTIVITY));
        }
        return events;
    }

    private ArrayList<Event> getCoachPlanEvents(Date date, ArrayList<Event> slots) {
        ArrayList<Event> events = new ArrayList<>();
        List<VW_CoachPlan> plans = new VW_CoachPlan().loadByQuery(
                "FK_CoachingEmployeeID = ? AND date(PlanDate) = date(?)",
                new Object[]{Globals.currentEmployeeId, DateUtil.formatDBDate(date)});
        for (VW_CoachPlan plan : plans) {
            if (plan.StartTime == null || plan.EndTime == null)
                continue;
            Calendar calendar = DateUtil.getCal2(date, plan.StartTime);
            int duration = minutesBetween(plan.StartTime, plan.EndTime);
            removeSlots(slots, calendar.getTime(), duration);
            events.add(new Event(plan.EmployeeName, "", calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), duration, R.color.Green, plan.CoachPlanID,
                    calendar.getTime(), -1, 0, plan.Status, KIND_COACH_PLAN));
        }
        return events;
    }

    /**
     * Minutes from start to end, counting only the time of day (the stored dates may differ).
     */
    private int minutesBetween(Date start, Date end) {
        Calendar s = DateUtil.getCal2(selectedDate, start);
        Calendar e = DateUtil.getCal2(selectedDate, end);
        int minutes = (int) ((e.getTimeInMillis() - s.getTimeInMillis()) / 60000);
        return minutes > 0 ? minutes : ShiftDAL.slotDuration;
    }

    /**
     * Drops every free slot that starts inside [start, start + duration).
     */
    private void removeSlots(ArrayList<Event> slots, Date start, int durationMin) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        int from = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        int to = from + durationMin;
        for (int i = slots.size() - 1; i >= 0; i--) {
            Event slot = slots.get(i);
            if (slot.kind == KIND_FREE_SLOT && slot.getStartMinutes() >= from && slot.getStartMinutes() < to)
                slots.remove(i);
        }
    }

    private void onDayItemClicked(Event event) {
        // A free slot opens the older add-plan screen for the slot's shift on this day.
        if (event.kind == KIND_FREE_SLOT) {
            if (!isEditable()) {
                Toast.makeText(this, R.string.plan_not_editable, Toast.LENGTH_SHORT).show();
                return;
            }
            Shift shift = ShiftDAL.selectCustomShift(event.time);
            if (shift == null)
                return;
            Intent intent = new Intent(this, AddCallPlanActivity.class);
            intent.putExtra("CurrentDate", selectedDate);
            intent.putExtra("Shift", shift);
            startActivityForResult(intent, ADD_CALL_PLAN_REQUEST);
        }
    }

    private void deleteCallPlan(Event event) {
        if (!isEditable()) {
            Toast.makeText(this, R.string.plan_not_editable, Toast.LENGTH_SHORT).show();
            return;
        }
        CallPlan plan = CallPlanDAL.getCallPlanByID(event.id);
        if (plan != null) {
            plan.Delete();
            markChanged();
            addEventsAsync();
            refreshCustomers(CallBusiness.RefreshCutomerList.AfterDeletePlan);
        }
    }

    /**
     * Puts the customer into the first free slot of the day as a Draft plan of the selected
     * employee; false when the month is locked or no slot is left.
     */
    @Override
    public boolean addEvent(VW_EmployeeCustomerPeriod entity) {
        if (!isEditable()) {
            Toast.makeText(this, R.string.plan_not_editable, Toast.LENGTH_SHORT).show();
            return false;
        }
        AvailableSlot slot = ShiftDAL.getNextAvailableHour2(selectedDate, String.valueOf(selectedEmployeeID));
        if (slot == null)
            return false;

        CallPlan callPlan = new CallPlan();
        callPlan.CallPlanID = UUID.randomUUID().toString();
        callPlan.FKDoctorID = entity.FK_DoctorID;
        callPlan.FKDoctorClinic = entity.FK_DoctorClinicID;
        callPlan.FKOrganizationID = entity.FK_DoctorClinicID == null ? entity.FK_OrganizationID : null;
        callPlan.CallDate = slot.startDate;
        callPlan.StartTime = slot.startDate;
        callPlan.EndTime = slot.endDate;
        callPlan.FKShiftID = slot.shift != null ? slot.shift.ShiftID : null;
        callPlan.DateAdded = new Date();
        callPlan.FKAddedByID = StringUtil.IsNullOrEmpty(Globals.currentEmployeeId) ? selectedEmployeeID
                : Integer.valueOf(Globals.currentEmployeeId);
        callPlan.FKPlanAssignedToID = selectedEmployeeID;
        callPlan.Status = CallBusiness.CallPlanStatus.Draft.code;
        callPlan.IsSpotCall = PharmaConstants.MangerCallTypes.Normal.code;
        callPlan.ROWSTATE = 1;
        if (!callPlan.save())
            return false;

        CallPlanDAL.setCallPlanStatus(DateUtil.toCal(selectedDate), CallBusiness.CallPlanStatus.Draft);
        status = CallBusiness.CallPlanStatus.Draft;
        markChanged();
        addEventsAsync();
        return true;
    }

    private void markChanged() {
        setResult(RESULT_OK);
    }

    //region customer list
    /**
     * Target customers of the day's period that match the filters, still below their frequency
     * and not planned on this day yet.
     */
    private ArrayList<VW_TargetEmployeeCustomerPeriod> loadCustomers() {
        StringBuilder where = new StringBuilder("FK_PeriodID = ? AND PlanCount between 0 and Frequency-1");
        ArrayList<Object> args = new ArrayList<>();
        args.add(period != null ? period.PeriodID : 0);
        if (!StringUtil.IsNullOrEmpty(custNameFilter)) {
            where.append(" AND (CustomerName like ? OR Address like ?)");
            args.add("%" + custNameFilter + "%");
            args.add("%" + custNameFilter + "%");
        }
        if (empFilterPosition != 0 && employeeList != null && employeeList.size() > 1) {
            where.append(" AND FK_EmployeeID = ?");
            args.add(employeeList.get(empFilterPosition).FK_EmployeeID);
        }
        if (classificationFilter != null) {
            where.append(" AND ClassificationName = ?");
            args.add(classificationFilter.ClassificationName);
        }
        if (areaFilter != null) {
            where.append(" AND GeographicalAreaName = ?");
            args.add(areaFilter.GeographicalAreaName);
        }
        if (specialityFilter != null) {
            where.append(" AND SpecialityName = ?");
            args.add(specialityFilter.SpecialityName);
        }
        if (clinicFilter != null) {
            where.append(" AND ClinicGroupName = ?");
            args.add(clinicFilter.ClinicGroupName);
        }
        if (typeFilter == 1) {
            where.append(" AND FK_DoctorClinicID IS NOT NULL");
        } else if (typeFilter > 1) {
            where.append(" AND FK_DoctorClinicID IS NULL AND TypeID = ?");
            args.add(typeFilter - 1);
        }
        where.append(" AND (case when FK_OrganizationId is null then FK_DoctorClinicID else FK_OrganizationId end) NOT IN"
                + " (select case when c.FK_OrganizationId is null then c.FK_DoctorClinic else c.FK_OrganizationId end"
                + " from CallPlan c where coalesce(c.ROW_STATE, 0) <> 3 and date(c.CallDate) = date(?))");
        args.add(DateUtil.formatDBDate(selectedDate));
        ArrayList<VW_TargetEmployeeCustomerPeriod> customers = new VW_TargetEmployeeCustomerPeriod()
                .loadByQuery(where.toString(), args.toArray(), "CustomerName");
        return customers != null ? customers : new ArrayList<VW_TargetEmployeeCustomerPeriod>();
    }

    private void refreshCustomers(CallBusiness.RefreshCutomerList refreshType) {
        if (customerListFragment == null)
            return;
        customerListFragment.refreshList(period != null ? period.PeriodID : 0, status, refreshType,
                DateUtil.toCal(selectedDate), loadCustomers());
    }

    @Override
    public void empFilterSelection(int position) {
        empFilterPosition = position;
        refreshCustomers(CallBusiness.RefreshCutomerList.AfterFilterSelection);
    }

    @Override
    public void classificationFilterSelection(Classification classification) {
        classificationFilter = classification;
        refreshCustomers(CallBusiness.RefreshCutomerList.AfterFilterSelection);
    }

    @Override
    public void typeFilterSelection(int position) {
        typeFilter = position;
        refreshCustomers(CallBusiness.RefreshCutomerList.AfterFilterSelection);
    }

    @Override
    public void areaFilterSelection(GeographicalArea area) {
        areaFilter = area;
        refreshCustomers(CallBusiness.RefreshCutomerList.AfterFilterSelection);
    }

    @Override
    public void specialityFilterSelection(Speciality speciality) {
        specialityFilter = speciality;
        refreshCustomers(CallBusiness.RefreshCutomerList.AfterFilterSelection);
    }

    @Override
    public void clinicSelection(ClinicGroup clinicGroup) {
        clinicFilter = clinicGroup;
        refreshCustomers(CallBusiness.RefreshCutomerList.AfterFilterSelection);
    }

    @Override
    public void custNameFilter(String custName) {
        custNameFilter = custName;
        refreshCustomers(CallBusiness.RefreshCutomerList.AfterFilterSelection);
    }
    //endregion

    //region menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calendar_details, menu);
        ArrayList subordinates = EmployeeDAL.getSubDistinctEmployee();
        menu.findItem(R.id.itemNewCoachingPlan).setVisible(subordinates != null && subordinates.size() > 0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.itemNewLeave || id == R.id.itemNewActivity) {
            NonFieldFragment.getInstance(this);
            nfaDialog = new AddEditNFADialog(null, DateUtil.toCal(selectedDate), id == R.id.itemNewLeave, this);
            attachmentsResultHandler = nfaDialog;
            nfaDialog.show();
            return true;
        } else if (id == R.id.itemNewCoachingPlan) {
            NonFieldFragment.getInstance(this);
            new addCoachPlanDialog(this, this, DateUtil.toCal(selectedDate)).show();
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == ADD_CALL_PLAN_REQUEST) {
            status = CallPlanDAL.getMonthStatus(selectedDate.getTime());
            markChanged();
            addEventsAsync();
            refreshCustomers(CallBusiness.RefreshCutomerList.ForceRefresh);
        } else if (AttchmentsControllerGridviewAdapter.checkReqCode(requestCode) && attachmentsResultHandler != null) {
            attachmentsResultHandler.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == PICK_FROM_FILE && data != null && data.getData() != null && nfaDialog != null) {
            String path = ImageUtil.getRealPathFromURI(this, data.getData());
            if (path == null)
                path = data.getData().getPath();
            String scaledPath = ImageUtil.compressImage(path);
            if (!StringUtil.IsNullOrEmpty(scaledPath))
                nfaDialog.displayPhoto(new ImageItem(scaledPath, path));
            else
                Toast.makeText(this, R.string.error_in_attaching_image, Toast.LENGTH_SHORT).show();
        }
    }

    //region callbacks
    /**
     * A leave or activity was saved: the day and the free slots change.
     */
    @Override
    public void refresh() {
        markChanged();
        addEventsAsync();
    }

    /**
     * Picks an image from the gallery for the open leave/activity dialog.
     */
    @Override
    public void AddPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), PICK_FROM_FILE);
    }

    @Override
    public void onCoachingPlanAdded() {
        Toast.makeText(this, R.string.saved_successfully, Toast.LENGTH_SHORT).show();
        markChanged();
        addEventsAsync();
    }

    @Override
    public void onCoachingPlanRejected(String rejectionMsg) {
        Toast.makeText(this, rejectionMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void handleSyncResult() {
    }

    @Override
    public void handleSyncFailure(SyncTask.TaskType taskType) {
        Toast.makeText(this, R.string.syncingBackErrorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void handleSyncSuccess(SyncTask.TaskType taskType) {
    }
    //endregion

    /**
     * Rows of the day list: time, colour bar, name and address; call plans get a delete button.
     */
    private class DayAdapter extends ArrayAdapter<Event> {
        DayAdapter() {
            super(CalendarDetailsActivity.this, 0, dayEvents);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.calendar_details_event_item, parent, false);
            final Event event = getItem(position);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(event.time);
            ((TextView) row.findViewById(R.id.txtStart)).setText(DateUtil.formatUITime(calendar));
            calendar.add(Calendar.MINUTE, event.durationMin);
            ((TextView) row.findViewById(R.id.txtEnd)).setText(DateUtil.formatUITime(calendar));

            String name = event.name;
            if (event.kind == KIND_FREE_SLOT)
                name = getString(R.string.free_slot);
            else if (event.kind == KIND_OUT_OF_SHIFT)
                name = getString(R.string.out_of_shift);
            ((TextView) row.findViewById(R.id.textViewName)).setText(name);
            ((TextView) row.findViewById(R.id.textViewAddress)).setText(event.address == null ? "" : event.address);

            int color = event.colorRes != 0 ? ContextCompat.getColor(getContext(), event.colorRes) : event.colorInt;
            row.findViewById(R.id.eventColor).setBackgroundColor(color);

            ImageButton delete = (ImageButton) row.findViewById(R.id.ibDeleteClient);
            if (event.kind == KIND_CALL_PLAN && isEditable()) {
                delete.setVisibility(View.VISIBLE);
                delete.setOnClickListener(v -> deleteCallPlan(event));
            } else {
                delete.setVisibility(View.GONE);
                delete.setOnClickListener(null);
            }
            return row;
        }
    }
}
