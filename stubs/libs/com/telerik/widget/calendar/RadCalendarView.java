// Stand-in for Telerik UI for Android's RadCalendarView: a calendar view that holds the display
// date, display mode, selection, adapters, day-cell styles and customization rule, and fires its
// listeners when these change. It draws no grid: getDayCell builds a day's cell with the styles
// and the rule applied, and performCellClick does what a tap on a day does.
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
    private WeekNumbersDisplayMode weekNumbersDisplayMode = WeekNumbersDisplayMode.None;
    private ScrollMode scrollMode = ScrollMode.Plain;
    private CalendarSelectionMode selectionMode = CalendarSelectionMode.Multiple;
    private boolean showTitle = true;
    private boolean drawingVerticalGridLines = true;
    private boolean drawingAllCells = true;
    private boolean horizontalScroll = false;
    private final List<CalendarDayCellStyle> dayCellStyles = new ArrayList<>();
    private Procedure<CalendarCell> customizationRule;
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
        this.weekNumbersDisplayMode = mode;
    }

    public WeekNumbersDisplayMode getWeekNumbersDisplayMode() {
        return weekNumbersDisplayMode;
    }

    public void setScrollMode(ScrollMode scrollMode) {
        this.scrollMode = scrollMode;
    }

    public ScrollMode getScrollMode() {
        return scrollMode;
    }

    public void setSelectionMode(CalendarSelectionMode selectionMode) {
        this.selectionMode = selectionMode;
        if (selectionMode == CalendarSelectionMode.None) {
            selectedDates.clear();
        } else if (selectionMode == CalendarSelectionMode.Single && selectedDates.size() > 1) {
            Long first = selectedDates.get(0);
            selectedDates.clear();
            selectedDates.add(first);
        }
    }

    public CalendarSelectionMode getSelectionMode() {
        return selectionMode;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public boolean getShowTitle() {
        return showTitle;
    }

    public void setDrawingVerticalGridLines(boolean draw) {
        this.drawingVerticalGridLines = draw;
    }

    public boolean isDrawingVerticalGridLines() {
        return drawingVerticalGridLines;
    }

    public void setDrawingAllCells(boolean draw) {
        this.drawingAllCells = draw;
    }

    public boolean isDrawingAllCells() {
        return drawingAllCells;
    }

    public void setHorizontalScroll(boolean horizontalScroll) {
        this.horizontalScroll = horizontalScroll;
    }

    public boolean isHorizontalScroll() {
        return horizontalScroll;
    }

    public void addDayCellStyle(CalendarDayCellStyle style) {
        dayCellStyles.add(style);
        invalidate();
    }

    public void setCustomizationRule(Procedure<CalendarCell> rule) {
        this.customizationRule = rule;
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

    /** The cell of the day holding the given instant, with the matching styles and the rule applied. */
    public CalendarDayCell getDayCell(long date) {
        CalendarDayCell cell = new CalendarDayCell(CalendarTools.getDateStart(date));
        for (CalendarDayCellStyle style : dayCellStyles) {
            if (style.getFilter() == null || style.getFilter().matches(cell, calendar)) {
                style.applyTo(cell);
            }
        }
        if (customizationRule != null) {
            customizationRule.apply(cell);
        }
        return cell;
    }

    /** Does what a tap on the day holding the given instant does: selects it, then tells the listener. */
    public void performCellClick(long date) {
        CalendarDayCell cell = getDayCell(date);
        if (selectionMode == CalendarSelectionMode.Single) {
            selectedDates.clear();
            selectedDates.add(cell.getDate());
        } else if (selectionMode != CalendarSelectionMode.None && !selectedDates.contains(cell.getDate())) {
            selectedDates.add(cell.getDate());
        }
        invalidate();
        if (onCellClickListener != null) {
            onCellClickListener.onCellClick(cell);
        }
    }
}
