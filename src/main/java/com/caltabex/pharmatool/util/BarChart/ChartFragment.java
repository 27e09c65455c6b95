package com.caltabex.pharmatool.util.BarChart;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A bar chart of a report: one bar per entry, placed and labelled by its x value through the
 * ChartFormatter; stacked entries keep their coloured segments. Every bar is listed with its
 * value.
 */
public class ChartFragment extends Fragment {

    /**
     * One bar: its x, label and segments (value and colour each).
     */
    public static class Bar {
        public final float x;
        public final String label;
        public final float[] values;
        public final int[] colors;
        public final String[] segmentLabels;

        Bar(float x, String label, float[] values, int[] colors, String[] segmentLabels) {
            this.x = x;
            this.label = label;
            this.values = values;
            this.colors = colors;
            this.segmentLabels = segmentLabels;
        }

        public float getTotal() {
            float total = 0f;
            for (float v : values)
                total += v;
            return total;
        }
    }

    private final List<Bar> bars = new ArrayList<>();
    private chartFilter filter;

    public ChartFragment() {
    }

    /**
     * One bar per entry of each data set, in the data set's colours; a stacked entry takes its
     * segment colours and labels from the set's colours and stack labels, slot by slot.
     */
    public ChartFragment(chartFilter filter, List<IBarDataSet> sets, ChartFormatter formatter) {
        this.filter = filter;
        for (IBarDataSet set : sets) {
            int[] setColors = toArray(set.getColors());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                String label = formatter.getFormattedValue(entry.getX());
                if (label.isEmpty())
                    label = set.getLabel();
                if (entry.isStacked()) {
                    float[] values = entry.getYVals();
                    int[] colors = new int[values.length];
                    String[] names = new String[values.length];
                    String[] stackLabels = set.getStackLabels();
                    for (int s = 0; s < values.length; s++) {
                        colors[s] = setColors.length == 0 ? Color.GRAY : setColors[s % setColors.length];
                        names[s] = stackLabels != null && s < stackLabels.length ? stackLabels[s] : set.getLabel();
                    }
                    bars.add(new Bar(entry.getX(), label, values, colors, names));
                } else {
                    bars.add(new Bar(entry.getX(), label, new float[]{entry.getY()},
                            new int[]{setColors.length == 0 ? Color.GRAY : setColors[0]}, new String[]{set.getLabel()}));
                }
            }
        }
        sortByX();
    }

    /**
     * One data set of plain bars: entry n is labelled by the formatter and coloured colors[n].
     */
    public ChartFragment(chartFilter filter, List<BarEntry> entries, ChartFormatter formatter, String[] groups, int[] colors) {
        this.filter = filter;
        for (int i = 0; i < entries.size(); i++) {
            BarEntry entry = entries.get(i);
            String label = formatter.getFormattedValue(entry.getX());
            if (label.isEmpty() && groups != null && i < groups.length)
                label = groups[i];
            int color = colors == null || colors.length == 0 ? Color.GRAY : colors[i % colors.length];
            bars.add(new Bar(entry.getX(), label, new float[]{entry.getY()}, new int[]{color}, new String[]{label}));
        }
        sortByX();
    }

    private void sortByX() {
        Collections.sort(bars, new Comparator<Bar>() {
            @Override
            public int compare(Bar a, Bar b) {
                return Float.compare(a.x, b.x);
            }
        });
    }

    private static int[] toArray(List<Integer> list) {
        if (list == null)
            return new int[0];
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = list.get(i);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        DecimalFormat format = new DecimalFormat("0.#");
        for (Bar bar : bars) {
            TextView row = new TextView(context);
            StringBuilder text = new StringBuilder(bar.label).append(": ").append(format.format(bar.getTotal()));
            if (bar.values.length > 1) {
                text.append(" (");
                boolean first = true;
                for (int s = 0; s < bar.values.length; s++) {
                    if (bar.values[s] == 0)
                        continue;
                    if (!first)
                        text.append(", ");
                    text.append(bar.segmentLabels[s]).append(' ').append(format.format(bar.values[s]));
                    first = false;
                }
                text.append(')');
            }
            row.setText(text);
            row.setTextColor(Color.BLACK);
            row.setCompoundDrawablePadding(dp(context, 6));
            row.setPadding(dp(context, 8), dp(context, 2), dp(context, 8), dp(context, 2));
            View swatch = new View(context);
            swatch.setBackgroundColor(bar.colors[0]);
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(LinearLayout.HORIZONTAL);
            line.addView(swatch, new LinearLayout.LayoutParams(dp(context, 12), dp(context, 12)));
            line.addView(row);
            root.addView(line);
        }
        return root;
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
