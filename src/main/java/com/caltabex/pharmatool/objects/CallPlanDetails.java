package com.caltabex.pharmatool.objects;

import android.content.Context;

import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.CallBusiness;

/**
 * The month summary of a rep's visit plan shown in the plan details dialog
 * (CallPlanDAL.getCallPlanDetails fills it).
 */
public class CallPlanDetails {

    /**
     * Customers visited more often than their frequency.
     */
    public long AboveCount;
    /**
     * Customers visited less often than their frequency.
     */
    public long BelowCount;
    /**
     * Customers whose planned visits match their frequency.
     */
    public long MatchCount;
    public long CallPlanCount;
    public long CustCount;
    public long ValidCustCount;
    /**
     * Share of customers with at least one planned visit, 0..1.
     */
    public double Coverage;
    /**
     * Share of customers planned at or above their frequency, 0..1.
     */
    public double MatchFrequency;
    /**
     * Share of plans that fall within working hours, 0..1.
     */
    public double MatchingDaysPercentage;
    public double AvailableDays;
    public double MissingDays;
    /**
     * The month's CallPlanStatus code.
     */
    public Integer Status;
    public String Period;
    public String Team;

    /**
     * The status in words: Draft, Submitted, Approved or Rejected.
     */
    public String getStatusString(Context context) {
        CallBusiness.CallPlanStatus status = CallBusiness.CallPlanStatus.fromCode(Status == null
                ? CallBusiness.CallPlanStatus.Draft.convert() : Status);
        switch (status) {
            case Submitted:
                return context.getString(R.string.submitted);
            case Approved:
                return context.getString(R.string.approved);
            case Rejected:
                return context.getString(R.string.rejected);
            default:
                return context.getString(R.string.draft);
        }
    }
}
