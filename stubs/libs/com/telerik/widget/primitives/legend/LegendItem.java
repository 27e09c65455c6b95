// Stand-in for Telerik UI for Android's LegendItem: one legend entry, a title and a color.
package com.telerik.widget.primitives.legend;

public class LegendItem {

    private final String title;
    private final int fillColor;

    public LegendItem(String title, int fillColor) {
        this.title = title;
        this.fillColor = fillColor;
    }

    public String getTitle() {
        return title;
    }

    public int getFillColor() {
        return fillColor;
    }
}
