// Stand-in for Telerik UI for Android's DataPointBinding: reads a value from a data item.
package com.telerik.widget.chart.engine.databinding;

public abstract class DataPointBinding {

    public abstract Object getValue(Object instance);
}
