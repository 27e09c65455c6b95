package com.caltabex.pharmatool.calendar;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Asks for the date range whose Draft call and coach plans are submitted. Both ends start on the
 * current month; Submit hands the range to the host through onApplySubmit.
 */
public class SubmitDialogCalendar extends DialogFragment {
    private final CalendarActivityEvents host;
    private final Calendar fromDate = Calendar.getInstance();
    private final Calendar toDate = Calendar.getInstance();
    private Button btnFrom;
    private Button btnTo;

    public SubmitDialogCalendar() {
        this(null);
    }

    public SubmitDialogCalendar(CalendarActivityEvents host) {
        this.host = host;
        Date today = DateUtil.getCurrentDateWithoutTime();
        fromDate.setTime(DateUtil.getMonthFirstDay(today));
        toDate.setTime(DateUtil.getMonthLastDay(today));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.submit_dialog_calendar, null);
        btnFrom = (Button) view.findViewById(R.id.btnSubmitFrom);
        btnTo = (Button) view.findViewById(R.id.btnSubmitTo);
        btnFrom.setOnClickListener(v -> pickDate(fromDate, btnFrom));
        btnTo.setOnClickListener(v -> pickDate(toDate, btnTo));
        showDates();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.submit_plan);
        builder.setView(view);
        builder.setPositiveButton(R.string.submit, null);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dismiss());
        final AlertDialog dialog = builder.create();
        // The positive button is wired after showing so that an invalid range keeps the dialog open.
        dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> apply()));
        return dialog;
    }

    private void apply() {
        if (toDate.before(fromDate)) {
            Toast.makeText(getActivity(), R.string.to_date_before_from_date, Toast.LENGTH_SHORT).show();
            return;
        }
        CalendarActivityEvents events = host;
        if (events == null && getActivity() instanceof CalendarActivityEvents) {
            events = (CalendarActivityEvents) getActivity();
        }
        if (events != null) {
            events.onApplySubmit(fromDate.getTime(), toDate.getTime());
        }
        dismiss();
    }

    private void pickDate(final Calendar target, final Button button) {
        new DatePickerDialog(getActivity(), (picker, year, month, day) -> {
            target.set(year, month, day);
            showDates();
        }, target.get(Calendar.YEAR), target.get(Calendar.MONTH), target.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showDates() {
        btnFrom.setText(DateUtil.formatUIDate(fromDate));
        btnTo.setText(DateUtil.formatUIDate(toDate));
    }
}
