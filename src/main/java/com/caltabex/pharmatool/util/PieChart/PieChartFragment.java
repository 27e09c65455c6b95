package com.caltabex.pharmatool.util.PieChart;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * A pie chart of a report: slice i is labels[i] with values[i] in colors[i], for the first count
 * slices. A title is shown above every slice, listed with its colour and value.
 */
public class PieChartFragment extends Fragment {

    private String[] labels = new String[0];
    private int[] colors = new int[0];
    private float[] values = new float[0];
    private String title = "";
    private int count;

    public PieChartFragment() {
    }

    public PieChartFragment(String[] labels, int[] colors, float[] values, String title, int count) {
        this.labels = labels;
        this.colors = colors;
        this.values = values;
        this.title = title;
        this.count = Math.min(count, Math.min(labels.length, values.length));
    }

    private int colorAt(int i) {
        return colors == null || colors.length == 0 ? Color.GRAY : colors[i % colors.length];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        root.addView(titleView);

        DecimalFormat format = new DecimalFormat("0.#");
        for (int i = 0; i < count; i++) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(LinearLayout.HORIZONTAL);
            line.setGravity(Gravity.CENTER_VERTICAL);
            View swatch = new View(context);
            swatch.setBackgroundColor(colorAt(i));
            line.addView(swatch, new LinearLayout.LayoutParams(dp(context, 12), dp(context, 12)));
            TextView row = new TextView(context);
            row.setText(labels[i] + ": " + format.format(values[i]));
            row.setTextColor(Color.BLACK);
            row.setPadding(dp(context, 6), dp(context, 2), dp(context, 6), dp(context, 2));
            line.addView(row);
            root.addView(line);
        }
        return root;
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
