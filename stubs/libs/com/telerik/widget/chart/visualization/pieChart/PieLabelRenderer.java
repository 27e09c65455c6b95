// Stand-in for Telerik UI for Android's PieLabelRenderer: draws a pie slice's label (its value)
// at a point, in the set text size.
package com.telerik.widget.chart.visualization.pieChart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.telerik.widget.chart.engine.dataPoints.PieDataPoint;
import com.telerik.widget.chart.visualization.common.renderers.ChartLabelRenderer;

public class PieLabelRenderer implements ChartLabelRenderer {

    protected final PieSeries owner;
    protected final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieLabelRenderer(PieSeries owner) {
        this.owner = owner;
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLabelSize(float size) {
        labelPaint.setTextSize(size);
    }

    public float getLabelSize() {
        return labelPaint.getTextSize();
    }

    /** The text shown for a slice. */
    protected String getLabelText(PieDataPoint dataPoint) {
        double value = dataPoint.getValue();
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    @Override
    public void renderLabel(Canvas canvas, float x, float y, PieDataPoint dataPoint) {
        canvas.drawText(getLabelText(dataPoint), x, y, labelPaint);
    }
}
