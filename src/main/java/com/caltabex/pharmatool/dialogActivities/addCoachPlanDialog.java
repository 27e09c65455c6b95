/*
 * A modal dialog for creating a coaching plan: the user picks a date, a shift and one of their
 * sub-employees, and the code builds a CoachPlan that starts and ends on that date at the shift's
 * start and end times. On submit, the plan is checked against a fixed sequence of conflict queries
 * in the DAL layer. It is saved only if none of them finds anything, and the outcome goes back to
 * the AddDone host. The date lives only as text on the coachPlanDate button: the picker writes it
 * there and parseDate reads it back, so every time calculation depends on that text staying in UI
 * date format. A few static and private helpers work on EmployeeLeave records with the same
 * shift-to-time logic.
 */
package com.caltabex.pharmatool.dialogActivities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.caltabex.pharmatool.DAL.CallPlanDAL;
import com.caltabex.pharmatool.DAL.CoachPlanDal;
import com.caltabex.pharmatool.DAL.EmployeeDAL;
import com.caltabex.pharmatool.DAL.EmployeeLeaveDAL;
import com.caltabex.pharmatool.DAL.MessageTemplateDAL;
import com.caltabex.pharmatool.DAL.Objects.CoachPlan;
import com.caltabex.pharmatool.DAL.Objects.EmployeeCustomers;
import com.caltabex.pharmatool.DAL.Objects.EmployeeLeave;
import com.caltabex.pharmatool.DAL.Objects.Shift;
import com.caltabex.pharmatool.DAL.ShiftDAL;
import com.caltabex.pharmatool.DAL.SystemUserDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.calendar.CalendarDetailsActivity;
import com.caltabex.pharmatool.objects.Couple;
import com.caltabex.pharmatool.util.BooleanAndString;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.UserObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class addCoachPlanDialog extends Dialog {
    /**
     * Fractions of the screen size used by setDialogLayoutAndSize; on a 1920x1080 display the
     * window becomes 1152 wide and 756 high.
     */
    private static final double DIALOGWIDTHPERCENTAGE = 0.6;
    private static final double DIALOGHEIGHTPERCENTAGE = 0.7;
    private Spinner spinnerCoachPlanShift;
    private Spinner spinnerEmployees;
    Integer EmployeeID;
    /**
     * Used only when it is non-null and the context is a CalendarDetailsActivity; otherwise the
     * date button starts at today.
     */
    private Calendar initDate = null;
    /**
     * Must be an Activity, because setDialogLayoutAndSize casts it to read the display size.
     */
    private Context context;
    /**
     * Receives the outcome of each submit; the submit handler calls it without a null check.
     */
    AddDone hoster = null;

    /**
     * The whole UI is built here through initDialog, so the views, spinners and listeners are
     * ready before show() is called.
     */
    public addCoachPlanDialog(Context context, AddDone hoster, Calendar initDate) {
        super(context, R.style.Dialog);
        this.initDate = initDate;
        this.context = context;
        this.hoster = hoster;
        initDialog();
    }

    // Checks each kind of conflict in turn and stops at the first one found.
    private BooleanAndString checkDateAndShift(CoachPlan coachPlan) {
        // Collects one flag per conflict kind; vm.isCoachPlanValid and vm.getErrorMsg decide
        // validity and the message from those flags.
        EmployeeLeavesRes vm = new EmployeeLeavesRes();
        // First check: plans that clash with the coach's own schedule, keyed on the coaching
        // employee's ID.
        ArrayList<CoachPlan> res = new ArrayList<>(CoachPlanDal.getConflictingCoachPlans(coachPlan, coachPlan.FK_CoachingEmployeeID));
        vm.confForEmployeeCoachPlans = res.size() > 0;
        BooleanAndString result = new BooleanAndString();
        if (!vm.confForEmployeeCoachPlans) {
            ArrayList<EmployeeLeave> employeeLeaves = new ArrayList<>(EmployeeLeaveDAL.getConflictingEmployeeLeaves(coachPlan));
            vm.confLeaves = employeeLeaves.size() > 0;
            if (!vm.confLeaves) {
                ArrayList<EmployeeLeave> employeeActivities = new ArrayList<>(EmployeeLeaveDAL.getConflictingEmployeeActivities(coachPlan));
                vm.confActivities = employeeActivities.size() > 0;
                if (!vm.confActivities) {

                    // Call plans are matched only on the plan's time window and the coach's ID,
                    // which is passed as a string.
                    ArrayList plans = CallPlanDAL.getConflictingCallPlansWithCoachPlan(coachPlan.StartTime, coachPlan.EndTime, coachPlan.FK_CoachingEmployeeID.toString());
                    Log.i("werwerdsabvgfbfgbgad", plans == null ? "null" : plans.size() + "");
                    vm.confPlans = plans.size() > 0;
                    if (!vm.confPlans) {
                        ArrayList<EmployeeLeave> employeeSubEmployeeLeaves = new ArrayList<>(EmployeeLeaveDAL.getConflictingSubEmployeeLeaves(coachPlan));
                        vm.confForSubEmployeeLeaves = employeeSubEmployeeLeaves.size() > 0;
                        if (!vm.confForSubEmployeeLeaves) {
                            ArrayList<EmployeeLeave> employeeSubEmployeeActivities = new ArrayList<>(EmployeeLeaveDAL.getConflictingSubEmployeeActivities(coachPlan));
                            vm.confForSubEmployeeActivities = employeeSubEmployeeActivities.size() > 0;
                            if (!vm.confForSubEmployeeActivities) {

                                // Last check: the same coach-plan query, now keyed on the coached
                                // employee, so the sub-employee cannot be double-booked either.
                                ArrayList<CoachPlan> subEmployeeCoachPlans = new ArrayList<>(CoachPlanDal.getConflictingCoachPlans(coachPlan, coachPlan.FK_CoachedEmployeeID));
                                vm.confForSubEmployeeCoachPlans = subEmployeeCoachPlans.size() > 0;

                                result.res_boolean = vm.isCoachPlanValid();
                                if (!result.res_boolean) {
                                    // getErrorMsg returns a string resource ID, which is resolved
                                    // to text here for the host to show.
                                    result.res_string = context.getResources().getString(vm.getErrorMsg());
                                }
                                return result;

                            } else {
                                result.res_boolean = vm.isCoachPlanValid();
                                if (!result.res_boolean) {
                                    result.res_string = context.getResources().getString(vm.getErrorMsg());
                                }
                                return result;
                            }
                        } else {
                            result.res_boolean = vm.isCoachPlanValid();
                            if (!result.res_boolean) {
                                result.res_string = context.getResources().getString(vm.getErrorMsg());
                            }
                            return result;
                        }
                    } else {
                        result.res_boolean = vm.isCoachPlanValid();
                        if (!result.res_boolean) {
                            result.res_string = context.getResources().getString(vm.getErrorMsg());
                        }
                        return result;
                    }
                } else {
                    result.res_boolean = vm.isCoachPlanValid();
                    if (!result.res_boolean) {
                        result.res_string = context.getResources().getString(vm.getErrorMsg());
                    }
                    return result;
                }
            } else {
                result.res_boolean = vm.isCoachPlanValid();
                if (!result.res_boolean) {
                    result.res_string = context.getResources().getString(vm.getErrorMsg());
                }
                return result;
            }
        } else {
            result.res_boolean = vm.isCoachPlanValid();
            if (!result.res_boolean) {
                result.res_string = context.getResources().getString(vm.getErrorMsg());
            }
            return result;
        }
    }


    /**
     * Fills a leave's start and end from the two leave date buttons, with times taken from the
     * shifts. When both shift IDs are equal, one shift lookup supplies both the start time and the
     * end time. Only hour and minute are copied from the shift calendars, so the day always comes
     * from the buttons.
     */
    private void getShift(EmployeeLeave employeeLeave, Integer startShiftId, Integer endShiftId) throws ParseException {
        Calendar startCalendar;
        Calendar endCalendar;
        if (endShiftId.equals(startShiftId)) {
            Shift shift = ShiftDAL.getShiftByID(endShiftId);
            startCalendar = DateUtil.getCal2(DateUtil.parseDBDate(DateUtil.formatDBDate(new Date())), DateUtil.parseDBDate(DateUtil.formatDBDate(shift.StartTime)));
            endCalendar = DateUtil.getCal2(DateUtil.parseDBDate(DateUtil.formatDBDate(new Date())), DateUtil.parseDBDate(DateUtil.formatDBDate(shift.EndTime)));
        } else {
            Shift startShift = ShiftDAL.getShiftByID(startShiftId);
            Shift endShift = ShiftDAL.getShiftByID(endShiftId);
            startCalendar = DateUtil.getCal2(DateUtil.parseDBDate(DateUtil.formatDBDate(new Date())), DateUtil.parseDBDate(DateUtil.formatDBDate(startShift.StartTime)));
            endCalendar = DateUtil.getCal2(DateUtil.parseDBDate(DateUtil.formatDBDate(new Date())), DateUtil.parseDBDate(DateUtil.formatDBDate(endShift.EndTime)));
        }

        employeeLeave.StartDate = parseDate(R.id.pickStartDayEditLeave).getTime();
        // The deprecated Date setters change the time of day in place on the parsed date; other
        // fields of that date stay as parsed.
        employeeLeave.StartDate.setHours(startCalendar.get(Calendar.HOUR_OF_DAY));
        employeeLeave.StartDate.setMinutes(startCalendar.get(Calendar.MINUTE));
        employeeLeave.EndDate = parseDate(R.id.pickEndDayEditLeave).getTime();
        employeeLeave.EndDate.setHours(endCalendar.get(Calendar.HOUR_OF_DAY));
        employeeLeave.EndDate.setMinutes(endCalendar.get(Calendar.MINUTE));
    }

    /**
     * Builds a listener that writes the picked date back onto the given button as text.
     */
    private DatePickerDialog.OnDateSetListener onEditDayCreateDate(final Button button) {
        return new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, so picking March gives month 2, which is
                // passed as 3.
                button.setText(DateUtil.formatUIDate(year, month + 1, dayOfMonth));
            }
        };
    }

    /**
     * Because && binds tighter than ||, this is true when the start is after the end, or when both
     * fall on the same day and the start shift is after the end shift.
     */
    private boolean datesInvalid(EmployeeLeave employeeLeave) {
        return employeeLeave.StartDate.after(employeeLeave.EndDate) ||
                DateUtil.sameDay(employeeLeave.StartDate, employeeLeave.EndDate) && employeeLeave.getStartShift().after(employeeLeave.getEndShift());
    }

    /**
     * Cancel closes the dialog without saving. Submit closes it only after a successful save; on
     * rejection it stays open so the user can change their choices.
     */
    void initActionButtons() {
        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCoachPlanDialog.this.dismiss();
            }
        });
        findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    BooleanAndString result = saveCoachPlan();
                    if (result.res_boolean) {
                        // The host is told before dismiss, so it can refresh while the dialog is
                        // still attached.
                        hoster.onCoachingPlanAdded();
                        addCoachPlanDialog.this.dismiss();
                    } else {
                        hoster.onCoachingPlanRejected(result.res_string);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the current spinner selections and the date button, then builds a plan. The coach is
     * always the logged-in user's employee ID. Start and end both fall on the chosen date, with
     * their times taken from the selected shift.
     */
    private BooleanAndString saveCoachPlan() throws ParseException {
        Integer shiftID = ((Couple) spinnerCoachPlanShift.getSelectedItem()).getIntID();
        // While the placeholder entry is selected this is -1, which validateAddingCoachPlan
        // rejects.
        Integer employeeID = ((UserObject) spinnerEmployees.getSelectedItem()).id;
        Integer coachID = SystemUserDAL.getEmployeeID();

        Date date = getPlanDate();
        Shift employeeShift = ShiftDAL.getShiftByID(shiftID);
        Date startDate = getStartTime(employeeShift);
        Date endDate = getEndTime(employeeShift);

        CoachPlan coachPlan = new CoachPlan(date, shiftID, employeeID, coachID, startDate, endDate);
        BooleanAndString result = validateAddingCoachPlan(coachPlan);
        if (result.res_boolean) {
            // save() runs only after validation passes; if it returns false, the failure is
            // reported with a fixed English message.
            if (coachPlan.save()) {
                result.res_string = context.getString(R.string.saved_successfully);
            } else {
                result.res_boolean = false;
                result.res_string = "try again";
            }
        }
        return result;
    }

    private BooleanAndString validateAddingCoachPlan(CoachPlan coachPlan) {
        BooleanAndString result = new BooleanAndString();
        // Catches the "Select Employee" placeholder (ID -1) before any database conflict query
        // runs.
        if (coachPlan.FK_CoachedEmployeeID == null || coachPlan.FK_CoachedEmployeeID < 0) {
            result.res_string = context.getResources().getString(R.string.selectEmployee);
            result.res_boolean = false;
        } else {
            result = checkDateAndShift(coachPlan);
        }

        return result;
    }

    /**
     * Re-parses the button text on every call, so each caller gets its own Date instance.
     */
    private Date getPlanDate() throws ParseException {
        return parseDate(R.id.coachPlanDate).getTime();
    }

    /**
     * Today's date is combined with the shift's start time, and only hour and minute are copied
     * onto the chosen date. For a 08:30 shift start and a chosen date of 12 May, the plan starts
     * at 08:30 on 12 May.
     */
    private Date getStartTime(Shift shift) throws ParseException {
        Calendar shiftCalendarStart = DateUtil.getCal2(DateUtil.parseDBDate(DateUtil.formatDBDate(new Date())), DateUtil.parseDBDate(DateUtil.formatDBDate(shift.StartTime)));
        Date newStartDate = parseDate(R.id.coachPlanDate).getTime();
        newStartDate.setHours(shiftCalendarStart.get(Calendar.HOUR_OF_DAY));
        newStartDate.setMinutes(shiftCalendarStart.get(Calendar.MINUTE));
        return newStartDate;
    }

    /**
     * Same derivation as getStartTime, using the shift's end time.
     */
    private Date getEndTime(Shift shift) throws ParseException {
        Calendar shiftCalendarEnd = DateUtil.getCal2(DateUtil.parseDBDate(DateUtil.formatDBDate(new Date())), DateUtil.parseDBDate(DateUtil.formatDBDate(shift.EndTime)));
        Date newEndDate = parseDate(R.id.coachPlanDate).getTime();
        newEndDate.setHours(shiftCalendarEnd.get(Calendar.HOUR_OF_DAY));
        newEndDate.setMinutes(shiftCalendarEnd.get(Calendar.MINUTE));
        return newEndDate;
    }

    private void initButtons() {
        initDateButtons();
        initActionButtons();
    }

    private void initDateButtons() {
        // The listener writes to the same button that opens the picker, so the shown text and the
        // picker stay in sync.
        final Button button = findViewById(R.id.coachPlanDate);

        final DatePickerDialog.OnDateSetListener onEditDateSetListener = onEditDayCreateDate(findViewById(R.id.coachPlanDate));
        // The initial text must be set before any click, because the click handler parses that
        // text to open the picker.
        setButtonDates(button);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // view.getId() is the coachPlanDate button, so the picker opens at the date
                    // currently shown.
                    showDatePickerDialog(parseDate(view.getId()), context.getResources().getString(R.string.StartDay1), onEditDateSetListener);
                } catch (Resources.NotFoundException | ParseException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    void initDialog() {
        // setContentView must come first: every later step finds its views inside this layout.
        setContentView(R.layout.add_coach_plan);
        setDialogLayoutAndSize(context.getResources().getString(R.string.addCoachPlan));
        initDialogSpinners();
        initButtons();
        // With both cancel routes turned off, the dialog closes only through the Cancel button or
        // a successful submit.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }


    /**
     * Lists distinct sub-employees sorted by UserObject's ordering, with a placeholder always
     * first and preselected. A HashMap keyed on employee ID removes duplicates; if one ID appears
     * twice, the later name wins. For example, rows (5,"A"), (5,"A"), (3,"B") give two options.
     */
    private void initDialogEmployeesSpinner(Spinner spinner, Integer intID) {

        ArrayList<EmployeeCustomers> employeeCustomers = EmployeeDAL.getSubDistinctEmployee();
        ArrayList<UserObject> spinnerOptions = new ArrayList<>();
        int selectedItemIndex = 0;
        HashMap<Integer, String> hashmap = new HashMap<>();
        for (EmployeeCustomers u : employeeCustomers) {
            hashmap.put(u.FK_EmployeeID, u.EmployeeName);
        }
        for (Map.Entry<Integer, String> u : hashmap.entrySet()) {
            spinnerOptions.add(new UserObject(u.getKey(), u.getValue()));
        }
        Collections.sort(spinnerOptions);
        // Inserted after sorting so the placeholder stays at index 0 whatever the names are.
        spinnerOptions.add(0, new UserObject(-1, "Select Employee"));
        ArrayAdapter<UserObject> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, spinnerOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spinner.setAdapter(adapter);
        spinner.setSelection(selectedItemIndex, true);
    }

    /**
     * Preselects the shift whose ID equals intID, or else the first shift. For shift IDs [2, 7, 9]
     * and intID 7, index 1 is selected. With null, as initDialogSpinners passes, index 0 is
     * selected.
     */
    private void initDialogShiftSpinner(Spinner spinner, ArrayList<Shift> shifts, Integer intID) {
        ArrayList<Couple> couples = new ArrayList<>();
        int selectedItemIndex = 0;
        for (Shift shift : shifts) {
            couples.add(new Couple(shift.ShiftID, shift.ShiftName));
            if (intID != null && shift.ShiftID.equals(intID)) {
                selectedItemIndex = couples.size() - 1;
            }
        }

        ArrayAdapter<Couple> adapter = new ArrayAdapter<Couple>(context, android.R.layout.simple_spinner_item, couples);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(selectedItemIndex);

    }

    private void initDialogSpinners() {
        // The shift spinner keeps the order this query returns; no sort is applied.
        ArrayList<Shift> shifts = ShiftDAL.getAllShiftNames();
        spinnerCoachPlanShift = (Spinner) findViewById(R.id.spinnerCoachPlanShift);
        spinnerEmployees = (Spinner) findViewById(R.id.spinnerEmployees);

        initDialogShiftSpinner(spinnerCoachPlanShift, shifts, null);
        initDialogEmployeesSpinner(spinnerEmployees, null);
    }

    /**
     * Throws ParseException if the button's text is not in the UI date format that DateUtil
     * expects.
     */
    private Calendar parseDate(int id) throws ParseException {
        Button button = (Button) findViewById(id);
        String date = button.getText().toString();
        return DateUtil.parseUIDateToCalendar(date);
    }

    /**
     * Marks the leave as cancelled now by the current system user, then persists it. Status 4 is
     * the value this code writes for that state.
     */
    public static void saveCancelledNFA(int submitting_user_id, EmployeeLeave employeeLeave) throws ParseException {

        employeeLeave.Status = 4;
        employeeLeave.DateCancelled = new Date();
        employeeLeave.FK_CanceledByID = SystemUserDAL.getSystemUserID();
        employeeLeave.save();
        employeeLeave.save();

    }

    /**
     * Only when submitting_user_id is 1, fills the template placeholders with "date shiftName" for
     * the leave's start and end and sends the "SubmitNFA" template to the manager. Both shifts are
     * loaded by primary key from the leave's shift IDs.
     */
    private static void sendNFAMessage(EmployeeLeave employeeLeave, int submitting_user_id) {
        if (submitting_user_id == 1) {
            HashMap<String, String> map = new HashMap<>();

            Shift startShift = (Shift) new Shift().loadByPrimaryKey2(employeeLeave.FKStartShiftID);
            Shift endShift = (Shift) new Shift().loadByPrimaryKey2(employeeLeave.FKEndShiftID);
            map.put("[NFADateFROM]", String.format("%s %s", DateUtil.formatUIDate(employeeLeave.StartDate), startShift.ShiftName));
            map.put("[NFADateTO]", String.format("%s %s", DateUtil.formatUIDate(employeeLeave.EndDate), endShift.ShiftName));
            MessageTemplateDAL.sendMessageToManager("SubmitNFA", map);
        }
    }

    /**
     * The initial date comes from the calendar screen only when opened from it with a date; in
     * every other case it is today.
     */
    private void setButtonDates(Button button) {
        if (initDate != null && context instanceof CalendarDetailsActivity) {

            button.setText(DateUtil.formatUIDate(initDate));
        } else {
            button.setText(DateUtil.formatUIDate(Calendar.getInstance()));
        }
    }

    /**
     * The title argument is only logged; the window title always comes from the addCoachPlan
     * resource. The size is a fixed share of the display, and it is skipped if the dialog has no
     * window.
     */
    void setDialogLayoutAndSize(String title) {
        Log.i("title", title);
        setTitle(R.string.addCoachPlan);
        Display display = ((Activity) context)
                .getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        if (getWindow() != null) {
            getWindow().setLayout((int) (width * DIALOGWIDTHPERCENTAGE), (int) (height * DIALOGHEIGHTPERCENTAGE));
        }
    }

    /**
     * Alternative sizing: wraps the content and centres it. Copying the current attributes first
     * keeps the window's other settings.
     */
    void setDialogLayoutAndSizeEnhanced(String title) {
        setTitle(title);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.copyFrom(getWindow().getAttributes());

        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }

    /**
     * Opens a picker at the given calendar date. The button colours are set only after show(),
     * because DatePickerDialog creates its buttons then and getButton returns null before that;
     * the null checks cover a button that does not exist.
     */
    private void showDatePickerDialog(Calendar calendar, String title, DatePickerDialog.OnDateSetListener onDateSetListener) {
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog d = new DatePickerDialog(context, onDateSetListener, year, month, day);
        d.updateDate(year, month, day);
        d.show();
        final Button negativeButton = d.getButton(DatePickerDialog.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        final Button positiveButton = d.getButton(DatePickerDialog.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        final Button neutralButton = d.getButton(DatePickerDialog.BUTTON_NEUTRAL);
        if (neutralButton != null) {
            neutralButton.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        d.setTitle(title);
    }

    /**
     * Contract for the host. onCoachingPlanAdded fires after a successful save, just before the
     * dialog closes. onCoachingPlanRejected receives the validation or save message while the
     * dialog stays open.
     */
    public interface AddDone {
        public void onCoachingPlanAdded();

        public void onCoachingPlanRejected(String res_msg);
    }
}
