package com.caltabex.pharmatool.util;

import com.telerik.widget.chart.engine.dataPoints.PieDataPoint;
import com.telerik.widget.chart.visualization.pieChart.PieLabelRenderer;
import com.telerik.widget.chart.visualization.pieChart.PieSeries;

import java.util.Locale;

/**
 * Pie slice labels showing the slice's quantity and its share of the whole, for example
 * "8 (40%)".
 */
public class CustomPieChartLabelRenderer extends PieLabelRenderer {

    public CustomPieChartLabelRenderer(PieSeries owner) {
        super(owner);
    }

    @Override
    protected String getLabelText(PieDataPoint dataPoint) {
        return String.format(Locale.US, "%s (%d%%)", super.getLabelText(dataPoint), Math.round(dataPoint.getPercent()));
    }
}
