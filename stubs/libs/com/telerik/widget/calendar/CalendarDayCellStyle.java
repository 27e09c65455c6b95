// Stand-in for Telerik UI for Android's CalendarDayCellStyle: colors given to the day cells its
// filter accepts (unset values leave the cell as it is).
package com.telerik.widget.calendar;

public class CalendarDayCellStyle {

    private CalendarDayCellFilter filter;
    private Integer textColor;
    private Integer backgroundColor;
    private Integer borderColor;
    private Float borderWidth;

    public CalendarDayCellStyle() {
    }

    public void setFilter(CalendarDayCellFilter filter) {
        this.filter = filter;
    }

    public CalendarDayCellFilter getFilter() {
        return filter;
    }

    public void setTextColor(Integer textColor) {
        this.textColor = textColor;
    }

    public Integer getTextColor() {
        return textColor;
    }

    public void setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    public void setBorderColor(Integer borderColor) {
        this.borderColor = borderColor;
    }

    public Integer getBorderColor() {
        return borderColor;
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }

    public Float getBorderWidth() {
        return borderWidth;
    }

    /** Gives the cell this style's set values. */
    void applyTo(CalendarCell cell) {
        if (textColor != null) {
            cell.setTextColor(textColor);
        }
        if (backgroundColor != null) {
            cell.setBackgroundColor(backgroundColor, backgroundColor);
        }
        if (borderColor != null) {
            cell.setBorderColor(borderColor);
        }
        if (borderWidth != null) {
            cell.setBorderWidth(borderWidth);
        }
    }
}
