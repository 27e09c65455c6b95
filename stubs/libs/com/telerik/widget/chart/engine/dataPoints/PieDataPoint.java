// Stand-in for Telerik UI for Android's PieDataPoint: one slice of a pie series, made from one
// data item, with its value and share of the total.
package com.telerik.widget.chart.engine.dataPoints;

public class PieDataPoint {

    private final Object dataItem;
    private final double value;
    private double percent;

    public PieDataPoint(Object dataItem, double value) {
        this.dataItem = dataItem;
        this.value = value;
    }

    public Object getDataItem() {
        return dataItem;
    }

    public double getValue() {
        return value;
    }

    /** This slice's share of the series total, in percent. */
    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }
}
