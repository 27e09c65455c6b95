// Stand-in for Telerik UI for Android's RadLegendView: lists the legend entries of its provider,
// one row each with a color swatch and the title.
package com.telerik.widget.primitives.legend;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RadLegendView extends LinearLayout {

    private LegendInfoProvider legendProvider;

    public RadLegendView(Context context) {
        this(context, null);
    }

    public RadLegendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setLegendProvider(LegendInfoProvider provider) {
        this.legendProvider = provider;
        reload();
    }

    /** Rebuilds the rows from the provider's current entries. */
    public void reload() {
        removeAllViews();
        if (legendProvider == null) {
            return;
        }
        int swatchSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (LegendItem item : legendProvider.getLegendInfos()) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            View swatch = new View(getContext());
            swatch.setBackgroundColor(item.getFillColor());
            LayoutParams swatchParams = new LayoutParams(swatchSize, swatchSize);
            swatchParams.rightMargin = swatchSize / 2;
            row.addView(swatch, swatchParams);
            TextView title = new TextView(getContext());
            title.setText(item.getTitle());
            row.addView(title);
            addView(row);
        }
    }
}
