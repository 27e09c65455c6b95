package com.caltabex.pharmatool.util.BarChart;

/**
 * Names the bars of a chart: the bar at x = n is labelled labels[n].
 */
public class ChartFormatter {

    private final String[] labels;

    public ChartFormatter(String[] labels) {
        this.labels = labels == null ? new String[0] : labels;
    }

    /**
     * The label of the bar at x; "" when no label is given for that position.
     */
    public String getFormattedValue(float x) {
        int index = Math.round(x);
        return index >= 0 && index < labels.length ? labels[index] : "";
    }
}
