/*
 * Shows the header and time details of the call being recorded or viewed, and runs a live duration
 * timer for a draft call. onActivityCreated binds the views and fills the header and labels from
 * the first call returned by getCalls(). It then either shows the fixed duration of a finished
 * call or starts a timer whose start instant survives recreation through the saved-instance
 * bundle. When a custom draft call is being added with old-call logging enabled, tapping the visit
 * date opens a date picker; its listener redates every call, reassigns each call's plan and
 * redraws the labels. onDestroyView stops the Handler that the timer starts.
 */
package com.caltabex.pharmatool.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.caltabex.pharmatool.DAL.ApplicationFeatureDAL;
import com.caltabex.pharmatool.DAL.CallPlanDAL;
import com.caltabex.pharmatool.DAL.DoctorClinicDAL;
import com.caltabex.pharmatool.DAL.DoctorDAL;
import com.caltabex.pharmatool.DAL.EmployeeDAL;
import com.caltabex.pharmatool.DAL.Objects.ApplicationFeature;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.CallPlan;
import com.caltabex.pharmatool.DAL.Objects.Employee;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.OrganizationDAL;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.CallBusiness;
import com.caltabex.pharmatool.call.fragments.CallActivityFragment;
import com.caltabex.pharmatool.util.ControlUtil;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.DistanceUtil;
import com.caltabex.pharmatool.util.Globals;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeCallFragment  extends CallActivityFragment {
    /**
     * Pairs a drawable resource with the text label shown in the location row;
     * getLocationStatusIcon builds it.
     */
    public class LocationStatusObject
    {
        int drawableResID;
        String locationStatus;
    }

    /**
     * Shared by the date picker opener and its listener. The click handler seeds it from the
     * current CallDate, and onDateSet overwrites only year, month and day, so the time of day
     * already in it carries over to the new CallDate.
     */
    private final Calendar mCalendar = Calendar.getInstance();
    private int mYear, mMonth, mDay;
    private final DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // DatePicker gives a zero-based month, which matches Calendar.MONTH, so it is
                    // passed to set unchanged.
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    mCalendar.set(mYear, mMonth, mDay);
                    // Every call in the list is redated, not only the first one that the labels
                    // show.
                    for (Call call : getCalls()) {
                        call.CallDate = mCalendar.getTime();
                        // As the start does for today: the picked day's plan that is not rejected.
                        call.FK_CallPlanID = null;
                        // Plans for the picked day are checked in order, and each non-rejected one
                        // overwrites the previous ID, so the last non-rejected plan wins. With
                        // plans [A non-rejected, B rejected] the call keeps A; with no usable plan
                        // it stays null. A missing clinic or organization is passed as 0.
                        for (CallPlan plan : CallPlanDAL.getCallPlansNormal(DateUtil.formatDBDate(call.CallDate),
                                call.FKDoctorClinic == null ? 0 : call.FKDoctorClinic,
                                call.FKOrganizationID == null ? 0 : call.FKOrganizationID, Globals.currentEmployeeId)) {
                            if (plan.Status != CallBusiness.CallPlanStatus.Rejected.code)
                                call.FK_CallPlanID = plan.CallPlanID;
                        }
                        // IsPlanned follows the plan link, so a day with no usable plan turns a
                        // planned call into an unplanned one.
                        call.IsPlanned = call.FK_CallPlanID != null;
                    }
                    // Only the first call drives the labels, matching onActivityCreated.
                    setTimeLabels(getCalls().get(0));
                }
            };

    private TextView header;
    private TextView plannedDate;
    private ImageView plannedIcon;
    private ImageView statusIcon;
    private TextView visitDate;
    private TextView dateTime;
    private TextView visitStatus;
    private TableRow visitStatusRow;
    private TableRow spotRow;
    private TableRow coachRow;
    private TableRow locationRow;

    /**
     * Wall-clock start of the draft timer in milliseconds. It is saved under "startTime" so a
     * recreated fragment keeps counting from the same moment.
     */
    private long startTime;
    /**
     * Created by startTimer(long) and cleared in onDestroyView; it stays null until a timer has
     * been started.
     */
    private Handler timerHandler;

    /**
     * Maps the numeric status code to the enum name shown in the status row. A code that matches
     * none of the four checked statuses falls back to the Rejected name.
     */
    public String getStatus(Call call) {
        if (call.Status == CallBusiness.CallStatus.Rejected.code) {
            return CallBusiness.CallStatus.Rejected.name();
        }

        if (call.Status == CallBusiness.CallStatus.Approved.code) {
            return CallBusiness.CallStatus.Approved.name();
        }

        if (call.Status == CallBusiness.CallStatus.Pending.code) {
            return CallBusiness.CallStatus.Pending.name();
        }

        if (call.Status == CallBusiness.CallStatus.Cancelled.code) {
            return CallBusiness.CallStatus.Cancelled.name();
        }

        return CallBusiness.CallStatus.Rejected.name();
    }

    /**
     * Caches the view references that setHeader and setTimeLabels use. It does nothing before the
     * view exists, so it must run after onCreateView and before those methods.
     */
    private void initFields() {
        if (getView() == null) return;

        header = getView().findViewById(R.id.textViewBC);
        plannedDate = getView().findViewById(R.id.textViewPlannedDate);
        plannedIcon = getView().findViewById(R.id.panedIconId);
        statusIcon = getView().findViewById(R.id.statusIconId);
        visitDate = getView().findViewById(R.id.textViewVisitDate);
        dateTime = getView().findViewById(R.id.textViewStartTime);
        visitStatus = getView().findViewById(R.id.visitStatus);
        visitStatusRow = getView().findViewById(R.id.visitStatusRow);
        spotRow = getView().findViewById(R.id.spotRow);
        coachRow = (TableRow) getView().findViewById(R.id.coachRow);
        locationRow = getView().findViewById(R.id.locationStatusRow);
    }

    /**
     * Fills the employee spinner with the call's customer owners, using an empty list when the
     * lookup returns null. Each selection writes the chosen employee's ID straight into the call's
     * FKSpotEmployeeID.
     */
    private Spinner initSpinner(final Call call){
        Spinner spinner = (Spinner) ControlUtil.findControl(this, R.id.spinnerEmployee);
        SmartList<Employee> employeeList = EmployeeDAL.getCustomerOwners(call);
        if(employeeList == null) {
            employeeList = new SmartList<>();
        }

        ArrayAdapter<Employee> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, employeeList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Employee employee = (Employee) adapterView.getItemAtPosition(i);
                call.FKSpotEmployeeID = employee.EmployeeID;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return spinner;
    }

    /**
     * Runs after onCreateView, so getView() is available to initFields and the timer.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Call call = (Call) getCalls().get(0);
        initFields();
        setHeader(call);

        setTimeLabels(call);
        // The visit date becomes tappable only for a draft call being added as a custom call while
        // the AllowLogOldCalls feature is active.
        if (MyApplication.isAddCustomCall && call.IsDraft() && ApplicationFeatureDAL.isActive(ApplicationFeature.FeatureType.AllowLogOldCalls)) {
            visitDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Seeding from the current CallDate opens the dialog on the day already chosen
                    // rather than on today.
                    mCalendar.setTime(getCalls().get(0).CallDate);
                    DatePickerDialog dialog = new DatePickerDialog(getActivity(), mDateSetListener,
                            mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
                    dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                    // The window in days is converted to milliseconds. With a period of 7, the
                    // earliest selectable moment is 7 × 86,400,000 = 604,800,000 ms before now,
                    // and the latest is now, so no future day can be picked.
                    dialog.getDatePicker().setMinDate(System.currentTimeMillis() - MyApplication.setting.LogPastCallsWindow_Period * 86_400_000L);
                    dialog.show();
                }
            });
        }

        // A finished call shows its fixed duration, while a draft shows a live timer.
        if (!call.IsDraft()) {
            setDuration(call);
            setTimeLabels(call);
        } else {
            // On first creation the timer takes a new start instant. On recreation it reuses the
            // instant saved in onSaveInstanceState, so elapsed time is not reset.
            if (savedInstanceState == null) {
                startTimer();
            } else {
                startTime = savedInstanceState.getLong("startTime");
                startTimer(startTime);
                initSpinner(call);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.uppercallfragment, container, false);
        // Sets the process-wide default locale, which the String.format calls in this class read
        // through Locale.getDefault().
        Locale.setDefault(Locale.US);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the timer start so onActivityCreated can resume it. For a non-draft call the
        // field is never assigned, so 0 is stored.
        outState.putLong("startTime", startTime);
    }

    @Override
    public void onDestroyView() {
        if (timerHandler != null) {
            // A null token removes every pending callback, which stops the self-rescheduling timer
            // runnable before its TextView goes away.
            timerHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    private void setDuration(Call call){
        if (getView() == null) return;

        TextView textView = (TextView) getView().findViewById(R.id.textViewDuration);
        // Elapsed milliseconds between StartTime and EndTime. For example, 3,725,000 ms is 3725 s,
        // giving seconds 3725 % 60 = 5, minutes 62 % 60 = 2 and hours 1, shown as 1:02:05.
        long duration = call.EndTime.getTime() - call.StartTime.getTime();

        // The int cast binds before %, so the modulo runs on the whole-second count.
        int seconds = (int) (duration / 1000) % 60 ;
        int minutes = (int) ((duration / (1000*60)) % 60);
        // Hours are not wrapped at 24, so a 25-hour duration shows as 25:00:00.
        int hours   = (int) (duration / (1000*60*60));

        String durationString = String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        textView.setText(durationString);
    }

    /**
     * Builds "VisitTo <doctor> At <place>" for a doctor call, or "VisitTo <organization>" when the
     * call has an organization ID. A call without a doctor ID gets an empty doctor name.
     */
    private void setHeader(Call call) {
        boolean isOrganizationCall = call.FKOrganizationID != null;
        String doctorName = "";
        if(call.FKDoctorID != null) {
            doctorName = DoctorDAL.getDoctorByID(call.FKDoctorID.toString()).DoctorName;
        }

        if (!isOrganizationCall) {
            // The clinic's group name is preferred; when it is null, the clinic's address is used
            // instead.
            String clinicGroupName = DoctorClinicDAL.getClinicGroupName(DoctorClinicDAL.getDoctorClinicByID(call.FKDoctorClinic).FK_ClinicGroupID);
            if(clinicGroupName == null) {
                clinicGroupName = DoctorClinicDAL.getDoctorClinicByID(call.FKDoctorClinic.toString()).Address;
            }

            // A null or empty place drops the At part, leaving only VisitTo and the doctor name.
            boolean isDoctorClinicAddressBlank = clinicGroupName == null || (clinicGroupName != null && clinicGroupName.equals(""));
            if (isDoctorClinicAddressBlank) {
                header.setText(MessageFormat.format("{0} {1}",
                        getResources().getString(R.string.VisitTo),
                        doctorName));
            } else {
                header.setText(MessageFormat.format("{0} {1} {2} {3}",
                        getResources().getString(R.string.VisitTo),
                        doctorName,
                        getResources().getString(R.string.At),
                        clinicGroupName));
            }
        } else {
            // Any failure while looking up the organization is recorded to Crashlytics and leaves
            // the header text as it was.
            try {
                String organizationName = OrganizationDAL.getOrganizationByOrganizationID(call.FKOrganizationID.toString()).OrganizationName;
                header.setText(MessageFormat.format("{0} {1}",
                        getResources().getString(R.string.VisitTo),
                        organizationName));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Refreshes the location, time, date, planned, status, spot and coach rows from one call. It
     * runs at creation, after a date pick, and again for finished calls. The whole body sits in
     * one try, so an exception partway through is recorded and the later rows are left as they
     * were.
     */
    private void setTimeLabels(Call call) {
        try {
            if (call.LocationStatus == null) {
                TableRow row = locationRow;
                row.setVisibility(View.GONE);
            } else {
                TextView statusTextView = ((TextView) getView().findViewById(R.id.locationStatusText));
                statusTextView.setText(getLocationStatusIcon(call.LocationStatus).locationStatus);

                ImageView statusIconImageView = ((ImageView) getView().findViewById(R.id.locationStatusIconId));
                statusIconImageView.setImageResource(getLocationStatusIcon(call.LocationStatus).drawableResID);
            }

            // Once a call has ended or been cancelled, the time label shows CallDate, otherwise
            // StartTime. The date label shows CallDate, the day a call added later was logged for.
            if (call.EndTime != null || call.FKCancelCallReasonID != null) {
                dateTime.setText(DateUtil.formatUITime(call.CallDate));
            } else {
                dateTime.setText(DateUtil.formatUITime(call.StartTime));
            }
            visitDate.setText(DateUtil.formatUIDate(call.CallDate));

            // A call counts as planned when it links to either a call plan or a coach plan. Both
            // cases show the same Planned text and green icon.
            if (call.FK_CallPlanID == null && call.FK_CoachPlanID == null) {
                plannedDate.setText(R.string.not_planned);
                plannedIcon.setImageResource(R.drawable.unplanned);
            } else {
                if(call.FK_CallPlanID != null) {
                    plannedDate.setText(R.string.Planned);
                } else {
                    plannedDate.setText(R.string.Planned);
                }
                plannedIcon.setImageResource(R.drawable.green);
                plannedIcon.setVisibility(View.VISIBLE);
            }

            // Drafts and calls without a status hide the status row. Otherwise the row is made
            // visible explicitly, so a row hidden by an earlier refresh comes back.
            if (call.Status == null || call.IsDraft()) {
                TableRow row = visitStatusRow;
                row.setVisibility(View.GONE);
            } else {
                visitStatusRow.setVisibility(View.VISIBLE);
                visitStatus.setText(getStatus(call));
                statusIcon.setImageResource(CallBusiness.getIconCall(call.Status));
            }

            // The spot and coach rows both read FKSpotEmployeeID, and IsSpotCall decides which of
            // them names the employee. Each row is shown first, then hidden again when its
            // condition fails.
            spotRow.setVisibility(View.VISIBLE);
            if (call.FKSpotEmployeeID != null && call.IsSpotCall == CallBusiness.MangerCallTypes.SpotCall.code) {
                Employee employee = (Employee) new Employee().loadByPrimaryKey2(call.FKSpotEmployeeID);
                ((TextView) getView().findViewById(R.id.spotEmployee)).setText(employee.EmployeeName);
            } else {
                spotRow.setVisibility(View.GONE);
            }

            coachRow.setVisibility(View.VISIBLE);
            if (call.FKSpotEmployeeID != null && call.IsSpotCall == CallBusiness.MangerCallTypes.CoachingCall.code) {
                Employee employee = (Employee) new Employee().loadByPrimaryKey2(call.FKSpotEmployeeID);
                ((TextView) getView().findViewById(R.id.coachEmp)).setText(employee.EmployeeName);
            } else {
                coachRow.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Chooses the icon and label for a location result code by comparing it with the ordinals of
     * DistanceUtil.LocationCalcResult. Error and RepError share the not-detected icon and the "GPS
     * is Off" text; the other three cases take their label from the enum.
     */
    private LocationStatusObject getLocationStatusIcon(Integer lls)
    {
        LocationStatusObject obj=new LocationStatusObject();

        if(lls == DistanceUtil.LocationCalcResult.Error.ordinal())
        {
            obj.drawableResID=R.drawable.location_not_detected;
            obj.locationStatus="GPS is Off";
        }
        else if(lls==DistanceUtil.LocationCalcResult.RepError.ordinal())
        {
            obj.drawableResID=R.drawable.location_not_detected;
            obj.locationStatus="GPS is Off";
        }
        else if(lls==DistanceUtil.LocationCalcResult.RefLocationMissing.ordinal())
        {
            obj.drawableResID=R.drawable.customer_has_no_location;
            obj.locationStatus=DistanceUtil.LocationCalcResult.RefLocationMissing.getLabel();
        }
        else if(lls==DistanceUtil.LocationCalcResult.PropertyWithinRange.ordinal())
        {
            obj.drawableResID=R.drawable.green;
            obj.locationStatus=DistanceUtil.LocationCalcResult.PropertyWithinRange.getLabel();
        }
        else if(lls==DistanceUtil.LocationCalcResult.OutOfRange.ordinal())
        {
            obj.drawableResID=R.drawable.red;
            obj.locationStatus=DistanceUtil.LocationCalcResult.OutOfRange.getLabel();
        }
        return obj;
    }

    /**
     * Starts a fresh timer from now and stores the instant in the field, so onSaveInstanceState
     * can persist it.
     */
    private void startTimer() {
        startTime = System.currentTimeMillis();
        startTimer(startTime);
    }

    /**
     * The parameter shadows the field, so the runnable counts from the value passed in; both
     * callers pass the value they have just stored in the field. Nothing happens when the view
     * does not exist yet.
     */
    private void startTimer(final long startTime) {
        if (getView() == null) return;


        final TextView tvTimer = (TextView) getView().findViewById(R.id.textViewDuration);
        timerHandler = new Handler();

        Runnable timerRunnable = new Runnable() {
            @Override
            public void run() {
                long nowTime = System.currentTimeMillis();
                // Elapsed time from the captured start. For example, 61,500 ms is 61 s, giving
                // seconds 1, minutes 1 and hours 0, shown as 0:01:01.
                long duration = nowTime - startTime;
                // Convert milliseconds into hours,minutes and seconds
                int seconds = (int) (duration / 1000) % 60;
                int minutes = (int) ((duration / (1000 * 60)) % 60);
                int hours = (int) (duration / (1000 * 60 * 60));

                String timerValue = String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
                tvTimer.setText(timerValue);

                // The runnable reschedules itself every 500 ms for as long as the handler lives.
                // Polling at half-second intervals keeps the seconds digit from skipping a value.
                // onDestroyView removes the callback.
                timerHandler.postDelayed(this, 500);
            }
        };

        // Zero delay shows the first value on the next pass of the looper instead of waiting half
        // a second.
        timerHandler.postDelayed(timerRunnable, 0);
    }

}
