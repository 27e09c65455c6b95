// Stand-in for Telerik UI for Android's PieSeries: turns its data items into slices through the
// value binding, and names each slice's legend entry.
package com.telerik.widget.chart.visualization.pieChart;

import com.telerik.widget.chart.engine.databinding.DataPointBinding;
import com.telerik.widget.chart.engine.dataPoints.PieDataPoint;
import com.telerik.widget.chart.visualization.common.renderers.ChartLabelRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PieSeries {

    private DataPointBinding valueBinding;
    private Iterable<?> data;
    private final List<PieDataPoint> dataPoints = new ArrayList<>();
    RadPieChartView chart;

    public PieSeries() {
    }

    public void setValueBinding(DataPointBinding valueBinding) {
        this.valueBinding = valueBinding;
        buildDataPoints();
    }

    public void setData(Iterable<?> data) {
        this.data = data;
        buildDataPoints();
    }

    public Iterable<?> getData() {
        return data;
    }

    private void buildDataPoints() {
        dataPoints.clear();
        if (data != null) {
            double total = 0;
            for (Object item : data) {
                Object value = valueBinding != null ? valueBinding.getValue(item) : item;
                double number = value instanceof Number ? ((Number) value).doubleValue() : 0;
                dataPoints.add(new PieDataPoint(item, number));
                total += number;
            }
            for (PieDataPoint point : dataPoints) {
                point.setPercent(total == 0 ? 0 : point.getValue() * 100.0 / total);
            }
        }
        if (chart != null) {
            chart.refreshLegend();
        }
    }

    public List<PieDataPoint> getDataPoints() {
        return Collections.unmodifiableList(dataPoints);
    }

    public void setShowLabels(boolean showLabels) {
    }

    public void setLabelRenderer(ChartLabelRenderer renderer) {
    }

    /** The legend title of a slice; by default its value. */
    protected String getLegendTitle(PieDataPoint dataPoint) {
        return String.valueOf(dataPoint.getValue());
    }

    String legendTitleOf(PieDataPoint dataPoint) {
        return getLegendTitle(dataPoint);
    }
}
