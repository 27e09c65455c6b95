// Stand-in for Telerik UI for Android's ChartElement: only its nested Predicate type, a test on
// one value, is used.
package com.telerik.widget.chart.engine.elementTree;

public abstract class ChartElement {

    public interface Predicate<T> {
        boolean apply(T argument);
    }
}
