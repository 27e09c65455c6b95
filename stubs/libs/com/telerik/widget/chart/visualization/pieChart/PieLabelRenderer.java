// Stand-in for Telerik UI for Android's PieLabelRenderer: the label renderer of a pie series,
// giving the text shown for a slice (its value).
package com.telerik.widget.chart.visualization.pieChart;

import com.telerik.widget.chart.engine.dataPoints.PieDataPoint;
import com.telerik.widget.chart.visualization.common.renderers.ChartLabelRenderer;

public class PieLabelRenderer implements ChartLabelRenderer {

    public PieLabelRenderer(PieSeries owner) {
    }

    public void setLabelSize(float size) {
    }

    /** The text shown for a slice. */
    protected String getLabelText(PieDataPoint dataPoint) {
        double value = dataPoint.getValue();
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
