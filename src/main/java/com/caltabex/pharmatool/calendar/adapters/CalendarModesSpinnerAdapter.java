package com.caltabex.pharmatool.calendar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;
import com.telerik.widget.calendar.CalendarDisplayMode;
import com.telerik.widget.calendar.RadCalendarView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Mode spinner of the plan calendar: the list offers week, month and year in that order (the
 * order CalendarActivity maps positions by), and the closed spinner shows the displayed period,
 * e.g. "March 2026" in month mode. CalendarActivity notifies it whenever the display date moves.
 */
public class CalendarModesSpinnerAdapter extends BaseAdapter {
    private final Context context;
    private final RadCalendarView calendarView;
    private final String[] modes;

    public CalendarModesSpinnerAdapter(Context context, RadCalendarView calendarView) {
        this.context = context;
        this.calendarView = calendarView;
        this.modes = context.getResources().getStringArray(R.array.calendarModes);
    }

    @Override
    public int getCount() {
        return modes.length;
    }

    @Override
    public String getItem(int position) {
        return modes[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false));
        view.setText(getTitle());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false));
        view.setText(getItem(position));
        return view;
    }

    /**
     * The displayed period as the title: the year in year mode, month and year otherwise.
     */
    private String getTitle() {
        Date displayDate = new Date(calendarView.getDisplayDate());
        String pattern = calendarView.getDisplayMode() == CalendarDisplayMode.Year ? "yyyy" : "MMMM yyyy";
        return new SimpleDateFormat(pattern, MyApplication.locale != null ? MyApplication.locale
                : Locale.getDefault()).format(displayDate);
    }
}
