// Stand-in for Telerik UI for Android's LegendInfoProvider: something (a chart) that offers
// legend entries.
package com.telerik.widget.primitives.legend;

import java.util.List;

public interface LegendInfoProvider {
    List<LegendItem> getLegendInfos();
}
