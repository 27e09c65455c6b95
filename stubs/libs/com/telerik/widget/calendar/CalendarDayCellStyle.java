// Stand-in for Telerik UI for Android's CalendarDayCellStyle: colors given to the day cells its
// filter accepts.
package com.telerik.widget.calendar;

public class CalendarDayCellStyle {

    public CalendarDayCellStyle() {
    }

    public void setFilter(CalendarDayCellFilter filter) {
    }

    public void setTextColor(Integer textColor) {
    }

    public void setBackgroundColor(Integer backgroundColor) {
    }

    public void setBorderColor(Integer borderColor) {
    }

    public void setBorderWidth(float borderWidth) {
    }
}
