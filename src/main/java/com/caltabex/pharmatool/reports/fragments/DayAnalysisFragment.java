/*
 * Shows how the days of one reporting period are spent by one or more employees. Two pie charts
 * split the period into weekends, holidays, leave days, activity days, planned or actual visit
 * days and missing days, and two lower panels list pending, draft and approved counts of plans,
 * leaves and visits. Every figure comes from SQL on the local database, built from a period ID and
 * the EmployeeIds string, and each raw query here is followed by closing the DBAdapter instance.
 * Changing the period or employee spinner goes through refreshByQuery, which rebuilds the charts
 * on a background thread and then fills the panels on the UI thread. initData must run before the
 * chart factories and initLowerPanelsData, because they read the fields it sets.
 */
package com.caltabex.pharmatool.reports.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.caltabex.pharmatool.DAL.CallDAL;
import com.caltabex.pharmatool.DAL.EmployeeDAL;
import com.caltabex.pharmatool.DAL.Objects.EmployeeCustomers;
import com.caltabex.pharmatool.DAL.Objects.EmployeeLeave;
import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.DAL.Objects.Period;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_Achievement;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_PlannedVsUnplanned;
import com.caltabex.pharmatool.DAL.Objects.WeekEnd;
import com.caltabex.pharmatool.DAL.PeriodDAL;
import com.caltabex.pharmatool.DAL.ShiftDAL;
import com.caltabex.pharmatool.DAL.SystemUserDAL;
import com.caltabex.pharmatool.DAL.WeekEndDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.util.BarChart.chartFilter;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.MultiCheckSpinner.CustomMultiCheckSpinnerAdapter;
import com.caltabex.pharmatool.util.MultiCheckSpinner.SpinnerHolder;
import com.caltabex.pharmatool.util.PieChart.PieChartFragment;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements chartFilter because the employee spinner's adapter is built with this fragment as its
 * callback target, which is how applyFilter and optionItemSelected get reached.
 */
public class DayAnalysisFragment extends Fragment implements chartFilter {


    /**
     * True selects the current period; false selects the one whose ID is the current period's ID
     * minus 1. Only the period spinner changes it.
     */
    private boolean currentPeriod = true;
    /**
     * Remembered so that when the options menu is rebuilt, the period spinner shows the last
     * choice again instead of falling back to position 0.
     */
    private int spinnerPosition = 0;
    /**
     * Selected employee IDs. It starts as the signed-in employee only and is replaced by
     * applyFilter. refreshByQuery checks whether it is empty before running any query.
     */
    List<Integer> empolyeesIds;
    ArrayList<EmployeeCustomers> empolyees;
    int penddingVisit = 0;
    int approvedVisit = 0;
    /**
     * Leave figures are shift totals divided by shifts per day, so they are floats and can be
     * fractional, for example 2.333 days.
     */
    float pendingActivityLeavesCount = 0;
    float pendingLeavesCount = 0;
    float approvedActivityLeavesCount = 0;
    float approvedLeavesCount = 0;
    float penddingVisitPlans = 0;
    float draftVisitPlans = 0;
    float approvedVisitPlansCount = 0;
    /**
     * The plan-day, call-day, leave and activity totals below are summed over all selected
     * employees; the pie slices divide them by noOfEmployees. Weekends and holidays are calendar
     * counts and are not divided.
     */
    int noOfDaysInPeriod;
    float noOfDaysWithPlans;
    float noOfDaysWithCalls;
    float weekendCount;
    float holidaysCount;
    float leaeDaysCount;
    float activityDays;
    float missingDaysForPlanning;
    float missingDaysForCalls;
    Period period;
    Integer EmployeeID;
    /**
     * Parenthesised comma list such as "( 42 )" or "(5,8)", pasted after "in" in every employee
     * filter. It must be rebuilt whenever empolyeesIds changes, or the queries keep using the old
     * selection.
     */
    String EmployeeIds;
    Spinner employeeSpinner = null;
    CustomMultiCheckSpinnerAdapter adapter = null;
    /**
     * Divisor that turns summed per-employee totals into averages. onCreate sets it to 1 and
     * applyFilter sets it to the size of the new selection.
     */
    int noOfEmployees = 0;
    /**
     * Child fragment manager, assigned in onActivityCreated. replaceFragment depends on it, so
     * chart swaps only work after that callback.
     */
    FragmentManager fm;
    /**
     * Kept between refreshes so that a second refresh started while the dialog is still showing
     * does not open another one.
     */
    private ProgressDialog progressDialog;


    public DayAnalysisFragment() {
        // Required empty public constructor
    }

    /**
     * Loads every chart figure for the selected period. The order matters: the two missing-day
     * methods read noOfDaysInPeriod, weekendCount, holidaysCount, leaeDaysCount, activityDays and
     * the plan or call day count, so moving them earlier would compute from the previous period's
     * values.
     */
    private void initData() {
        // The period field set here is also what the lower panel plan and leave queries use, so
        // initLowerPanelsData must follow this call.
        period = PeriodDAL.getPeriodByID(currentPeriod ? PeriodDAL.getCurrentPeriod().PeriodID : PeriodDAL.getCurrentPeriod().PeriodID - 1);
        EmployeeID = SystemUserDAL.getEmployeeID();
        weekendCount = getWeekendsCount(currentPeriod);
        holidaysCount = getHolidaysCount(currentPeriod);
        leaeDaysCount = getLeaveDayCount(currentPeriod);
        activityDays = getActivityDaysCount(currentPeriod);
        // Rounds up whatever day count PeriodDAL returns, so a count of 29.96 becomes 30 whole
        // days.
        noOfDaysInPeriod = (int) Math.ceil(PeriodDAL.getNoOfPeriodDays(period));
        noOfDaysWithPlans = getNoOfDaysWithPlans(currentPeriod);
        missingDaysForPlanning = getNoOfMissingDaysForPlans();
        noOfDaysWithCalls = getNoOfDaysWithCalls(currentPeriod);
        missingDaysForCalls = getNoOfMissingDaysForCalls();
    }

    /**
     * Runs its queries and writes TextViews, so it must run on the UI thread. In
     * replaceFragmentAsync it runs in onPostExecute, after the background initData has set the
     * period it reads.
     */
    private void initLowerPanelsData() {

        penddingVisit = getCountOfPendingVisits();
        approvedVisit = getCountOfApprovedVisits();
        pendingLeavesCount = getCountOfpendingLeavesCount();
        approvedLeavesCount = getCountOfapprovedLeavesCount();
        pendingActivityLeavesCount = getCountOfpendingActivityLeavesCount();
        approvedActivityLeavesCount = getCountOfApprovedActivityLeavesCount();
        penddingVisitPlans = getCountOfpenddingVisitPlans();
        draftVisitPlans = getCountOfdraftVisitPlans();
        approvedVisitPlansCount = getCountOfapprovedVisitPlans();

        initLowerPannelForPlanning(currentPeriod);
        initLowerPannelForWorking(currentPeriod);

    }

    /**
     * Counts CallPlan rows with Status 1 whose CallDate falls inside the period's FromDate to
     * ToDate range, for the selected employees, skipping ROW_STATE 3. The inner select has no
     * GROUP BY, so each plan row counts once, not each day. Pending coaching plans are then added.
     */
    private float getCountOfpenddingVisitPlans() {
        //CallPlan
        String query = "select count(*) from " +
                "(select  Date(CallDate)" +

                " from CallPlan where " +
                " CallDate between " +
                "(select FromDate from Period where PeriodID = " + period.PeriodID + "  )" +
                "  and " +
                "(select ToDate from Period where PeriodID = " + period.PeriodID + "  )" +
                "  and Status =1 " +
                " and FK_PlanAssignedToID in " + EmployeeIds +
                " and ROW_STATE !=3 )";

        int shiftsNo = ShiftDAL.getAllShifts().size();
        Log.i("querysadsdaddfd", query);
        // longForQuery returns the first column of the first row, which here is the single count.
        long num = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), query, null);
        DBAdapter.getInstance().close();
        // For example, 4 pending call plans plus 2 pending coaching plans return 6.
        return num + getCountOfpenddingCoachPlans();
    }

    /**
     * Same status, date and row-state filter as the call plan count, applied to CoachPlan and
     * matched on FK_CoachingEmployeeID.
     */
    private float getCountOfpenddingCoachPlans() {
        //CoachingPlan
        String query = "select count(*) from (select  Date(PlanDate)" +

                " from CoachPlan where " +
                " PlanDate between " +
                "(select FromDate from Period where PeriodID = " + period.PeriodID + "  )" +
                "  and " +
                "(select ToDate from Period where PeriodID = " + period.PeriodID + "  )" +
                "  and Status =1 " +
                " and FK_CoachingEmployeeID in " + EmployeeIds +
                " and ROW_STATE !=3 )";

        int shiftsNo = ShiftDAL.getAllShifts().size();
        long num = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), query, null);
        DBAdapter.getInstance().close();
        return num;
    }


    /**
     * Identical to the pending count except for Status 0, and it adds the draft coaching plans.
     */
    private float getCountOfdraftVisitPlans() {
        //CallPlan
        String query = "select count(*) from " +
                "(select  Date(CallDate)" +

                " from CallPlan where " +
                " CallDate between " +
                "(select FromDate from Period where PeriodID = " + period.PeriodID + "  )" +
                "  and " +
                "(select ToDate from Period where PeriodID = " + period.PeriodID + "  )" +
                "  and Status =0" +
                " and FK_PlanAssignedToID in " + EmployeeIds +
                " and ROW_STATE !=3 )";

        int shiftsNo = ShiftDAL.getAllShifts().size();
        long num = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), query, null);
        DBAdapter.getInstance().close();
        return num + getCountOfdraftCoachPlans();
    }

    private float getCountOfdraftCoachPlans() {
        //Coaching Plan
        String query = "select count(*) from (select  Date(PlanDate)" +

                " from CoachPlan where " +
                " PlanDate between " +
                "(select FromDate from Period where PeriodID = " + period.PeriodID + "  )" +
                "  and " +
                "(select ToDate from Period where PeriodID = " + period.PeriodID + "  )" +
                "  and Status =0" +
                " and FK_CoachingEmployeeID in " + EmployeeIds +
                " and ROW_STATE !=3 )";

        int shiftsNo = ShiftDAL.getAllShifts().size();
        long num = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), query, null);
        DBAdapter.getInstance().close();
        return num;
    }



    /**
     * Status 2 call plans plus Status 2 coaching plans. Like the pending and draft counts, it is a
     * number of plans, not of days.
     */
    private float getCountOfapprovedVisitPlans() {
        String query = "select count(*) from " +
                "(select  Date(CallDate)" +
                " from CallPlan where " +
                " CallDate between " +
                "(select FromDate from Period where PeriodID = " + period.PeriodID + "  )" +
                "  and " +
                "(select ToDate from Period where PeriodID = " + period.PeriodID + "  )" +
                "  and Status =2 " +
                " and FK_PlanAssignedToID in " + EmployeeIds +
                " and ROW_STATE !=3 )";

        int shiftsNo = ShiftDAL.getAllShifts().size();
        long num = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), query, null);
        DBAdapter.getInstance().close();
        return (float) num + getCountOfapprovedCoachPlans();
    }

    private float getCountOfapprovedCoachPlans() {
        // Approved coaching plans
        String query = "select count(*) from (select  Date(PlanDate)" +

                " from CoachPlan where " +
                " PlanDate between " +
                "(select FromDate from Period where PeriodID = " + period.PeriodID + "  )" +
                "  and " +
                "(select ToDate from Period where PeriodID = " + period.PeriodID + "  )" +
                "  and Status =2 " +
                " and FK_CoachingEmployeeID in " + EmployeeIds +
                " and ROW_STATE !=3 )";

        int shiftsNo = ShiftDAL.getAllShifts().size();
        long num = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), query, null);
        DBAdapter.getInstance().close();
        return num;
    }

    /**
     * Takes Status 1 leaves of working-time types, counts their shifts, and divides by shifts per
     * day to get days. For example, 7 shifts with 3 shifts per day gives 2.333, which roundValue
     * shows as "2.3". With no rows in Shift, the float division gives NaN or Infinity instead of
     * throwing.
     */
    private float getCountOfpendingActivityLeavesCount() {
        int noOfShiftsPerDay = (int) ShiftDAL.getAllShifts().size();
        Calendar startDateCalendar = Calendar.getInstance();
        startDateCalendar.setTime(period.FromDate);
        ArrayList<EmployeeLeave> employeeLeaves = getPendingEmployeeActivityLeaves(period);
        int noOfLeavesShifts = getNoOfLeavesShifts(employeeLeaves, period, noOfShiftsPerDay);
        float averageLeave = Float.valueOf(noOfLeavesShifts) / noOfShiftsPerDay;
        return averageLeave;
    }

    /**
     * Same shift-to-day conversion as the pending activity count, over Status 2 working-time
     * leaves.
     */
    private float getCountOfApprovedActivityLeavesCount() {
        int noOfShiftsPerDay = (int) ShiftDAL.getAllShifts().size();
        Calendar startDateCalendar = Calendar.getInstance();
        startDateCalendar.setTime(period.FromDate);
        ArrayList<EmployeeLeave> employeeLeaves = getApprovedEmployeeActivityLeaves(period);
        int noOfLeavesShifts = getNoOfLeavesShifts(employeeLeaves, period, noOfShiftsPerDay);
        float averageLeave = Float.valueOf(noOfLeavesShifts) / noOfShiftsPerDay;
        return averageLeave;
    }

    /**
     * Same conversion over Status 1 leaves whose type has IsNonWorkingTime = 1.
     */
    private float getCountOfpendingLeavesCount() {
        int noOfShiftsPerDay = (int) ShiftDAL.getAllShifts().size();
        Calendar startDateCalendar = Calendar.getInstance();
        startDateCalendar.setTime(period.FromDate);
        ArrayList<EmployeeLeave> employeeLeaves = getPendingEmployeeLeaves(period);
        int noOfLeavesShifts = getNoOfLeavesShifts(employeeLeaves, period, noOfShiftsPerDay);
        float averageLeave = Float.valueOf(noOfLeavesShifts) / noOfShiftsPerDay;
        return averageLeave;
    }

    /**
     * Same conversion over Status 2 leaves whose type has IsNonWorkingTime = 1.
     */
    private float getCountOfapprovedLeavesCount() {
        int noOfShiftsPerDay = (int) ShiftDAL.getAllShifts().size();
        Calendar startDateCalendar = Calendar.getInstance();
        startDateCalendar.setTime(period.FromDate);

        ArrayList<EmployeeLeave> employeeLeaves = getApprovedEmployeeLeaves(period);
        int noOfLeavesShifts = getNoOfLeavesShifts(employeeLeaves, period, noOfShiftsPerDay);
        float averageLeave = Float.valueOf(noOfLeavesShifts) / noOfShiftsPerDay;
        return averageLeave;
    }

    /**
     * Unlike the plan counts, this matches calls by FK_PeriodID, not by date range. Calls that
     * share a groupcallid count once. For example, three Status 0 rows with groupcallid 9 and one
     * with a null groupcallid and callid 12 give 2.
     */
    private int getCountOfPendingVisits() {
        String query = "select count(distinct coalesce(groupcallid,callid) ) from Call where FK_PeriodID = " +
                (currentPeriod ? PeriodDAL.getCurrentPeriod().PeriodID : PeriodDAL.getCurrentPeriod().PeriodID - 1)
                + " and FK_EmployeeID in " + EmployeeIds
                + " and Status in(0) ";
        long num = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), query, null);
        DBAdapter.getInstance().close();
        return (int) num;
    }

    /**
     * Same grouping rule as the pending visit count, for Status 1 calls.
     */
    private int getCountOfApprovedVisits() {
        String query = "select count(distinct coalesce(groupcallid,callid) ) from Call where FK_PeriodID = " +
                (currentPeriod ? PeriodDAL.getCurrentPeriod().PeriodID : PeriodDAL.getCurrentPeriod().PeriodID - 1)
                + " and FK_EmployeeID in " + EmployeeIds
                + " and Status in(1) ";
        long num = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), query, null);
        DBAdapter.getInstance().close();
        return (int) num;
    }

    /**
     * First display: loads all figures synchronously on the UI thread, then installs both charts
     * for the current period. It returns early when there is no view, because the panel fillers
     * and the chart containers need one.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() == null)
            return;
        initData();
        initLowerPanelsData();
        fm = getChildFragmentManager();
        // The chart factories read the fields that initData just set, so these transactions must
        // come after it.
        fm.beginTransaction().replace(R.id.singleFragmentContainerForChart1, createDayAnalysisFragmentforPlanningDays(true), "currentPeriodChart1").commit();
        fm.beginTransaction().replace(R.id.singleFragmentContainerForChart2, createDayAnalysisFragmentforWorkingDays(true), "currentPeriodChart2").commit();

    }

    /**
     * Entry point after a period or employee filter change. An empty selection hides the content
     * and shows the noEmployee view without running any query.
     */
    private void refreshByQuery() {
        if (empolyeesIds.size() == 0) {
            getView().findViewById(R.id.fullConatiner).setVisibility(View.GONE);
            getView().findViewById(R.id.noEmployee).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.fullConatiner).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.noEmployee).setVisibility(View.GONE);
            // The charts reload on a background thread, and the lower panels are filled once that
            // work has finished, so both use the same period.
            replaceFragmentAsync();

        }

    }

    /**
     * onPreExecute shows the wait dialog unless one is already showing. doInBackground recomputes
     * the figures and builds both pie fragments off the UI thread. onPostExecute swaps the charts,
     * fills the panels and dismisses the dialog. THREAD_POOL_EXECUTOR lets this task run alongside
     * other AsyncTasks instead of queueing behind them on the default serial executor.
     */
    public void replaceFragmentAsync() {
        new AsyncTask<Void, Void, Fragment[]>() {
            @Override
            protected void onPreExecute() {
                if (progressDialog == null) {
                    // ProgressDialog.show is static, so calling it through the field works even
                    // while the field is null; the returned dialog replaces the field.
                    progressDialog = progressDialog.show(getActivity(), null, getString(R.string.please_wait));
                } else if (!progressDialog.isShowing()) {
                    progressDialog = progressDialog.show(getActivity(), null, getString(R.string.please_wait));
                }


            }

            @Override
            protected Fragment[] doInBackground(Void... params) {
                initData();
                return new Fragment[]{
                        createDayAnalysisFragmentforPlanningDays(currentPeriod),
                        createDayAnalysisFragmentforWorkingDays(currentPeriod)};
            }

            @Override
            protected void onPostExecute(final Fragment[] result) {
                super.onPostExecute(result);
                // Index 0 is the planning chart and index 1 the working chart, matching the order
                // of the array built in doInBackground.
                replaceFragment(result[0], result[1]);
                initLowerPanelsData();
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                }

            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each chart gets its own transaction. The empty tags mean later charts cannot be found by the
     * tags used in onActivityCreated.
     */
    private void replaceFragment(Fragment fragment, Fragment fragment2) {
        fm.beginTransaction().replace(R.id.singleFragmentContainerForChart1, fragment, "").commit();
        fm.beginTransaction().replace(R.id.singleFragmentContainerForChart2, fragment2, "").commit();
    }

    /**
     * Whole values are printed with no decimals; any other value gets one decimal, rounded by
     * DecimalFormat. For example, 2.0 gives "2", 2.333 gives "2.3", and 2.96 gives "3.0", because
     * the format is chosen before rounding.
     */
    private String roundValue(float value) {
        DecimalFormat df;
        int num = (int) value;
        df = (value - num != 0) ? new DecimalFormat("0.0") : new DecimalFormat("0");
        return df.format(value);
    }

    /**
     * Fills the planning panel with plan counts and both kinds of leave. The null check covers a
     * task that finishes after the fragment's view is gone.
     */
    private void initLowerPannelForPlanning(boolean currentPeriod) {
        if (getView() == null)
            return;
        TextView pendingPlansVisistContainer = (TextView) getView().findViewById(R.id.pendingVisistPlans);
        TextView pendingDraftPlansVisistContainer = (TextView) getView().findViewById(R.id.draftVisistPlans);
        TextView pendingPlansLeavesContainer = (TextView) getView().findViewById(R.id.pendingLeaves);
        TextView pendingActivityPlansLeaves = (TextView) getView().findViewById(R.id.pendingActivityLeaves);
        LinearLayout visitsContainer = (LinearLayout) getView().findViewById(R.id.visitsContainner);
        TextView pendingApprovedVisistPlans = (TextView) getView().findViewById(R.id.approvedVisistPlans);
        TextView pendingApprovedPlansLeavesContainer = (TextView) getView().findViewById(R.id.approvedLeaves);
        TextView pendingApprovedActivityPlansLeaves = (TextView) getView().findViewById(R.id.approvedActivityLeaves);
        pendingApprovedVisistPlans.setText(roundValue(approvedVisitPlansCount));
        pendingApprovedPlansLeavesContainer.setText(roundValue(approvedLeavesCount));
        pendingApprovedActivityPlansLeaves.setText(roundValue(approvedActivityLeavesCount));
        pendingPlansLeavesContainer.setText(roundValue(pendingLeavesCount));
        pendingPlansVisistContainer.setText(roundValue(penddingVisitPlans));
        pendingDraftPlansVisistContainer.setText(roundValue(draftVisitPlans));
        pendingActivityPlansLeaves.setText(roundValue(pendingActivityLeavesCount));

    }

    /**
     * Fills the working panel. It shows visits instead of plans, and its leave figures are the
     * same values used in the planning panel.
     */
    private void initLowerPannelForWorking(boolean currentPeriod) {
        if (getView() == null)
            return;
        TextView pendingPlansVisistContainer = (TextView) getView().findViewById(R.id.pendingVisists1);
        TextView pendingPlansVisistContainer2 = (TextView) getView().findViewById(R.id.approvedVisist);
        TextView pendingPlansLeavesContainer = (TextView) getView().findViewById(R.id.pendingLeaves1);
        TextView pendingActivityPlansLeaves = (TextView) getView().findViewById(R.id.pendingActivityLeaves1);
        LinearLayout visitsContainer = (LinearLayout) getView().findViewById(R.id.visitsContainner);
        TextView pendingApprovedPlansLeavesContainer = (TextView) getView().findViewById(R.id.approvedLeaves1);
        TextView pendingApprovedActivityPlansLeaves = (TextView) getView().findViewById(R.id.approvedActivityLeaves1);
        pendingApprovedPlansLeavesContainer.setText(roundValue(approvedLeavesCount));
        pendingApprovedActivityPlansLeaves.setText(roundValue(approvedActivityLeavesCount));
        pendingPlansLeavesContainer.setText(roundValue(pendingLeavesCount));
        pendingPlansVisistContainer.setText(roundValue(penddingVisit));
        pendingPlansVisistContainer2.setText(roundValue(approvedVisit));
        pendingActivityPlansLeaves.setText(roundValue(pendingActivityLeavesCount));

    }

    /**
     * setHasOptionsMenu makes the framework call onCreateOptionsMenu and onPrepareOptionsMenu,
     * which is where both filter spinners are built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);

        return inflater.inflate(R.layout.day_analysis_layout, container, false);
    }

    /**
     * Loads the employee list for the spinner once. The selection starts as the signed-in employee
     * alone, so the first queries cover only that employee.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        empolyees = EmployeeDAL.getDistinctEmployee();
        empolyeesIds = new ArrayList<>();

        empolyeesIds.add(SystemUserDAL.getEmployeeID());
        noOfEmployees = 1;
        // For example, employee 42 gives "42", which the next line wraps as "( 42 )".
        EmployeeIds = TextUtils.join(",", empolyeesIds);
        EmployeeIds = "( " + EmployeeIds + " )";
    }


    /**
     * Missing days are the period's days minus weekends and holidays, minus per-employee averages
     * of leave, activity and call days. For example, 30 days, 8 weekend days, 1 holiday and 2
     * employees with 3 leave, 1 activity and 30 call days in total give 30-8-1-1.5-0.5-15 = 4.
     * Negative results are clamped to 0.
     */
    private float getNoOfMissingDaysForCalls() {
        float noOfAllDays = noOfDaysInPeriod;
        float weekends = (float) weekendCount;
        float holidays = (float) holidaysCount;
        float daysWithCalls = noOfDaysWithCalls / noOfEmployees;
        float leaveDays = (float) leaeDaysCount / noOfEmployees;
        float activityDaysCount = (float) activityDays / noOfEmployees;
        float missingdays = (noOfAllDays - weekends - holidays - leaveDays - activityDaysCount - daysWithCalls);
        Log.i("noOfDaysInPeriod", noOfDaysInPeriod + "");
        return missingdays < 0 ? 0 : missingdays;
    }

    private int getTargetCount(boolean currentPeriod) {
        String query = "select sum(Frequency) from VW_EmployeeCustomerPeriod where FK_PeriodID = " +
                (currentPeriod ? PeriodDAL.getCurrentPeriod().PeriodID : PeriodDAL.getCurrentPeriod().PeriodID - 1)
                + " and FK_EmployeeID in " + EmployeeIds;

        long num = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), query, null);
        DBAdapter.getInstance().close();
        return (int) num;
    }
    private int getAllCallsCount(boolean currentPeriod) {
        String query = "select count(*) from Call where FK_PeriodID = " +
                (currentPeriod ? PeriodDAL.getCurrentPeriod().PeriodID : PeriodDAL.getCurrentPeriod().PeriodID - 1)
                + " and FK_EmployeeID in " + EmployeeIds
                + " and Status in(1,0) ";

        long num = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), query, null);
        DBAdapter.getInstance().close();
        return (int) num;
    }
    private int getNotDetailingCallsCount(boolean currentPeriod) {
        int achievedDetailingVisitsCount = getAchievedDetailingVisitsCount(currentPeriod);
        return getAllCallsCount(currentPeriod) - achievedDetailingVisitsCount;
    }




    /**
     * Slice i takes label i and value i. This factory runs its own plan-day query for isCurrent,
     * but the missing-day slice comes from the value initData stored.
     */
    private PieChartFragment createDayAnalysisFragmentforPlanningDays(boolean isCurrent) {
        String[] XVals = {"Weekends", "Holidays",
                "Leave Days", "Activity Days", "Planned Visit Days", "Missing Days"
        };
        float daysWithPlans = getNoOfDaysWithPlans(isCurrent);
        // The first six colours line up with the six labels, so Missing Days is drawn in Red.
        int[] colorsarr = getColors();
        float[] timesarr = {
                (float) weekendCount,
                (float) holidaysCount,
                (float) leaeDaysCount / noOfEmployees,
                (float) activityDays / noOfEmployees,
                (float) daysWithPlans / noOfEmployees,
                (float) missingDaysForPlanning
        };
        return new PieChartFragment(XVals, colorsarr, timesarr, "Planning Days", XVals.length);

    }

    /**
     * Builds every slice from fields set by initData, so it shows whichever period initData last
     * loaded.
     */
    private PieChartFragment createDayAnalysisFragmentforWorkingDays(boolean isCurrent) {
        String[] XVals = {"Weekends", "Holidays",
                "Leave Days", "Activity Days", "Actual Visit Days", "Missing Days"
        };
        int[] colorsarr = getColors();
        float[] timesarr = {
                (float) weekendCount,
                (float) holidaysCount,
                (float) leaeDaysCount / noOfEmployees,
                (float) activityDays / noOfEmployees,
                noOfDaysWithCalls / noOfEmployees,
                (float) missingDaysForCalls
        };
        return new PieChartFragment(XVals, colorsarr, timesarr, "Working Days", XVals.length);

    }

    /**
     * The order matters: entries 0 to 5 (Gray, LightGrey, Orange, LightBlue, Green, Red) pair with
     * the six slice labels of both pie factories.
     */
    private int[] getColors() {
        return new int[]{
                getResources().getColor(R.color.Gray),
                getResources().getColor(R.color.LightGrey),
                getResources().getColor(R.color.Orange),
                getResources().getColor(R.color.LightBlue),
                getResources().getColor(R.color.Green),
                getResources().getColor(R.color.Red),
                getResources().getColor(R.color.Orange),
                getResources().getColor(R.color.Green),
                getResources().getColor(R.color.gray)
        };
    }

    /**
     * Walks each calendar day from FromDate to ToDate inclusive and counts the days whose weekday
     * is marked in the WeekEnd table. For example, with FRIDAY (6) and SATURDAY (7) marked and a
     * Monday-to-Sunday range, the truncated difference is 6 days, the loop runs 7 times, and the
     * count is 2.
     */
    private int getWeekendsCount(boolean isCurrent) {
        int periodID = isCurrent ? PeriodDAL.getCurrentPeriod().PeriodID : PeriodDAL.getCurrentPeriod().PeriodID - 1;
        Date startDate = ((Period) new Period().loadByPrimaryKey2(periodID)).FromDate;
        Date endDate = ((Period) new Period().loadByPrimaryKey2(periodID)).ToDate;
        // indexed by Calendar.DAY_OF_WEEK (1..7)
        boolean weekendDays[] = new boolean[8];
        SmartList<WeekEnd> weekEnds = WeekEndDAL.getAllWeekEnds();
        for (WeekEnd weekend : weekEnds) {
            // WeekEndDay is used directly as an index, so it must be a Calendar.DAY_OF_WEEK value
            // from 1 to 7.
            weekendDays[weekend.WeekEndDay] = true;
        }
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(startDate);

        // TimeUnit conversion truncates, so any part of a day past the last whole 24 hours is
        // dropped.
        Long endTime = TimeUnit.DAYS.convert(endDate.getTime() - startDate.getTime(), TimeUnit.MILLISECONDS);
        int count = 0;
        for (int i = 0; i <= endTime; i++) {
            if (weekendDays[startCalendar.get(Calendar.DAY_OF_WEEK)]) {
                count++;
            }
            startCalendar.add(Calendar.DATE, 1);
        }
        return count;
    }
    /**
     * Same subtraction and clamping as the call version, with plan days in place of call days. For
     * example, 30 days, 8 weekend days, 1 holiday and a single employee with 2 leave, 0 activity
     * and 17 plan days give 2.
     */
    private float getNoOfMissingDaysForPlans() {
        float noOfAllDays = noOfDaysInPeriod;
        float weekends = (float) weekendCount;
        float holidays = (float) holidaysCount;
        float daysWithPlans = noOfDaysWithPlans / noOfEmployees;
        float leaveDays = (float) leaeDaysCount / noOfEmployees;
        float activityDaysCount = (float) activityDays / noOfEmployees;
        float missingdays = (noOfAllDays - weekends - holidays - leaveDays - activityDaysCount - daysWithPlans);
        return missingdays < 0 ? 0 : missingdays;
    }

    /**
     * Each distinct (day, employee, shift) with a non-deleted plan counts once, and dividing by
     * shifts per day turns that into days. For example, with 3 shifts, plans in 2 shifts on Monday
     * and in all 3 on Tuesday give 5 groups, or 1.667 days. Coaching plan days are added, and the
     * total is summed over the selected employees.
     */
    private float getNoOfDaysWithPlans(boolean currentPeriod) {
        int periodID = currentPeriod ? PeriodDAL.getCurrentPeriod().PeriodID : PeriodDAL.getCurrentPeriod().PeriodID - 1;
        String query = "select count(*) from " +

                "(select  Date(CallDate)" +

                " from CallPlan where " +
                " CallDate between " +
                "(select FromDate from Period where PeriodID = " + periodID + "  )" +
                "  and " +
                "(select ToDate from Period where PeriodID = " + periodID + "  )" +
                "  and Status !=3" +
                " and FK_PlanAssignedToID in " + EmployeeIds +
                " and ROW_STATE !=3 " +
                " GROUP by " +
                " Date(CallDate) ,FK_PlanAssignedToID , FK_ShiftID " +
                ")";

        int noOfShiftsPerDay = (int) ShiftDAL.getAllShifts().size();


        Log.i("asdas", query);
        long num = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), query, null);
        DBAdapter.getInstance().close();

        return ((float) num) / noOfShiftsPerDay + getCoachPlansCount();
    }

    /**
     * Reads the currentPeriod field rather than a parameter, so its period always follows the
     * spinner, whatever flag its caller was given.
     */
    private float getCoachPlansCount() {
        //coaching Plans
        int periodID = currentPeriod ? PeriodDAL.getCurrentPeriod().PeriodID : PeriodDAL.getCurrentPeriod().PeriodID - 1;
        String query = "select count(*) from (select  Date(PlanDate)" +

                " from CoachPlan where " +
                " PlanDate between " +
                "(select FromDate from Period where PeriodID = " + periodID + "  )" +
                "  and " +
                "(select ToDate from Period where PeriodID = " + periodID + "  )" +
                "  and Status !=3" +
                " and FK_CoachingEmployeeID in " + EmployeeIds +
                " and ROW_STATE !=3 " +
                " GROUP by " +
                " Date(PlanDate) ,FK_CoachingEmployeeID , FK_ShiftID " +
                ")";

        int noOfShiftsPerDay = (int) ShiftDAL.getAllShifts().size();
        long num = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), query, null);
        DBAdapter.getInstance().close();
        Log.i("asdasco", query);
        // Same shift-to-day division as the call plan count. For example, 4 (day, employee, shift)
        // groups with 2 shifts per day give 2.0.
        return (float) num / (float) noOfShiftsPerDay;
    }

    /**
     * Groups calls with Status 0 or 1 by date and employee, with no shift, so any call makes that
     * day count as a full visit day for that employee. For example, 2 employees each calling on 10
     * days give 20, which the charts divide by 2.
     */
    private float getNoOfDaysWithCalls(boolean currentPeriod) {
        int periodID = currentPeriod ? PeriodDAL.getCurrentPeriod().PeriodID : PeriodDAL.getCurrentPeriod().PeriodID - 1;
        String query = "select count(*) from " +
                "(" +
                "  select Date(CallDate) from Call where " +
                " CallDate between " +
                "(select FromDate from Period where PeriodID = " + periodID + "  )" +
                "  and " +
                "(select ToDate from Period where PeriodID = " + periodID + "  )" +
                "  and Status in(1,0)" +
                " and FK_EmployeeId in " + EmployeeIds +
                " GROUP by " +
                " Date(CallDate) ,FK_EmployeeId " +
                " )";

        long num = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), query, null);
        DBAdapter.getInstance().close();
        return (int) num;
    }

    /**
     * Sums the inclusive day spans of holidays that start inside the period, clipping any that end
     * after ToDate. For example, a holiday from the 28th to the 2nd of the next month, in a period
     * ending on the 30th, counts 3 days. Holidays that start before FromDate are not counted.
     */
    private int getHolidaysCount(boolean isCurrent) {
        int periodID = isCurrent ? PeriodDAL.getCurrentPeriod().PeriodID : PeriodDAL.getCurrentPeriod().PeriodID - 1;
        String query = "select sum( case when EndDate <  (SELECT ToDate from Period where PeriodID = " +
                periodID + "  )" +
                "  then " +
                " julianday(EndDate) - julianday(StartDate) +1 " +
                "ELSE " +
                " julianday((SELECT ToDate from Period where PeriodID = " +
                periodID + " )) - julianday(StartDate) +1  end )  from Holiday " +
                " where StartDate " +
                "BETWEEN (select FromDate from Period where PeriodID = " +
                periodID + " )" +
                "  and (select ToDate from Period where PeriodID = " +
                periodID + "  ) ";
        long num = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), query, null);
        DBAdapter.getInstance().close();
        return (int) num;
    }


    /**
     * Status 0, 1 and 2 non-working leaves, summed in shifts and then divided by shifts per day.
     * The local period shadows the field and is reloaded by ID, so it always matches the
     * currentPeriod flag.
     */
    private float getLeaveDayCount(boolean currentPeriod) {
        int periodID = currentPeriod ? PeriodDAL.getCurrentPeriod().PeriodID : PeriodDAL.getCurrentPeriod().PeriodID - 1;
        int noOfShiftsPerDay = (int) ShiftDAL.getAllShifts().size();
        Period period = PeriodDAL.getPeriodByID(periodID);
        Calendar startDateCalendar = Calendar.getInstance();
        startDateCalendar.setTime(period.FromDate);
        ArrayList<EmployeeLeave> employeeLeaves = getEmployeeLeaves(period);
        int noOfLeavesShifts = getNoOfLeavesShifts(employeeLeaves, period, noOfShiftsPerDay);
        float averageLeave = Float.valueOf(noOfLeavesShifts) / noOfShiftsPerDay;
        return averageLeave;
    }

    /**
     * Same computation as the leave day count, over leave types with IsNonWorkingTime = 0. Its
     * result is drawn as the Activity Days slice.
     */
    private float getActivityDaysCount(boolean currentPeriod) {
        int periodID = currentPeriod ? PeriodDAL.getCurrentPeriod().PeriodID : PeriodDAL.getCurrentPeriod().PeriodID - 1;
        int noOfShiftsPerDay = (int) ShiftDAL.getAllShifts().size();
        Period period = PeriodDAL.getPeriodByID(periodID);
        Calendar startDateCalendar = Calendar.getInstance();
        startDateCalendar.setTime(period.FromDate);
        ArrayList<EmployeeLeave> employeeLeaves = getEmployeeActivityLeaves(period);
        int noOfLeavesShifts = getNoOfLeavesShifts(employeeLeaves, period, noOfShiftsPerDay);
        float averageLeave = Float.valueOf(noOfLeavesShifts) / noOfShiftsPerDay;
        return averageLeave;
    }

    /**
     * Only leaves that start inside the period match. One that starts inside but ends after ToDate
     * is clipped later, in the per-leave shift count. The dates are compared as quoted text, so
     * DateUtil.formatDBDate must produce the same sortable format as the stored StartDate.
     */
    private ArrayList<EmployeeLeave> getEmployeeLeaves(Period period) {
        String query = "select * from EmployeeLeave where " +
                "Status in (0,1,2) " +
                "and FK_LeaveType in (select LeaveTypeID from LeaveType where IsNonWorkingTime = 1) and " +
                "FK_EmployeeID in " + EmployeeIds +
                " and StartDate between '" + DateUtil.formatDBDate(period.FromDate)
                + "' and '" + DateUtil.formatDBDate(period.ToDate) + "'";
        SmartList<EmployeeLeave> employeeLeaveList = EntObject.cursorToList(DBAdapter.getDatabase().rawQuery(query, null), EmployeeLeave.class);
        DBAdapter.getInstance().close();
        return employeeLeaveList;
    }

    /**
     * Status 1 only. Status 0 leaves count in the chart totals but in neither the pending nor the
     * approved panel figure.
     */
    private ArrayList<EmployeeLeave> getPendingEmployeeLeaves(Period period) {
        String query = "select * from EmployeeLeave where " +
                "Status in (1) " +
                "and FK_LeaveType in (select LeaveTypeID from LeaveType where IsNonWorkingTime = 1) and " +
                "FK_EmployeeID in " + EmployeeIds +
                " and StartDate between '" + DateUtil.formatDBDate(period.FromDate)
                + "' and '" + DateUtil.formatDBDate(period.ToDate) + "'";
        SmartList<EmployeeLeave> employeeLeaveList = EntObject.cursorToList(DBAdapter.getDatabase().rawQuery(query, null), EmployeeLeave.class);
        DBAdapter.getInstance().close();
        return employeeLeaveList;
    }

    /**
     * Status 2 only, with the same type and date filters as the full leave query.
     */
    private ArrayList<EmployeeLeave> getApprovedEmployeeLeaves(Period period) {
        String query = "select * from EmployeeLeave where " +
                "Status in (2) " +
                "and FK_LeaveType in (select LeaveTypeID from LeaveType where IsNonWorkingTime = 1) and " +
                "FK_EmployeeID in " + EmployeeIds +
                " and StartDate between '" + DateUtil.formatDBDate(period.FromDate)
                + "' and '" + DateUtil.formatDBDate(period.ToDate) + "'";
        SmartList<EmployeeLeave> employeeLeaveList = EntObject.cursorToList(DBAdapter.getDatabase().rawQuery(query, null), EmployeeLeave.class);
        DBAdapter.getInstance().close();
        return employeeLeaveList;
    }

    /**
     * Status 0, 1 and 2 working-time leave types. These feed the Activity Days slice, not the
     * Leave Days slice.
     */
    private ArrayList<EmployeeLeave> getEmployeeActivityLeaves(Period period) {
        //LeaveType Working Time Leave
        String query = "select * from EmployeeLeave where " +
                "Status in (0,1,2) " +
                "and FK_LeaveType in (select LeaveTypeID from LeaveType where IsNonWorkingTime = 0) and " +
                "FK_EmployeeID in " + EmployeeIds +
                " and StartDate between '" + DateUtil.formatDBDate(period.FromDate)
                + "' and '" + DateUtil.formatDBDate(period.ToDate) + "'";
        SmartList<EmployeeLeave> employeeLeaveList = EntObject.cursorToList(DBAdapter.getDatabase().rawQuery(query, null), EmployeeLeave.class);
        DBAdapter.getInstance().close();
        return employeeLeaveList;
    }

    /**
     * Status 1 working-time leaves, shown as the pending activity leave figure in both panels.
     */
    private ArrayList<EmployeeLeave> getPendingEmployeeActivityLeaves(Period period) {
        //LeaveType Working Time Leave
        String query = "select * from EmployeeLeave where " +
                "Status in (1) " +
                "and FK_LeaveType in (select LeaveTypeID from LeaveType where IsNonWorkingTime = 0) and " +
                "FK_EmployeeID in " + EmployeeIds +
                " and StartDate between '" + DateUtil.formatDBDate(period.FromDate)
                + "' and '" + DateUtil.formatDBDate(period.ToDate) + "'";
        SmartList<EmployeeLeave> employeeLeaveList = EntObject.cursorToList(DBAdapter.getDatabase().rawQuery(query, null), EmployeeLeave.class);
        DBAdapter.getInstance().close();
        return employeeLeaveList;
    }

    /**
     * Status 2 working-time leaves, shown as the approved activity leave figure in both panels.
     */
    private ArrayList<EmployeeLeave> getApprovedEmployeeActivityLeaves(Period period) {
        //LeaveType Working Time Leave
        String query = "select * from EmployeeLeave where " +
                "Status in (2) " +
                "and FK_LeaveType in (select LeaveTypeID from LeaveType where IsNonWorkingTime = 0) and " +
                "FK_EmployeeID in " + EmployeeIds +
                " and StartDate between '" + DateUtil.formatDBDate(period.FromDate)
                + "' and '" + DateUtil.formatDBDate(period.ToDate) + "'";
        SmartList<EmployeeLeave> employeeLeaveList = EntObject.cursorToList(DBAdapter.getDatabase().rawQuery(query, null), EmployeeLeave.class);
        DBAdapter.getInstance().close();
        return employeeLeaveList;
    }

    /**
     * A null or empty list gives 0 shifts. Otherwise it returns the sum of each leave's shift
     * count.
     */
    private int getNoOfLeavesShifts(ArrayList<EmployeeLeave> employeeLeaves, Period period, int noOfShiftsPerDay) {
        int count = 0;
        if (employeeLeaves != null && employeeLeaves.size() != 0)
            for (EmployeeLeave employeeLeave : employeeLeaves) {
                count = count + getNoOfLeaveShiftsPerLeave(employeeLeave, period, noOfShiftsPerDay);
            }
        return count;
    }

    // Counts leave shifts: partial first and last days, full days in between, clipped to the period end
    private int getNoOfLeaveShiftsPerLeave(EmployeeLeave employeeLeave, Period period, int noOfShiftsPerDay) {
        // A start and end less than a full day apart give 0 whole days, and only shifts starting
        // from the start shift through the end shift are counted. Longer leaves walk day by day up
        // to the earlier of EndDate and ToDate. The first day counts shifts from the start shift
        // onward, the last day counts shifts up to the end shift, and every other day counts all
        // shifts. The running total includes the first and last days.
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(employeeLeave.StartDate);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(employeeLeave.EndDate);
        Long endTime = TimeUnit.DAYS.convert(employeeLeave.EndDate.getTime() - employeeLeave.StartDate.getTime(), TimeUnit.MILLISECONDS);
        if (endTime == 0) {
            return getshiftsCount(employeeLeave.FKStartShiftID, employeeLeave.FKEndShiftID);
        } else {
            int leaveDaysWithOutFirstDayAndLastDay = 0;
            int shiftsforleaveInFirstDay = 0;
            int shiftsforleaveInLastDay = 0;
            Date d;
            // When the leave runs past ToDate, the walk stops at ToDate, and the last-day branch
            // below is skipped because its second condition fails, so that final day counts as
            // full.
            d = employeeLeave.EndDate.getTime() > period.ToDate.getTime() ? period.ToDate : employeeLeave.EndDate;
            endTime = TimeUnit.DAYS.convert(d.getTime() - employeeLeave.StartDate.getTime(), TimeUnit.MILLISECONDS);
            int i = 0;
            while (i <= endTime) {
                if (i == 0) {
                    // For example, with shifts A, B and C by start time, a leave from Monday B to
                    // Wednesday A counts 2 here, 3 for Tuesday and 1 for Wednesday: 6 shifts, or
                    // 2.0 days.
                    shiftsforleaveInFirstDay = getShiftsCountAfter(employeeLeave.FKStartShiftID);
                    leaveDaysWithOutFirstDayAndLastDay += shiftsforleaveInFirstDay;
                } else if (i == endTime && employeeLeave.EndDate.getTime() <= period.ToDate.getTime()) {
                    shiftsforleaveInLastDay = getShiftsCountBefore(employeeLeave.FKEndShiftID);
                    leaveDaysWithOutFirstDayAndLastDay += shiftsforleaveInLastDay;
                } else {
                    leaveDaysWithOutFirstDayAndLastDay += noOfShiftsPerDay;
                }
                i++;
            }
            return leaveDaysWithOutFirstDayAndLastDay;
        }
    }

    /**
     * Shift order comes from StartTime, not from ShiftID. The start shift itself is included, so
     * the first shift of the day gives the full count.
     */
    private int getShiftsCountAfter(Integer fKStartShiftID) {

        String query = " select count(*) from Shift where StartTime >= " +
                " (SELECT StartTime from Shift where ShiftID = " + fKStartShiftID + ")";
        long num = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), query, null);
        DBAdapter.getInstance().close();
        return (int) num;
    }

    /**
     * Inclusive of the end shift: picking the first shift by StartTime gives 1.
     */
    private int getShiftsCountBefore(Integer fKEndShiftID) {
        String query = " select count(*) from Shift where StartTime <= " +
                "(SELECT StartTime from Shift where ShiftID = " + fKEndShiftID + ")";
        long num = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), query, null);
        DBAdapter.getInstance().close();
        return (int) num;
    }

    /**
     * BETWEEN is inclusive at both ends. If the end shift starts earlier than the start shift,
     * nothing matches and the leave counts 0.
     */
    private int getshiftsCount(Integer fkStartShiftID, Integer fkEndShiftID) {
        String query = " select count(*) from Shift where StartTime BETWEEN " +
                "(SELECT StartTime from Shift where ShiftID = " + fkStartShiftID + ")" +
                " and " +
                "(SELECT StartTime from Shift where ShiftID = " + fkEndShiftID + ")";
        long num = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), query, null);
        DBAdapter.getInstance().close();
        return (int) num;
    }

    private int getAchievedDetailingVisitsCount(boolean currentPeriod) {
        String query = "SELECT count(*) " +
                "from Call " +
                " where FK_PeriodID = " +
                (currentPeriod ? PeriodDAL.getCurrentPeriod().PeriodID : PeriodDAL.getCurrentPeriod().PeriodID - 1)
                + " and FK_EmployeeID in " + EmployeeIds
                + " and Status in (1,0) " +
                " and (CallID is not null and CallID in (select FK_CallID from CallProduct))";
        long num = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), query, null);
        DBAdapter.getInstance().close();
        return (int) num;
    }

    private ArrayList<BarEntry> getBarEntries(ArrayList<VW_Achievement> achievements) {
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        barEntries = getBarEntriesForAchievments(achievements);
        BarEntry planningReport = getBarEntriesForPlanningReport(currentPeriod);
        if (planningReport != null)
            barEntries.add(planningReport);

        return barEntries;
    }


    private BarDataSet getBarDataSet(ArrayList<BarEntry> barEntries, int[] colors, String[] xlabels) {
        BarDataSet barDataSet = new BarDataSet(barEntries, xlabels[0]);
        barDataSet.setDrawIcons(false);
        barDataSet.setColors(colors);
        barDataSet.setStackLabels(xlabels);

        return barDataSet;
    }
    private BarDataSet getBarDataSet(ArrayList<BarEntry> barEntries, int color, String xlabels ) {
        BarDataSet barDataSet = new BarDataSet(barEntries, xlabels);
        barDataSet.setDrawIcons(false);
        barDataSet.setColors(new int[]{color});

        return barDataSet;
    }


    /**
     * Inflates the filter menu, whose period and employee items hold the spinners that
     * onPrepareOptionsMenu fills.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.filter, menu);
    }

    /**
     * Runs each time the menu is prepared, so both spinners are rebuilt. The period spinner gets
     * its saved position back, and the employee spinner reuses the stored adapter, which keeps its
     * check states.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        initPeriodSpinner(menu);
        initEmployeeSpinner(menu);


    }

    /**
     * Builds the list between two sentinel rows: a "Select Employee" header with ID "-1" and an
     * "Apply" row with ID "-2". Each row's ID is the employee ID as text, which applyFilter later
     * parses back to an integer.
     */
    private void initEmployeeSpinner(Menu menu) {
        MenuItem itemTripSpinner = menu.findItem(R.id.employee);
        employeeSpinner = (Spinner) itemTripSpinner.getActionView().findViewById(R.id.spinnerGiveawayType);

        ArrayList<SpinnerHolder> list = new ArrayList<>();
        list.add(new SpinnerHolder("Select Employee", false, "-1"));
        // the signed-in employee starts checked
        for (EmployeeCustomers employeeCustomers : empolyees) {
            if (employeeCustomers.FK_EmployeeID.equals(SystemUserDAL.getEmployeeID()))
                list.add(new SpinnerHolder(employeeCustomers.EmployeeName, true, employeeCustomers.FK_EmployeeID + ""));
            else
                list.add(new SpinnerHolder(employeeCustomers.EmployeeName, false, employeeCustomers.FK_EmployeeID + ""));
        }
        list.add(new SpinnerHolder("Apply", false, "-2"));
        // Only the first call creates the adapter, so later calls build a list that is never used
        // and keep the earlier checks.
        if (adapter == null)
            adapter = new CustomMultiCheckSpinnerAdapter(getActivity(), this, R.layout.spinner_item, list);
        employeeSpinner.setAdapter(adapter);
        employeeSpinner.setFocusable(true);
    }

    /**
     * Position 0 means the current period and 1 the previous one; any other position is ignored. A
     * reload happens only when the flag actually flips, so a selection that repeats the current
     * choice does not query again.
     */
    private void initPeriodSpinner(Menu menu) {

        MenuItem itemTripSpinner = menu.findItem(R.id.period);
        Spinner spinner = (Spinner) itemTripSpinner.getActionView().findViewById(R.id.spinnerGiveawayType);
        String[] periodArray = getActivity().getResources().getStringArray(R.array.periods);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.your_selected_spinner_item, periodArray);
        spinner.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spinner.setSelection(spinnerPosition);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    spinnerPosition = position;
                    if (!currentPeriod) {
                        currentPeriod = true;
                        refreshByQuery();
                    }

                } else if (position == 1) {
                    spinnerPosition = position;
                    if (currentPeriod) {
                        currentPeriod = false;
                        refreshByQuery();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private BarEntry getBarEntriesForPlanningReport(Boolean currentPeriod) {
        BarEntry chartData = null;
        SmartList<VW_PlannedVsUnplanned> vw_plannedVsUnplaneds = CallDAL.getPlannedVsUnplanned(currentPeriod);
        if (vw_plannedVsUnplaneds != null && vw_plannedVsUnplaneds.size() > 0) {
            VW_PlannedVsUnplanned vw_plannedVsUnplanned = CallDAL.getPlannedVsUnplanned(currentPeriod).get(0);
            chartData = new BarEntry(2, new float[]{0, 0,
                    vw_plannedVsUnplanned.Planned
                    , vw_plannedVsUnplanned.Unplanned
            });
        }
        return chartData;
    }

    private BarEntry getBarEntriesForPlaned(Boolean currentPeriod, int x) {
        BarEntry chartData = null;
        SmartList<VW_PlannedVsUnplanned> vw_plannedVsUnplaneds = CallDAL.getPlannedVsUnplanned(currentPeriod);
        if (vw_plannedVsUnplaneds != null && vw_plannedVsUnplaneds.size() > 0) {
            VW_PlannedVsUnplanned vw_plannedVsUnplanned = CallDAL.getPlannedVsUnplanned(currentPeriod).get(0);
            chartData = new BarEntry(x, vw_plannedVsUnplanned.Planned
            );
        }
        return chartData;
    }
    private BarEntry getBarEntriesForUnPlaned(Boolean currentPeriod, int x) {
        BarEntry chartData = null;
        SmartList<VW_PlannedVsUnplanned> vw_plannedVsUnplaneds = CallDAL.getPlannedVsUnplanned(currentPeriod);
        if (vw_plannedVsUnplaneds != null && vw_plannedVsUnplaneds.size() > 0) {
            VW_PlannedVsUnplanned vw_plannedVsUnplanned = CallDAL.getPlannedVsUnplanned(currentPeriod).get(0);
            chartData = new BarEntry(x,
                    vw_plannedVsUnplanned.Unplanned
            );
        }
        return chartData;
    }

    private BarEntry getBarEntriesForPlaned(Boolean currentPeriod) {
        BarEntry chartData = null;
        SmartList<VW_PlannedVsUnplanned> vw_plannedVsUnplaneds = CallDAL.getPlannedVsUnplanned(currentPeriod);
        if (vw_plannedVsUnplaneds != null && vw_plannedVsUnplaneds.size() > 0) {
            VW_PlannedVsUnplanned vw_plannedVsUnplanned = CallDAL.getPlannedVsUnplanned(currentPeriod).get(0);
            chartData = new BarEntry(3, vw_plannedVsUnplanned.Planned
            );
        }
        return chartData;
    }

    private BarEntry getBarEntriesForUnPlaned(Boolean currentPeriod) {
        BarEntry chartData = null;
        SmartList<VW_PlannedVsUnplanned> vw_plannedVsUnplaneds = CallDAL.getPlannedVsUnplanned(currentPeriod);
        if (vw_plannedVsUnplaneds != null && vw_plannedVsUnplaneds.size() > 0) {
            VW_PlannedVsUnplanned vw_plannedVsUnplanned = CallDAL.getPlannedVsUnplanned(currentPeriod).get(0);
            chartData = new BarEntry(4, vw_plannedVsUnplanned.Unplanned
            );
        }
        return chartData;
    }

    private ArrayList<BarEntry> getBarEntriesForAchievments(ArrayList<VW_Achievement> achievements) {
        ArrayList<BarEntry> chartData = new ArrayList<>();
        int x = 2;
        for (VW_Achievement achievement : achievements) {
            chartData.add(new BarEntry(x,
                    new float[]{0, 0,
                            achievement.Actual
                            , achievement.Planned
                    })
            );
            x++;
        }
        Log.i("asdasd", chartData.size() + "and" + achievements.size());
        return chartData;
    }

    private String[] getXlabels() {

        return new String[]{"Adherent-Actual Visits",

                "Planned-Unplanned"};
    }

    /**
     * Calls Spinner's own onDetachedFromWindow through reflection, which dismisses an open
     * dropdown popup. Any reflection failure is printed and ignored, so the filter still applies
     * with the popup left open.
     */
    public static void hideSpinnerDropDown(Spinner spinner) {
        try {
            Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
            method.setAccessible(true);
            method.invoke(spinner);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order-sensitive: it returns false only when the sizes match and each ID matches at the same
     * position. For example, a stored [5, 8] with a new selection ["8", "5"] counts as changed and
     * triggers a reload.
     */
    private boolean filterChanged(ArrayList<String> selectedItems) {
        boolean result = true;
        if (selectedItems.size() == empolyeesIds.size()) {
            int index = 0;
            for (String id : selectedItems) {
                if (!id.equals(empolyeesIds.get(index).toString())) {
                    return true;
                }
                index++;
            }
            return false;
        }
        return result;
    }

    /**
     * Closes the dropdown and moves the spinner back to the header row, then reads the checked IDs
     * from the adapter. A changed selection replaces the list, the divisor and the SQL list
     * together before refreshing.
     */
    @Override
    public void applyFilter() {
        hideSpinnerDropDown(employeeSpinner);
        employeeSpinner.setFocusable(false);
        employeeSpinner.setSelection(0);
        ArrayList<String> selectedItems = new ArrayList<>();
        for (SpinnerHolder spinnerHolder : adapter.getSelectedItems()) {
            selectedItems.add(spinnerHolder.getID());
            Log.i("employeeSelected", spinnerHolder.getID());
        }

        if (filterChanged(selectedItems)) {
            empolyeesIds = new ArrayList<Integer>();
            for (String selectedItem : selectedItems) {
                // Every selected ID must be numeric text, or Integer.parseInt throws here.
                empolyeesIds.add(Integer.parseInt(selectedItem));
            }
            // An empty selection sets this to 0. That is safe here only because refreshByQuery
            // then shows the noEmployee view and runs no query that divides by it.
            noOfEmployees = empolyeesIds.size();
            EmployeeIds = TextUtils.join(",", empolyeesIds);
            EmployeeIds = "(" + EmployeeIds + ")";
            refreshByQuery();
        }

    }

    /**
     * Required by chartFilter; checking or unchecking an item does nothing until Apply calls
     * applyFilter.
     */
    @Override
    public void optionItemSelected(Boolean checked) {

    }
}
