/*
 * Collects conflict flags found while checking a leave, plan or activity, and turns them into a
 * message resource and pass or fail answers. getErrorMsg checks the single-cause flags in a fixed
 * priority, then picks a message from msgs using the call and leave flags. isSuccessful and
 * isCoachPlanValid each test a different subset of the flags.
 */
package com.caltabex.pharmatool.dialogActivities;

import com.caltabex.pharmatool.R;

class EmployeeLeavesRes {
    public boolean confCalls;
    public boolean confLeaves;
    public boolean confPlans;
    public boolean confActivities;
    public boolean confForSubEmployeeLeaves;
    public boolean confForSubEmployeeActivities;
    public boolean confForEmployeeCoachPlans;
    public boolean confForSubEmployeeCoachPlans;

    /**
     * Index 0 is null for no conflict; indexes 1-3 are reached through the calls/leaves index, and
     * 8-12 through the single-flag checks.
     */
    private final Integer[] msgs =
        {null, R.string.ConflictCalls, R.string.ConflictEmployeeLeaves, R.string.ConflictEmployeeLeaves_Calls,
                R.string.ConflictCallPlans, R.string.ConflictCalls_CallPlans, R.string.ConflictEmployeeLeaves_CallPlans,
                R.string.AllConflicts, R.string.ConflictActivities, R.string.ConflictSubEmployeeActivities,
                R.string.ConflictSubEmployeeLeaves, R.string.confForEmployeeCoachPlans, R.string.confForSubEmployeeCoachPlans};

    public Integer getErrorMsg() {
        if (confActivities) {
            return msgs[8];
        }
        if (confForSubEmployeeLeaves) {
            return msgs[10];
        }

        if (confForSubEmployeeActivities)
            return msgs[9];

        if (confForEmployeeCoachPlans) {
            return msgs[11];
        }

        if (confForSubEmployeeCoachPlans) {
            return msgs[12];
        }

        // Calls add 1 and leaves add 2: calls only gives 1 (ConflictCalls), leaves only gives 2,
        // both give 3 (ConflictEmployeeLeaves_Calls), and neither gives 0, which returns null.
        int index =
                (confCalls ? 1 : 0) +
                        2 * (confLeaves ? 1 : 0 );
        return msgs[index];
    }

    public boolean isSuccessful() {
        // The sub-employee flags, confPlans and confForSubEmployeeCoachPlans do not fail this
        // check.
        return !confCalls && !confLeaves && !confActivities && !confForEmployeeCoachPlans;
    }

    public boolean isCoachPlanValid() {
        // Every flag except confCalls makes a coach plan invalid.
        return !confLeaves && !confActivities && !confForSubEmployeeActivities && !confForSubEmployeeLeaves &&
                !confPlans && !confForEmployeeCoachPlans && !confForSubEmployeeCoachPlans;

    }
}
