package com.caltabex.pharmatool.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.caltabex.pharmatool.DAL.Objects.DoctorClinic;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.util.DateUtil;

import java.text.MessageFormat;

/**
 * Lists a clinic's working hours for each day of the week, e.g. "Mon: 09:00 - 13:00"; days the
 * clinic does not work show as not working.
 */
public class WorkingHourDialog extends DialogFragment {

    public WorkingHourDialog() {
    }

    /**
     * The clinic is kept in the arguments, so a dialog the framework re-creates shows it again.
     */
    public WorkingHourDialog(DoctorClinic doctorClinic) {
        Bundle args = new Bundle();
        args.putSerializable("doctorClinic", doctorClinic);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DoctorClinic doctorClinic = (DoctorClinic) getArguments().getSerializable("doctorClinic");
        String[] rows = new String[DoctorClinic.days.length];
        for (int i = 0; i < DoctorClinic.days.length; i++) {
            // Day i of days is kept at hours[i + 1].
            DoctorClinic.WorkingDayHours dayHours = doctorClinic == null ? null : doctorClinic.hours[i + 1];
            if (dayHours == null || dayHours.times == null) {
                rows[i] = MessageFormat.format("{0}: {1}", DoctorClinic.days[i], getString(R.string.not_working));
            } else {
                rows[i] = MessageFormat.format("{0}: {1} - {2}", DoctorClinic.days[i],
                        DateUtil.formatUITimePortion(dayHours.times[0]), DateUtil.formatUITimePortion(dayHours.times[1]));
            }
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.working_hours)
                .setItems(rows, null)
                .setPositiveButton(R.string.OK, (dialog, which) -> dismiss())
                .create();
    }
}
