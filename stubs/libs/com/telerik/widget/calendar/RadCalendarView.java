// Stand-in for Telerik UI for Android's RadCalendarView: a calendar view that holds the display
// date, display mode, selection and adapters, and fires its listeners when the display date or
// mode changes. It draws no grid: performCellClick does what a tap on a day does.
package com.telerik.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.telerik.android.common.Procedure;
import com.telerik.widget.calendar.events.EventAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RadCalendarView extends FrameLayout {

    public interface OnDisplayDateChangedListener {
        void onDisplayDateChanged(long oldDate, long newDate);
    }

    public interface OnCellClickListener {
        void onCellClick(CalendarCell clickedCell);
    }

    public interface OnDisplayModeChangedListener {
        void onDisplayModeChanged(CalendarDisplayMode oldValue, CalendarDisplayMode newValue);
    }

    private long displayDate = CalendarTools.getDateStart(System.currentTimeMillis());
    private CalendarDisplayMode displayMode = CalendarDisplayMode.Month;
    private final List<Long> selectedDates = new ArrayList<>();
    private CalendarAdapter adapter;
    private EventAdapter eventAdapter;
    private Calendar calendar = Calendar.getInstance();
    private OnDisplayDateChangedListener onDisplayDateChangedListener;
    private OnCellClickListener onCellClickListener;
    private OnDisplayModeChangedListener onDisplayModeChangedListener;

    public RadCalendarView(Context context) {
        this(context, null);
    }

    public RadCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new CalendarAdapter(this);
        eventAdapter = new EventAdapter(this);
    }

    public long getDisplayDate() {
        return displayDate;
    }

    public void setDisplayDate(long value) {
        long oldDate = displayDate;
        displayDate = value;
        if (oldDate != value && onDisplayDateChangedListener != null) {
            onDisplayDateChangedListener.onDisplayDateChanged(oldDate, value);
        }
    }

    public CalendarDisplayMode getDisplayMode() {
        return displayMode;
    }

    public void changeDisplayMode(CalendarDisplayMode mode, boolean animate) {
        CalendarDisplayMode oldMode = displayMode;
        if (oldMode == mode) {
            return;
        }
        displayMode = mode;
        invalidate();
        if (onDisplayModeChangedListener != null) {
            onDisplayModeChangedListener.onDisplayModeChanged(oldMode, mode);
        }
    }

    public List<Long> getSelectedDates() {
        return new ArrayList<>(selectedDates);
    }

    public void setSelectedDates(List<Long> dates) {
        selectedDates.clear();
        if (dates != null) {
            selectedDates.addAll(dates);
        }
        invalidate();
    }

    public CalendarAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(CalendarAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public EventAdapter getEventAdapter() {
        return eventAdapter;
    }

    public void setEventAdapter(EventAdapter eventAdapter) {
        this.eventAdapter = eventAdapter;
        invalidate();
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
        invalidate();
    }

    public void setWeekNumbersDisplayMode(WeekNumbersDisplayMode mode) {
    }

    public void setScrollMode(ScrollMode scrollMode) {
    }

    public void setSelectionMode(CalendarSelectionMode selectionMode) {
        if (selectionMode == CalendarSelectionMode.None) {
            selectedDates.clear();
        } else if (selectionMode == CalendarSelectionMode.Single && selectedDates.size() > 1) {
            Long first = selectedDates.get(0);
            selectedDates.clear();
            selectedDates.add(first);
        }
    }

    public void setShowTitle(boolean showTitle) {
    }

    public void setDrawingVerticalGridLines(boolean draw) {
    }

    public void setDrawingAllCells(boolean draw) {
    }

    public void setHorizontalScroll(boolean horizontalScroll) {
    }

    public void addDayCellStyle(CalendarDayCellStyle style) {
        invalidate();
    }

    public void setCustomizationRule(Procedure<CalendarCell> rule) {
        invalidate();
    }

    public void setOnDisplayDateChangedListener(OnDisplayDateChangedListener listener) {
        this.onDisplayDateChangedListener = listener;
    }

    public void setOnCellClickListener(OnCellClickListener listener) {
        this.onCellClickListener = listener;
    }

    public void setOnDisplayModeChangedListener(OnDisplayModeChangedListener listener) {
        this.onDisplayModeChangedListener = listener;
    }

    /** Redraws the view after its events or settings changed; may be called from any thread. */
    public void notifyDataChanged() {
        postInvalidate();
    }

    /** Does what a tap on the day holding the given instant does: selects it, then tells the listener. */
    public void performCellClick(long date) {
        CalendarDayCell cell = new CalendarDayCell(CalendarTools.getDateStart(date));
        selectedDates.clear();
        selectedDates.add(cell.getDate());
        invalidate();
        if (onCellClickListener != null) {
            onCellClickListener.onCellClick(cell);
        }
    }
}
