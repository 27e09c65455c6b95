package com.caltabex.pharmatool.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.tiper.MaterialSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fills spinners with plain one-line rows. List items show their toString(); getSelectedItem()
 * gives back the item itself.
 */
public class SpinnerUtil {

    private static ArrayAdapter<Object> createAdapter(Context context, List<?> items) {
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(context, android.R.layout.simple_spinner_item,
                items == null ? new ArrayList<Object>() : new ArrayList<Object>(items));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    public static void initSimpleSpinner(Spinner spinner, String[] items) {
        initSimpleSpinner(spinner, items == null ? null : Arrays.asList(items));
    }

    public static void initSimpleSpinner(Spinner spinner, List<?> items) {
        if (spinner == null)
            return;
        spinner.setAdapter(createAdapter(spinner.getContext(), items));
    }

    public static void initSimpleSpinner(MaterialSpinner spinner, String[] items) {
        initSimpleSpinner(spinner, items == null ? null : Arrays.asList(items));
    }

    public static void initSimpleSpinner(MaterialSpinner spinner, List<?> items) {
        if (spinner == null)
            return;
        spinner.setAdapter(createAdapter(spinner.getContext(), items));
    }

    /**
     * Makes the text view a date field: a tap opens a date picker on the date it shows, or on
     * defaultDate when it shows none, and the picked date is written back in the UI date format.
     */
    public static void initDatePicker(final TextView textView, final Date defaultDate) {
        if (textView == null)
            return;
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                Date shown = null;
                try {
                    shown = DateUtil.parseUIDateToDate(textView.getText().toString());
                } catch (Exception e) {
                    shown = null;
                }
                if (shown != null)
                    calendar.setTime(shown);
                else if (defaultDate != null)
                    calendar.setTime(defaultDate);

                new AppLocaleDatePickerDialog(textView.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are 0-based; formatUIDate takes them 1-based.
                        textView.setText(DateUtil.formatUIDate(year, month + 1, dayOfMonth));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }
}
