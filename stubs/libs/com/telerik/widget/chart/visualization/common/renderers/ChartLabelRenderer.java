// Stand-in for Telerik UI for Android's ChartLabelRenderer: the label renderer of a series.
package com.telerik.widget.chart.visualization.common.renderers;

public interface ChartLabelRenderer {
}
