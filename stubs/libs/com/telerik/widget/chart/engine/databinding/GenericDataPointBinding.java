// Stand-in for Telerik UI for Android's GenericDataPointBinding: reads a value from a data item
// with a function.
package com.telerik.widget.chart.engine.databinding;

import com.telerik.android.common.Function;

public class GenericDataPointBinding<T, U> extends DataPointBinding {

    private final Function<T, U> valueSelector;

    public GenericDataPointBinding(Function<T, U> valueSelector) {
        this.valueSelector = valueSelector;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object getValue(Object instance) {
        return valueSelector.apply((T) instance);
    }
}
