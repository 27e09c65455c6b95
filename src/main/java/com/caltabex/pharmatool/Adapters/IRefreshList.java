package com.caltabex.pharmatool.Adapters;

import com.caltabex.pharmatool.DAL.Objects.Views.VW_TargetEmployeeCustomerPeriod;
import com.caltabex.pharmatool.business.CallBusiness;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implemented by a screen whose list an adapter changes: it refreshes the list or its count.
 */
public interface IRefreshList {

    void refreshListAfterDelete();

    void updateListCount(int count);

    void refreshList(int periodId, CallBusiness.CallPlanStatus status, CallBusiness.RefreshCutomerList refreshType, Calendar refreshDate, ArrayList<VW_TargetEmployeeCustomerPeriod> customers);

    void refreshList(int periodId, CallBusiness.CallPlanStatus status, CallBusiness.RefreshCutomerList refreshType, Calendar refreshDate);

    void refreshList(int periodId, CallBusiness.CallPlanStatus status, CallBusiness.RefreshCutomerList refreshType);
}
