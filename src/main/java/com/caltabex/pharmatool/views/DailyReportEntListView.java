package com.caltabex.pharmatool.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.caltabex.pharmatool.Adapters.DailyEntAdapter;
import com.caltabex.pharmatool.R;

/**
 * The daily visit report list: a header row naming the columns of DailyEntAdapter's rows, with the
 * employee column only for supervisors.
 */
public class DailyReportEntListView extends EntListView {

    private View header;

    public DailyReportEntListView(Context context) {
        super(context);
    }

    public DailyReportEntListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DailyReportEntListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows the adapter's rows under a header matching curSel and isSupervisor; a previous header
     * is replaced.
     */
    public void setAdapter(DailyEntAdapter adapter, int curSel, boolean isSupervisor) {
        if (header != null)
            removeHeaderView(header);
        header = LayoutInflater.from(getContext()).inflate(R.layout.daily_report_header, this, false);
        header.findViewById(R.id.tvEmployee).setVisibility(isSupervisor ? View.VISIBLE : View.GONE);
        addHeaderView(header, null, false);
        setAdapter(adapter);
    }
}
