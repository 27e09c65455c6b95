// Stand-in for Telerik UI for Android's ChartLabelRenderer: draws the label of a pie slice.
package com.telerik.widget.chart.visualization.common.renderers;

import android.graphics.Canvas;

import com.telerik.widget.chart.engine.dataPoints.PieDataPoint;

public interface ChartLabelRenderer {
    void renderLabel(Canvas canvas, float x, float y, PieDataPoint dataPoint);
}
