/*
 * Shows a performance screen for the current period or the one before it, limited to a chosen set
 * of employees. It has a bar chart of visit and plan counts in a child container, and a lower
 * panel of plan and visit status counts. Every count is a SQL query built from a period id and the
 * parenthesised id list in EmployeeIds, and each helper closes the database adapter after its
 * read. The chart is built on a pool thread by replaceFragmentAsync and swapped in on the main
 * thread, while the panel is filled on the main thread. The period spinner flips currentPeriod and
 * the employee multi-check spinner ends in applyFilter; both then reload through refreshByQuery.
 */
package com.caltabex.pharmatool.reports.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.caltabex.pharmatool.DAL.CallDAL;
import com.caltabex.pharmatool.DAL.EmployeeDAL;
import com.caltabex.pharmatool.DAL.Objects.EmployeeCustomers;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_Achievement;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_PlannedVsUnplanned;
import com.caltabex.pharmatool.DAL.PeriodDAL;
import com.caltabex.pharmatool.DAL.ShiftDAL;
import com.caltabex.pharmatool.DAL.SystemUserDAL;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.PharmaConstants;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.util.BarChart.ChartFormatter;
import com.caltabex.pharmatool.util.BarChart.ChartFragment;
import com.caltabex.pharmatool.util.BarChart.chartFilter;
import com.caltabex.pharmatool.util.MultiCheckSpinner.CustomMultiCheckSpinnerAdapter;
import com.caltabex.pharmatool.util.MultiCheckSpinner.SpinnerHolder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Passed as the chartFilter to the employee spinner adapter and to every ChartFragment it builds;
 * applyFilter and optionItemSelected are its callbacks.
 */
public class PerformanceFragment extends Fragment implements chartFilter {
    FragmentManager fm;
    /**
     * True selects PeriodDAL's current period; false makes every query use that PeriodID minus
     * one.
     */
    private boolean currentPeriod = true;
    private Menu menu;
    private ProgressDialog progressDialog;
    /**
     * Remembered so a re-created period spinner opens on the same entry as the data on screen.
     */
    private int spinnerPosition = 0;
    /**
     * Loaded once in onCreate and used only to fill the employee spinner.
     */
    ArrayList<EmployeeCustomers> empolyees;
    Spinner employeeSpinner = null;
    /**
     * Selected employee ids; an empty list makes refreshByQuery show the noEmployee view instead
     * of running queries.
     */
    List<Integer> empolyeesIds;
    /**
     * SQL list text appended after "in" by every count query, e.g. ids 12 and 40 give "(12,40)";
     * it must be rebuilt whenever empolyeesIds changes.
     */
    String EmployeeIds;
    /**
     * Created once and reused on every menu preparation, so the checked state of employees
     * survives the menu being rebuilt.
     */
    CustomMultiCheckSpinnerAdapter adapter = null;
    FragmentTransaction ft;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The chart load already started in onCreate; here only the lower panel is filled, once
        // the inflated view exists.
        super.onActivityCreated(savedInstanceState);
        if (getView() == null) {
            return;
        }
        initLowerPannel(currentPeriod);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_fullpage_containner, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id list and EmployeeIds must be set before replaceFragmentAsync, because its
        // background task reads EmployeeIds. The start is the logged-in employee alone, e.g. id 12
        // gives "( 12 )".
        empolyees = EmployeeDAL.getDistinctEmployee();
        empolyeesIds = new ArrayList<>();
        empolyeesIds.add(SystemUserDAL.getEmployeeID());
        EmployeeIds = TextUtils.join(",", empolyeesIds);
        EmployeeIds = "( " + EmployeeIds + " )";
        // fm must be assigned before the async load, because onPostExecute commits the chart
        // through it.
        fm = getChildFragmentManager();
        replaceFragmentAsync();
    }
    /**
     * Runs on the main thread after a period or employee change; the panel queries run here
     * synchronously and the chart reload is queued.
     */
    private void refreshByQuery() {
        if (empolyeesIds.size() == 0) {
            getView().findViewById(R.id.fullConatiner).setVisibility(View.GONE);
            getView().findViewById(R.id.noEmployee).setVisibility(View.VISIBLE);

        } else {
            getView().findViewById(R.id.fullConatiner).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.noEmployee).setVisibility(View.GONE);
            initLowerPannel(currentPeriod);
            replaceFragmentAsync();
        }
    }

    /**
     * The parameter shadows the field; callers pass the field. The visits row is filled only when
     * calls need approval, otherwise it is hidden.
     */
    private void initLowerPannel(boolean currentPeriod) {
        if (getView() == null) {
            return;
        }
        TextView approvedVistPlans = (TextView) getView().findViewById(R.id.approvedVisistPlans);
        TextView approvedVisits = (TextView) getView().findViewById(R.id.approvedVisits);
        TextView pendingVistPlans = (TextView) getView().findViewById(R.id.pendingVisistPlans);
        TextView draftVistPlans = (TextView) getView().findViewById(R.id.draftVisistPlans);
        TextView pendingVisits = (TextView) getView().findViewById(R.id.pendingVisits);
        LinearLayout linearLayout =  (LinearLayout)getView().findViewById(R.id.visitsContainner);
        if (MyApplication.setting.CallRequireApproval) {
            int pendingVistsCount = getPendingVistsCount(currentPeriod);
            int approvedVistsCount = getApprovedVistsCount(currentPeriod);
            pendingVisits.setText("" + pendingVistsCount);
            approvedVisits.setText("" + approvedVistsCount);
        } else {
            linearLayout.setVisibility(View.GONE);
        }
        // Each plan figure is a CallPlan count plus the matching CoachPlan count for the same
        // status.
        int pendingVisitPlans = getPendingVisitPlansCunt(currentPeriod);
        int draftVisitPlans = getDraftVisitPlansCounts(currentPeriod);
        int approvedVisitPlans = getApprovedVisitPlansCunt(currentPeriod);
        pendingVistPlans.setText("" + pendingVisitPlans);
        draftVistPlans.setText("" + draftVisitPlans);
        approvedVistPlans.setText("" + approvedVisitPlans);

    }

    /**
     * Period id is the current one or one less, e.g. current 14 gives 13. It counts CallPlan rows
     * with CallDate inside that Period's FromDate..ToDate, Status 0 and ROW_STATE not 3, assigned
     * to the listed employees. Then it adds getCountOfdraftCoachPlans. longForQuery returns the
     * first column of the first row.
     */
    private int getDraftVisitPlansCounts(boolean isCurrentPeriod) {
        int PeriodID = isCurrentPeriod ? PeriodDAL.getCurrentPeriod().PeriodID : PeriodDAL.getCurrentPeriod().PeriodID - 1;
        String getDraftVisitPlanssQuery = "select Count() from CallPlan where CallDate >= (SELECT FromDate from Period where PeriodID =" + PeriodID + " )" +
                " and CallDate<=( SELECT ToDate from Period where PeriodID =" + PeriodID + ") " +
                " and  Status =0 and ROW_STATE !=3 and FK_PlanAssignedToID in " + EmployeeIds;
        long draftVisitPlans = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), getDraftVisitPlanssQuery, null);
        // The adapter is closed right after this single read; the next helper calls getDatabase
        // again for its own query.
        DBAdapter.getInstance().close();
        return (int) draftVisitPlans + getCountOfdraftCoachPlans(isCurrentPeriod);
    }

    /**
     * Same shape as the draft count but with Status 1, plus the Status 1 CoachPlan count.
     */
    private int getPendingVisitPlansCunt(boolean isCurrentPeriod) {
        int PeriodID = isCurrentPeriod ? PeriodDAL.getCurrentPeriod().PeriodID : PeriodDAL.getCurrentPeriod().PeriodID - 1;
        String getPendingVisitPlanssQuery = "select Count() from CallPlan where CallDate >= (SELECT FromDate from Period where PeriodID =" + PeriodID + " )" +
                " and CallDate<=( SELECT ToDate from Period where PeriodID =" + PeriodID + ") " +
                " and  Status =1 and ROW_STATE !=3 and FK_PlanAssignedToID in " + EmployeeIds;
        long pendingVisitPlans = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), getPendingVisitPlanssQuery, null);
        DBAdapter.getInstance().close();
        return (int) pendingVisitPlans + getCountOfpenddingCoachPlans(isCurrentPeriod);
    }

    /**
     * Same shape with Status 2, plus the Status 2 CoachPlan count.
     */
    private int getApprovedVisitPlansCunt(boolean isCurrentPeriod) {
        int PeriodID = isCurrentPeriod ? PeriodDAL.getCurrentPeriod().PeriodID : PeriodDAL.getCurrentPeriod().PeriodID - 1;
        String getApprovedVisitPlanssQuery = "select Count() from CallPlan where CallDate >= (SELECT FromDate from Period where PeriodID =" + PeriodID + " )" +
                " and CallDate<=( SELECT ToDate from Period where PeriodID =" + PeriodID + ") " +
                " and  Status =2 and ROW_STATE !=3  and FK_PlanAssignedToID in " + EmployeeIds;
        long approvedVisitPlans = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), getApprovedVisitPlanssQuery, null);
        DBAdapter.getInstance().close();
        return (int) approvedVisitPlans + getCountOfapprovedCoachPlans(isCurrentPeriod);
    }

    /**
     * Counts CoachPlan rows in the period for the listed coaching employees whose Status differs
     * from the Rejected code. The inner select returns one row per plan, so count(*) equals the
     * row count, and BETWEEN includes both period bounds.
     */
    private int getCoachPlansCount(boolean isCurrentPeriod){
        int PeriodID = isCurrentPeriod ? PeriodDAL.getCurrentPeriod().PeriodID : PeriodDAL.getCurrentPeriod().PeriodID - 1;
        String groupPlansCount = "select count(*) from (select  Date(PlanDate) from CoachPlan where  PlanDate between (select FromDate from Period where PeriodID = " + PeriodID + "  ) " +
                " and (select ToDate from Period where PeriodID = " + PeriodID + "  ) " +
                " and Status !=  " + PharmaConstants.CallPlanStatus.Rejected.code + " and FK_CoachingEmployeeID in " + EmployeeIds + " and ROW_STATE !=3 )";
        ShiftDAL.getAllShifts();
        long count = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), groupPlansCount, null);
        DBAdapter.getInstance().close();
        return (int) count;
    }
    /**
     * Same CoachPlan count restricted to Status 1.
     */
    private int getCountOfpenddingCoachPlans(boolean isCurrentPeriod){
        int PeriodID = isCurrentPeriod ? PeriodDAL.getCurrentPeriod().PeriodID : PeriodDAL.getCurrentPeriod().PeriodID - 1;
        String groupPlansCount = "select count(*) from (select  Date(PlanDate) from CoachPlan where  PlanDate between (select FromDate from Period where PeriodID = " + PeriodID + "  ) " +
                " and (select ToDate from Period where PeriodID = " + PeriodID + "  ) " +
                " and Status =1  and FK_CoachingEmployeeID in " + EmployeeIds + " and ROW_STATE !=3 )";
        ShiftDAL.getAllShifts();
        long count = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), groupPlansCount, null);
        DBAdapter.getInstance().close();
        return (int) count;
    }
    /**
     * Same CoachPlan count restricted to Status 0.
     */
    private int getCountOfdraftCoachPlans(boolean isCurrentPeriod){
        int PeriodID = isCurrentPeriod ? PeriodDAL.getCurrentPeriod().PeriodID : PeriodDAL.getCurrentPeriod().PeriodID - 1;
        String groupPlansCount = "select count(*) from (select  Date(PlanDate) from CoachPlan where  PlanDate between (select FromDate from Period where PeriodID = " + PeriodID + "  ) " +
                " and (select ToDate from Period where PeriodID = " + PeriodID + "  ) " +
                " and Status =0 and FK_CoachingEmployeeID in " + EmployeeIds + " and ROW_STATE !=3 )";
        ShiftDAL.getAllShifts();
        long count = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), groupPlansCount, null);
        DBAdapter.getInstance().close();
        return (int) count;
    }
    /**
     * Same CoachPlan count restricted to Status 2.
     */
    private int getCountOfapprovedCoachPlans(boolean isCurrentPeriod){
        int PeriodID = isCurrentPeriod ? PeriodDAL.getCurrentPeriod().PeriodID : PeriodDAL.getCurrentPeriod().PeriodID - 1;
        String groupPlansCount = "select count(*) from (select  Date(PlanDate) from CoachPlan where  PlanDate between (select FromDate from Period where PeriodID = " + PeriodID + "  ) " +
                " and (select ToDate from Period where PeriodID = " + PeriodID + "  ) " +
                " and Status =2  and FK_CoachingEmployeeID in " + EmployeeIds + " and ROW_STATE !=3 )";
        ShiftDAL.getAllShifts();
        long count = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), groupPlansCount, null);
        DBAdapter.getInstance().close();
        return (int) count;
    }
    /**
     * Filters by FK_PeriodID rather than by date. Calls sharing a groupcallid count once, e.g.
     * three rows with groupcallid 7 and one ungrouped call 15 give 2.
     */
    private int getPendingVistsCount(boolean isCurrentPeriod) {
        int PeriodID = isCurrentPeriod ? PeriodDAL.getCurrentPeriod().PeriodID : PeriodDAL.getCurrentPeriod().PeriodID - 1;
        String getPendingVistsQuery = "select count(distinct coalesce(groupcallid,callid) ) from Call where FK_PeriodID = " + PeriodID + " and FK_EmployeeID in " + EmployeeIds + " and Status in(0) ";
        long pendingVists = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), getPendingVistsQuery, null);
        DBAdapter.getInstance().close();
        return (int) pendingVists;
    }

    /**
     * Same grouping rule as the pending count, restricted to Status 1.
     */
    private int getApprovedVistsCount(boolean isCurrentPeriod) {
        int PeriodID = isCurrentPeriod ? PeriodDAL.getCurrentPeriod().PeriodID : PeriodDAL.getCurrentPeriod().PeriodID - 1;
        String getApprovedVistsQuery = "select count(distinct coalesce(groupcallid,callid) ) from Call where FK_PeriodID = " + PeriodID + " and FK_EmployeeID in " + EmployeeIds + " and Status in(1) ";
        long pendingVists = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), getApprovedVistsQuery, null);
        DBAdapter.getInstance().close();
        return (int) pendingVists;
    }

    /**
     * The CASE yields null for rows whose IsPlanned is not 1, and count ignores nulls. Only
     * planned groups with Status 0 or 1 and CallDate inside the period are counted.
     */
    private int getPlannedVistsCount(boolean isCurrentPeriod){
        int PeriodID = isCurrentPeriod ? PeriodDAL.getCurrentPeriod().PeriodID : PeriodDAL.getCurrentPeriod().PeriodID - 1;
        String plannedVistsCount = " select  count(distinct case when call.IsPlanned = 1 then coalesce(groupcallid,callid) else null end)  from Call where FK_EmployeeId in "
                + EmployeeIds + " and CallDate between (select FromDate from Period where PeriodID = " + PeriodID
                + " ) and (select ToDate from Period where PeriodID = " + PeriodID + " ) and Status in (1,0)" ;
        long count = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), plannedVistsCount, null);
        DBAdapter.getInstance().close();
        return (int) count;
    }
    /**
     * Mirror of the planned count with IsPlanned = 0.
     */
    private int getUnPlannedVistsCount(boolean isCurrentPeriod){
        int PeriodID = isCurrentPeriod ? PeriodDAL.getCurrentPeriod().PeriodID : PeriodDAL.getCurrentPeriod().PeriodID - 1;
        String plannedVistsCount = " select  count(distinct case when call.IsPlanned = 0 then coalesce(groupcallid,callid) else null end)  from Call where FK_EmployeeId in "
                + EmployeeIds + " and CallDate between (select FromDate from Period where PeriodID = " + PeriodID
                + " ) and (select ToDate from Period where PeriodID = " + PeriodID + " ) and Status in (1,0)" ;
        long count = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), plannedVistsCount, null);
        DBAdapter.getInstance().close();
        return (int) count;
    }
    /**
     * Sums the Frequency column of the period's employee-customer rows for the listed employees,
     * giving the expected number of visits.
     */
    private int getTargetCount(boolean isCurrentPeriod) {
        int PeriodID = isCurrentPeriod ? PeriodDAL.getCurrentPeriod().PeriodID : PeriodDAL.getCurrentPeriod().PeriodID - 1;
        String target = "select sum(Frequency) from VW_EmployeeCustomerPeriod " +
                "where FK_PeriodID = " + PeriodID + " and " +
                "FK_EmployeeID in " + EmployeeIds ;
        long targets = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), target, null);
        DBAdapter.getInstance().close();
        return (int) targets;

    }
    /**
     * Total distinct visits (grouped calls once) in the period with Status 0 or 1; the non-target
     * and non-detailing bars subtract from this.
     */
    private int getAllCallsCount(boolean isCurrentPeriod){
        int PeriodID = isCurrentPeriod ? PeriodDAL.getCurrentPeriod().PeriodID : PeriodDAL.getCurrentPeriod().PeriodID - 1;
        String target = "select count(distinct coalesce(groupcallid,callid) ) from Call where FK_PeriodID = " + PeriodID + " and FK_EmployeeID in " + EmployeeIds + " and Status in(1,0) ";
        long allCalls = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), target, null);
        DBAdapter.getInstance().close();
        return (int) allCalls;
    }
    /**
     * Non-target visits are all visits minus those on target customers, e.g. 30 visits with 22 on
     * target customers gives 8. Both underlying queries run again here.
     */
    private int getNotTargetCallsCount(boolean isCurrentPeriod){
        int notTargetVisits = getAchievedTargetVisitsCount(isCurrentPeriod);
        int allCalls = getAllCallsCount(isCurrentPeriod);
        int notTariget = allCalls - notTargetVisits;
        return notTariget;
    }
    /**
     * Complement of the detailing count, e.g. 30 visits with 18 carrying products gives 12.
     */
    private int getNotDetailingCallsCount(boolean isCurrentPeriod){
        int detailingCount = getAchievedDetailingVisitsCount(isCurrentPeriod);
        int allCallCount = getAllCallsCount(isCurrentPeriod);
        return  allCallCount - detailingCount;
    }
    /**
     * Stacked variant: every entry carries a four-slot stack with one filled slot. Bar 0 holds the
     * target in slot 0, bar 1 the plans in slot 1, and bar 2 the planned and unplanned values in
     * slots 2 and 3. The third data set is added only when the planned-vs-unplanned view returns a
     * row.
     */
    private ChartFragment createPerformanceChart(boolean isCurrentPeriod) {
        String groups[] = {"Target Visits"};
        String groups3[] = {"Visit Plans"};
        String groups2[] = {"Planned Visits", "Unplanned Visits"};
        int[] greenShades = new int[2];
        int[] purpleShades = new int[2];
        int[] redshades = new int[1];
        int[] lightBlue = new int[1];
        // Colors are slices of the library palettes: the first two VORDIPLOM entries, the next
        // two, the fifth, and the first MATERIAL entry.
        System.arraycopy(ColorTemplate.VORDIPLOM_COLORS, 0, greenShades, 0, 2);
        System.arraycopy(ColorTemplate.VORDIPLOM_COLORS, 2, purpleShades, 0, 2);
        System.arraycopy(ColorTemplate.VORDIPLOM_COLORS, 4, redshades, 0, 1);
        System.arraycopy(ColorTemplate.MATERIAL_COLORS, 0, lightBlue, 0, 1);
        ArrayList<IBarDataSet> sets = new ArrayList<>();
        ArrayList<BarEntry> group1 = new ArrayList<BarEntry>();
        group1.add(new BarEntry(0f, new float[]{getTargetCount(isCurrentPeriod), 0, 0, 0}));
        sets.add(getBarDataSet(group1, redshades, groups));
        ArrayList<BarEntry> group0 = new ArrayList<BarEntry>();
        group0.add(new BarEntry(1f, new float[]{0, getMyPlansCount(isCurrentPeriod), 0, 0}));
        sets.add(getBarDataSet(group0, lightBlue, groups3));
        ArrayList<BarEntry> group = new ArrayList<>();
        if (getBarEntriesForPlanningReport(isCurrentPeriod) != null) {
            group.add(getBarEntriesForPlanningReport(isCurrentPeriod));
        }
        if (group.size() > 0) {
            sets.add(getBarDataSet(group, greenShades, groups2));
        }

        // The three labels line up with x positions 0, 1 and 2 of the bars above.
        ChartFormatter formatter = new ChartFormatter(new String[]{"Target Visits", "Visit Plans", "Planned Vs Unplanned Visits"});
        ChartFragment chartFragment = new ChartFragment(this, sets, formatter);
        return chartFragment;
    }

    /**
     * Builds the chart shown by both replace paths: ten single-value bars, each its own data set
     * so it gets its own color and legend entry. A bar's x position equals its index into groups
     * and colors, so "Target Visits" at index 9 sits at x = 9. It runs on the async task's pool
     * thread and issues every count query there.
     */
    private ChartFragment createPerformanceChartEnhanced(boolean isCurrentPeriod) {
        String groups[] = {
                "Non-Detailing Visits",
                "Detailing Visits",
                "Unplanned Visits",
                "Planned Visits",
                "Non-Target Visits Done",
                "Target Visits – Remaining",
                "Target Visits – Achieved",
                "Total Visits",
                "Visit Plans",
                "Target Visits"};

        // Indexed the same way as groups, so colors[i] paints the bar at x = i.
        int[] colors = getColors();

        ArrayList<IBarDataSet> sets = new ArrayList<>();
        //target visits
        ArrayList<BarEntry> group5 = new ArrayList<>();
        group5.add(new BarEntry(9, getTargetCount(isCurrentPeriod)));
        sets.add(getBarDataSet(group5, colors[9], groups[9]));
        //plan visits
        ArrayList<BarEntry> group4 = new ArrayList<>();
        group4.add(new BarEntry(8, getMyPlansCount(isCurrentPeriod)));
        sets.add(getBarDataSet(group4, colors[8], groups[8]));
        //total visits
        ArrayList<BarEntry> group3 = new ArrayList<>();
        group3.add(new BarEntry(7, getAllCallsCount(isCurrentPeriod)));
        sets.add(getBarDataSet(group3, colors[7], groups[7]));
        //target visits achieved
        ArrayList<BarEntry> group2 = new ArrayList<>();
        group2.add(new BarEntry(6, getAchievedTargetVisitsCount(isCurrentPeriod)));
        sets.add(getBarDataSet(group2, colors[6], groups[6]));
        // target visits remaining
        ArrayList<BarEntry> group6 = new ArrayList<>();
        group6.add(new BarEntry(5, getRemainingTargetVisitsCount(isCurrentPeriod)));
        sets.add(getBarDataSet(group6, colors[5], groups[5]));
        //non-target visits
        ArrayList<BarEntry> group7 = new ArrayList<>();
        group7.add(new BarEntry(4, getNotTargetCallsCount(isCurrentPeriod)));
        sets.add(getBarDataSet(group7, colors[4], groups[4]));
        // planned visits
        ArrayList<BarEntry> group0 = new ArrayList<>();
        // The positional overload always returns an entry, so the planned bar at x = 3 is always
        // added.
        if (getBarEntriesForPlaned(isCurrentPeriod, 3) != null) {
            group0.add(getBarEntriesForPlaned(isCurrentPeriod, 3));
        }
        if (group0.size() > 0) {
            sets.add(getBarDataSet(group0, colors[3], groups[3]));
        }
        // unplanned visits
        ArrayList<BarEntry> group = new ArrayList<>();
        if (getBarEntriesForUnPlaned(isCurrentPeriod, 2) != null) {
            group.add(getBarEntriesForUnPlaned(isCurrentPeriod, 2));
        }
        if (group.size() > 0) {
            sets.add(getBarDataSet(group, colors[2], groups[2]));
        }
        // Detailing visits at x = 1; the bar at x = 0 is the remainder of total visits after
        // these.
        ArrayList<BarEntry> group8 = new ArrayList<>();
        group8.add(new BarEntry(1, getAchievedDetailingVisitsCount(isCurrentPeriod)));
        sets.add(getBarDataSet(group8, colors[1], groups[1]));
        ArrayList<BarEntry> group9 = new ArrayList<>();
        group9.add(new BarEntry(0, getNotDetailingCallsCount(isCurrentPeriod)));
        sets.add(getBarDataSet(group9, colors[0], groups[0]));

        // The full ten-label array is passed, so each axis index maps straight to its label.
        ChartFormatter formatter = new ChartFormatter(groups);
        ChartFragment chartFragment = new ChartFragment(this, sets, formatter);
        return chartFragment;
    }

    /**
     * Target minus target visits already done; it goes negative when visits exceed the target,
     * e.g. target 40 with 45 achieved gives -5.
     */
    private int getRemainingTargetVisitsCount(boolean isCurrentPeriod) {
        int targetvisits = getTargetCount(isCurrentPeriod);
        int totalVisits = getAchievedTargetVisitsCount(isCurrentPeriod);
        return targetvisits - totalVisits;
    }

    /**
     * Index i gives the color of the bar at x = i in the enhanced chart. getResources throws
     * IllegalStateException if the fragment is not attached when the background task reaches this.
     */
    private int[] getColors() {
        int[] loction = new int[10];
        loction[9] = getResources().getColor(R.color.gray);
        loction[8] = getResources().getColor(R.color.LightBlue);
        loction[7] = getResources().getColor(R.color.LightPurble);

        loction[6] = getResources().getColor(R.color.Green);
        loction[5] = getResources().getColor(R.color.red);

        loction[4] = getResources().getColor(R.color.Orange);

        loction[3] = getResources().getColor(R.color.LightGreen);

        loction[2] = getResources().getColor(R.color.LightOrange);

        loction[1] = getResources().getColor(R.color.LightPink);

        loction[0] = getResources().getColor(R.color.LightYellow);

        return loction;
    }

    /**
     * Non-stacked variant: one data set of plain entries, with the four labels and the first four
     * VORDIPLOM colors handed to ChartFragment together.
     */
    private ChartFragment createPerformanceChartNotStacked(boolean isCurrentPeriod) {
        String groups[] = {"Target Visits", "Visit Plans", "Planned Visits", "Unplanned Visits"};
        int[] greenShades = new int[2];
        int[] purpleShades = new int[2];
        int[] redshades = new int[1];
        int[] lightBlue = new int[1];
        System.arraycopy(ColorTemplate.VORDIPLOM_COLORS, 0, greenShades, 0, 2);
        System.arraycopy(ColorTemplate.VORDIPLOM_COLORS, 2, purpleShades, 0, 2);
        System.arraycopy(ColorTemplate.VORDIPLOM_COLORS, 4, redshades, 0, 1);
        System.arraycopy(ColorTemplate.MATERIAL_COLORS, 0, lightBlue, 0, 1);


        int[] shades = new int[4];

        System.arraycopy(ColorTemplate.VORDIPLOM_COLORS, 0, shades, 0, 4);


        ArrayList<BarEntry> group1 = new ArrayList<BarEntry>();
        group1.add(new BarEntry(0f, getTargetCount(isCurrentPeriod)));
        group1.add(new BarEntry(1f, getMyPlansCount(isCurrentPeriod)));

        // The view is queried once for this check and again by each of the two helpers inside; the
        // planned and unplanned entries are added only when it has a row.
        if (getBarEntriesForPlanningReport(isCurrentPeriod) != null) {
            group1.add(getBarEntriesForPlaned(isCurrentPeriod));
            group1.add(getBarEntriesForUnPlaned(isCurrentPeriod));
        }

        ChartFormatter formatter = new ChartFormatter(new String[]{"Target Visits", "Visit Plans", "Planned Visits", "Unplanned Visits"});
        ChartFragment chartFragment = new ChartFragment(this, group1, formatter, groups, shades);

        return chartFragment;
    }

    /**
     * All CallPlan rows in the period whose Status is not 3, plus every non-rejected CoachPlan,
     * e.g. 25 call plans and 4 coach plans give 29.
     */
    private int getMyPlansCount(boolean isCurrentPeriod) {
        int PeriodID = isCurrentPeriod ? PeriodDAL.getCurrentPeriod().PeriodID : PeriodDAL.getCurrentPeriod().PeriodID - 1;
        String getApprovedVisitPlanssQuery = "select Count() from CallPlan where CallDate >= (SELECT FromDate from Period where PeriodID =" + PeriodID + " )" +
                " and CallDate<=( SELECT ToDate from Period where PeriodID =" + PeriodID + ") " +
                " and  Status !=3 and ROW_STATE !=3  and FK_PlanAssignedToID in " + EmployeeIds;
        long myPlans = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), getApprovedVisitPlanssQuery, null);
        DBAdapter.getInstance().close();
        return (int) myPlans + getCoachPlansCount(isCurrentPeriod);
    }

    /**
     * Counts distinct visit groups in the period with Status 0 or 1 whose organization or doctor
     * clinic appears in EmployeeCustomers with Frequency above zero for that period. AND binds
     * tighter than OR, so each null check pairs with its own IN test. The customer subqueries
     * filter on period and Frequency only, not on the employee list.
     */
    private int getAchievedTargetVisitsCount(boolean isCurrentPeriod) {

        int PeriodID = isCurrentPeriod ? PeriodDAL.getCurrentPeriod().PeriodID : PeriodDAL.getCurrentPeriod().PeriodID - 1;
        String getRevisedCallPlanssQuery = "SELECT count(distinct coalesce(groupcallid,callid) ) from Call " +
                " where FK_PeriodID = " + PeriodID + " and FK_EmployeeID in " + EmployeeIds +
                " and Status in (1,0) " +
                " and (FK_OrganizationID is not null and FK_OrganizationID in " +
                "(select FK_OrganizationID from EmployeeCustomers where Frequency > 0 and FK_PeriodID  = " + PeriodID + ") or " +
                "FK_DoctorClinic is not null and FK_DoctorClinic in" +
                "(select FK_DoctorClinicID from EmployeeCustomers where Frequency > 0 and  FK_PeriodID  = " + PeriodID + "))";
        long myPlans = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), getRevisedCallPlanssQuery, null);
        DBAdapter.getInstance().close();
        return (int) myPlans;
    }

    /**
     * A visit group counts as detailing when any of its rows has a CallID referenced by at least
     * one CallProduct row.
     */
    private int getAchievedDetailingVisitsCount(boolean isCurrentPeriod) {
        int PeriodID = isCurrentPeriod ? PeriodDAL.getCurrentPeriod().PeriodID : PeriodDAL.getCurrentPeriod().PeriodID - 1;
        String getRevisedCallPlanssQuery = "SELECT count(distinct coalesce(groupcallid,callid)) from Call  where FK_PeriodID = " + PeriodID + " and FK_EmployeeID in " + EmployeeIds + " and Status in (1,0)  and (CallID is not null and CallID in (select FK_CallID from CallProduct))";
        long myPlans = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), getRevisedCallPlanssQuery, null);
        DBAdapter.getInstance().close();
        return (int) myPlans;
    }

    /**
     * Achievement bars come first from x = 2 upward, then the planning bar; it reads the
     * currentPeriod field rather than taking a period argument.
     */
    private ArrayList<BarEntry> getBarEntries(ArrayList<VW_Achievement> vw_achievements) {
        ArrayList<BarEntry> entries = new ArrayList<>();

        entries.addAll(getBarEntriesForAchievments(vw_achievements));
        BarEntry barEntries = getBarEntriesForPlanningReport(currentPeriod);
        if (barEntries != null) {
            entries.add(barEntries);
        }
        return entries;
    }

    /**
     * Stacked data set: the legend label is the first group name, colors cycle over the stack
     * slots, and the stack labels name each slot.
     */
    private BarDataSet getBarDataSet(ArrayList<BarEntry> group1, int[] background, String[] groups) {
        BarDataSet dataset1 = new BarDataSet(group1, groups[0]);
        dataset1.setDrawIcons(false);
        dataset1.setColors(background);
        dataset1.setStackLabels(groups);
        return dataset1;
    }

    /**
     * Single-value data set painted in one color and labelled with the given name.
     */
    private BarDataSet getBarDataSet(ArrayList<BarEntry> group1, int background, String groups) {
        BarDataSet dataset1 = new BarDataSet(group1, groups);
        dataset1.setDrawIcons(false);
        dataset1.setColors(new int[]{background});

        return dataset1;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The filter menu provides the period and employee action views that onPrepareOptionsMenu
        // wires up.
        inflater.inflate(R.menu.filter, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Called on every menu preparation; the period spinner sets itself up only once, and the
        // employee spinner reuses its adapter.
        initPeriodSpinner(menu);
        initEmployeeSpinner(menu);
    }

    private void initEmployeeSpinner(Menu menu) {
        // Both action views use the same spinner id, so the lookup is scoped to this item's action
        // view.
        employeeSpinner = (Spinner) menu.findItem(R.id.employee).getActionView().findViewById(R.id.spinnerGiveawayType);
        ArrayList<SpinnerHolder> employees = new ArrayList<SpinnerHolder>();
        // Sentinel rows wrap the list: a "-1" header at the top and a "-2" Apply row at the
        // bottom. applyFilter later parses each selected ID with Integer.parseInt.
        employees.add(new SpinnerHolder("Select Employee", false, "-1"));
        for (EmployeeCustomers e : empolyees) {
            // The logged-in employee starts checked, matching the one-id list set in onCreate.
            if (e.FK_EmployeeID.equals(SystemUserDAL.getEmployeeID())) {
                employees.add(new SpinnerHolder(e.EmployeeName, true, "" + e.FK_EmployeeID));
            } else {
                employees.add(new SpinnerHolder(e.EmployeeName, false, "" + e.FK_EmployeeID));
            }
        }
        employees.add(new SpinnerHolder("Apply", false, "-2"));

        // The freshly built list reaches the spinner only when the adapter is first created; later
        // calls keep the existing adapter and its selections.
        if (adapter == null) {
            adapter = new CustomMultiCheckSpinnerAdapter(getActivity(), this, R.layout.spinner_item, employees);
        }
        employeeSpinner.setAdapter(adapter);
        employeeSpinner.setFocusable(true);

    }

    /**
     * Shows a wait dialog, builds the enhanced chart on the thread pool and swaps it in on the
     * main thread. Calls can overlap on THREAD_POOL_EXECUTOR, and the last one to finish leaves
     * its chart in the container.
     */
    public void replaceFragmentAsync() {
        new AsyncTask<Void, Void, Fragment>() {


            @Override
            protected void onPreExecute() {

                // A new dialog is shown only when none is showing, so overlapping loads share one
                // dialog, which the first finisher dismisses.
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.please_wait));
                } else if (!progressDialog.isShowing()) {
                    progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.please_wait));
                }
            }

            @Override
            protected Fragment doInBackground(Void... params) {
                // currentPeriod and EmployeeIds are read here on the pool thread, at the moment
                // the build runs.
                return createPerformanceChartEnhanced(currentPeriod);
            }

            @Override
            protected void onPostExecute(Fragment fragment) {
                super.onPostExecute(fragment);
                // The chart is swapped in first and the dialog dismissed after, so the old chart
                // stays visible until the new one is ready.
                replaceFragment(fragment);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds the chart on the caller's thread and uses commit(), which throws if the state has
     * already been saved.
     */
    private void replaceFragment() {
        fm.beginTransaction().replace(R.id.singleFragmentContainer, createPerformanceChartEnhanced(currentPeriod), "").commit();
    }

    /**
     * An empty tag is used. The container always holds exactly one chart fragment. A chart that
     * arrives after the screen saved its state is dropped; the re-created screen loads its own.
     */
    private void replaceFragment(Fragment fragment) {
        fm.beginTransaction().replace(R.id.singleFragmentContainer, fragment, "").commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed so the dialog does not outlive the fragment when it is destroyed mid-load.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Position 0 of R.array.periods means the current period and position 1 the previous one. The
     * adapter check makes setup run once per spinner instance.
     */
    private void initPeriodSpinner(Menu menu) {
        Spinner periodSpinner = (Spinner) menu.findItem(R.id.period).getActionView().findViewById(R.id.spinnerGiveawayType);
        if (periodSpinner.getAdapter() != null) {
            return;
        }
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.your_selected_spinner_item, getActivity().getResources().getStringArray(R.array.periods));
        periodSpinner.setAdapter(spinnerArrayAdapter);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        // Restores the remembered entry; the initial selection event then matches currentPeriod
        // and triggers no reload.
        periodSpinner.setSelection(spinnerPosition);
        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A reload happens only when the chosen entry actually changes the period, so
                // reselecting the same entry does nothing.
                if (position == 0) {
                    spinnerPosition = 0;
                    //refreshCurrent
                    if (currentPeriod == false) {
                        currentPeriod = true;
                        refreshByQuery();

                    }
                } else if (position == 1) {
                    spinnerPosition = 1;
                    //refreshPrevious
                    if (currentPeriod == true) {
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

    /**
     * Reads the first row of the planned-vs-unplanned view and puts Planned and Unplanned in stack
     * slots 2 and 3 at x = 2, matching the four-slot stacks of createPerformanceChart. It returns
     * null when the view has no rows.
     */
    private BarEntry getBarEntriesForPlanningReport(Boolean isCurrentPeriod) {
        SmartList<VW_PlannedVsUnplanned> planing = CallDAL.getPlannedVsUnplanned(isCurrentPeriod);
        if (planing == null || planing.size() == 0) {
            return null;
        }
        VW_PlannedVsUnplanned instance = CallDAL.getPlannedVsUnplanned(isCurrentPeriod).get(0);
        BarEntry barEntries = new BarEntry(2f, new float[]{0, 0, instance.Planned, instance.Unplanned});

        return barEntries;
    }

    /**
     * Never null; the value comes from the Call table count at the caller's x position.
     */
    private BarEntry getBarEntriesForPlaned(Boolean isCurrentPeriod, int position) {
        BarEntry barEntries = new BarEntry(position, getPlannedVistsCount(isCurrentPeriod));
        return barEntries;
    }

    private BarEntry getBarEntriesForUnPlaned(Boolean isCurrentPeriod, int position) {
        BarEntry barEntries = new BarEntry(position, getUnPlannedVistsCount(isCurrentPeriod));
        return barEntries;
    }

    /**
     * View-based overload at fixed x = 3; it returns null when the view has no rows.
     */
    private BarEntry getBarEntriesForPlaned(Boolean isCurrentPeriod) {
        SmartList<VW_PlannedVsUnplanned> planing = CallDAL.getPlannedVsUnplanned(isCurrentPeriod);
        if (planing == null || planing.size() == 0) {
            return null;
        }
        VW_PlannedVsUnplanned instance = CallDAL.getPlannedVsUnplanned(isCurrentPeriod).get(0);
        BarEntry barEntries = new BarEntry(3f, instance.Planned);
        return barEntries;
    }

    /**
     * View-based overload at fixed x = 4; it returns null when the view has no rows.
     */
    private BarEntry getBarEntriesForUnPlaned(Boolean isCurrentPeriod) {
        SmartList<VW_PlannedVsUnplanned> planing = CallDAL.getPlannedVsUnplanned(isCurrentPeriod);
        if (planing == null || planing.size() == 0) {
            return null;
        }
        VW_PlannedVsUnplanned instance = CallDAL.getPlannedVsUnplanned(isCurrentPeriod).get(0);
        BarEntry barEntries = new BarEntry(4f, instance.Unplanned);
        return barEntries;

    }

    /**
     * One stacked entry per achievement from x = 2 upward, with Actual in slot 2 and Planned in
     * slot 3.
     */
    private ArrayList<BarEntry> getBarEntriesForAchievments(ArrayList<VW_Achievement> achievements) {
        ArrayList<BarEntry> entries = new ArrayList<>();
        int position = 2;
        for (VW_Achievement achievement : achievements) {
            entries.add(new BarEntry(position++, new float[]{0, 0, achievement.Actual, achievement.Planned}));
        }
        Log.i("asdasd", entries.size() + "and" + achievements.size());
        return entries;
    }

    private String[] getXlabels() {
        return new String[]{
                "Adherent-Actual Visits",
                "Planned-Unplanned"
        };
    }

    // Closes the spinner's open drop-down by invoking its hidden onDetachedFromWindow
    public static void hideSpinnerDropDown(Spinner spinner) {
        try {
            // getDeclaredMethod only finds a method that Spinner itself declares; when the lookup
            // or call fails, the exception is printed and the drop-down stays open.
            Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
            method.setAccessible(true);
            method.invoke(spinner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No action is taken when individual employees are checked; the filter only changes in
     * applyFilter.
     */
    @Override
    public void optionItemSelected(Boolean isCanceled) {

    }

    @Override
    public void applyFilter() {
        // The drop-down is closed and the spinner disabled while the ids are rebuilt.
        // setSelection(0) puts the "Select Employee" header back on display, and the spinner is
        // enabled again at the end.
        hideSpinnerDropDown(employeeSpinner);
        employeeSpinner.setEnabled(false);
        employeeSpinner.setFocusable(false);
        employeeSpinner.setSelection(0);
        ArrayList<String> Ids = new ArrayList<String>();
        for (SpinnerHolder item : adapter.getSelectedItems()) {
            String appendString = item.getID();
            Ids.add(appendString);
            Log.i("employeeSelected", item.getID());
        }

        // Nothing reloads when the selection matches the current ids. An empty selection counts as
        // a change, and refreshByQuery then shows the noEmployee view.
        if (filterChanged(Ids)) {
            empolyeesIds = new ArrayList<>();
            for (String ID :
                    Ids) {
                empolyeesIds.add(Integer.parseInt(ID));
            }
            EmployeeIds = TextUtils.join(",", empolyeesIds);
            // This form has no spaces, e.g. "(12,40)", unlike the "( 12 )" built in onCreate; both
            // are valid SQL lists.
            EmployeeIds = "(" + EmployeeIds + ")";

            refreshByQuery();
        }
        employeeSpinner.setEnabled(true);
        employeeSpinner.setFocusable(true);

    }

    /**
     * The comparison is by position and order. With current ids [12, 40], the selection ["12",
     * "40"] returns false, ["40", "12"] returns true, and a list of a different size returns true
     * at once.
     */
    private boolean filterChanged(ArrayList<String> ids) {
        if (ids.size() == empolyeesIds.size()) {
            int i = 0;
            for (String id :
                    ids) {
                if (!id.equals(empolyeesIds.get(i).toString())) {
                    return true;
                } else {
                    i++;
                }
            }
            return false;
        }
        return true;
    }
}
