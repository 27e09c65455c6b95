// Stand-in for Telerik UI for Android's CalendarCell: one cell of a RadCalendarView, with the
// colors its styles and customization rule give it.
package com.telerik.widget.calendar;

public class CalendarCell {

    private final long date;
    private Integer backgroundColor;
    private Integer pressedBackgroundColor;
    private Integer textColor;
    private Integer borderColor;
    private Float borderWidth;

    public CalendarCell(long date) {
        this.date = date;
    }

    public long getDate() {
        return date;
    }

    public void setBackgroundColor(int color, int pressedColor) {
        this.backgroundColor = color;
        this.pressedBackgroundColor = pressedColor;
    }

    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    public Integer getPressedBackgroundColor() {
        return pressedBackgroundColor;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public Integer getTextColor() {
        return textColor;
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
    }

    public Integer getBorderColor() {
        return borderColor;
    }

    public void setBorderWidth(float width) {
        this.borderWidth = width;
    }

    public Float getBorderWidth() {
        return borderWidth;
    }
}
