package com.caltabex.pharmatool.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_Daily;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.StringUtil;

/**
 * Rows of the daily visit report. The later rows of a group visit (hideFields) show only the
 * customer, so the visit reads as one entry. Supervisors also see who made each visit.
 * curSel 0 (doctor view) lists every row in full.
 */
public class DailyEntAdapter extends EntAdapter<VW_Daily> {

    public static final int DOCTOR_TYPE = 0;

    private final int curSel;
    private final boolean isSupervisor;

    public DailyEntAdapter(SmartList<VW_Daily> list, Activity activity, int curSel, boolean isSupervisor) {
        super(list == null ? new SmartList<VW_Daily>() : list, R.layout.daily_report_row, null, null, activity);
        this.curSel = curSel;
        this.isSupervisor = isSupervisor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null)
            view = LayoutInflater.from(mContext).inflate(R.layout.daily_report_row, parent, false);

        VW_Daily call = (VW_Daily) getItem(position);
        if (call == null)
            return view;
        boolean hide = call.hideFields && curSel != DOCTOR_TYPE;

        ((ImageView) view.findViewById(R.id.ivCustomerIcon)).setImageBitmap(call.customerICon);
        setText(view, R.id.tvCustomer, call.DoctorName != null ? call.DoctorName : call.OrganizationName);
        setText(view, R.id.tvDate, hide ? "" : DateUtil.formatUIDate(call.CallDate));
        setText(view, R.id.tvTime, hide ? "" : StringUtil.nullToString(call.StartTimeFormatted) + " - "
                + StringUtil.nullToString(call.EndTimeFormatted));
        setText(view, R.id.tvDuration, hide ? "" : call.durationUI);
        setText(view, R.id.tvAccount, hide || call.DoctorName == null ? "" : call.OrganizationName);
        setText(view, R.id.tvType, hide ? "" : call.CallType);
        setText(view, R.id.tvStatus, hide ? "" : call.CallStatus);
        setText(view, R.id.tvPlanned, hide ? "" : mContext.getString(call.Unplanned != null && call.Unplanned
                ? R.string.unplanned : R.string.planned));
        setText(view, R.id.tvProducts, hide ? "" : call.ProductNames);

        View employee = view.findViewById(R.id.tvEmployee);
        employee.setVisibility(isSupervisor ? View.VISIBLE : View.GONE);
        if (isSupervisor)
            setText(view, R.id.tvEmployee, hide ? "" : call.SpotEmployeeName);
        return view;
    }

    private static void setText(View row, int id, String text) {
        ((TextView) row.findViewById(id)).setText(StringUtil.nullToString(text));
    }
}
