// Stand-in for Telerik UI for Android's RadPieChartView: holds its pie series and offers one
// legend entry per slice to a legend view. It draws nothing.
package com.telerik.widget.chart.visualization.pieChart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.telerik.widget.chart.engine.dataPoints.PieDataPoint;
import com.telerik.widget.primitives.legend.LegendInfoProvider;
import com.telerik.widget.primitives.legend.LegendItem;

import java.util.ArrayList;
import java.util.List;

public class RadPieChartView extends View implements LegendInfoProvider {

    private static final int[] PALETTE = {
            0xFF2196F3, 0xFFF44336, 0xFF4CAF50, 0xFFFF9800, 0xFF9C27B0,
            0xFF00BCD4, 0xFFFFEB3B, 0xFF795548, 0xFF607D8B, 0xFFE91E63
    };

    /** The chart's series; adding or removing one updates the chart and its legend. */
    public class SeriesCollection extends ArrayList<PieSeries> {
        @Override
        public boolean add(PieSeries series) {
            boolean added = super.add(series);
            series.chart = RadPieChartView.this;
            refreshLegend();
            return added;
        }

        @Override
        public boolean remove(Object series) {
            boolean removed = super.remove(series);
            if (removed) {
                ((PieSeries) series).chart = null;
                refreshLegend();
            }
            return removed;
        }

        @Override
        public void clear() {
            for (PieSeries series : this) {
                series.chart = null;
            }
            super.clear();
            refreshLegend();
        }
    }

    private final SeriesCollection series = new SeriesCollection();
    private final List<LegendItem> legendInfos = new ArrayList<>();

    public RadPieChartView(Context context) {
        this(context, null);
    }

    public RadPieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeriesCollection getSeries() {
        return series;
    }

    @Override
    public List<LegendItem> getLegendInfos() {
        return legendInfos;
    }

    /** Rebuilds the legend entries from the slices of all series. */
    void refreshLegend() {
        legendInfos.clear();
        int index = 0;
        for (PieSeries pieSeries : series) {
            for (PieDataPoint point : pieSeries.getDataPoints()) {
                legendInfos.add(new LegendItem(pieSeries.legendTitleOf(point), PALETTE[index % PALETTE.length]));
                index++;
            }
        }
        invalidate();
    }
}
