/*
 * Shows a dialog summarising the call plan for one month. onCreateDialog inflates the details
 * layout into the view field and titles the dialog with the formatted month. onActivityCreated
 * then loads the figures on a background thread and posts a message, and its handler calls
 * populateDetails to write them into that layout. The framework builds the dialog before
 * onActivityCreated runs, so the view exists when the figures arrive. The background task writes
 * the callPlanDetails field, and the display reads it only after the handler message.
 */
package com.caltabex.pharmatool.calendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.caltabex.pharmatool.DAL.CallPlanDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.objects.CallPlanDetails;
import com.caltabex.pharmatool.util.ControlUtil;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.IStaticHandler;
import com.caltabex.pharmatool.util.StaticHandlerFactory;

import java.text.NumberFormat;
import java.util.Date;

public class CallPlanDetailsDialog extends DialogFragment{
    private View                                view;
    private final Date                          date;
    private CallPlanDetails                     callPlanDetails;
    /**
     * Created in onActivityCreated before the loading task starts, so the task finds it set when
     * it sends its message.
     */
    private StaticHandlerFactory.StaticHandler  handler;

    /**
     * The date is held only in this field and not in arguments, so it is not restored if the
     * fragment is recreated by the system; the recreated dialog shows the current month.
     */
    public CallPlanDetailsDialog(Date date){
        this.date           = date;
    }

    public CallPlanDetailsDialog(){
        this(new Date());
    }

    private DialogInterface.OnClickListener createOKListener(){
        return new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                dismiss();
            }
        };
    }

    /**
     * Any message reaching this handler triggers a full refresh of the labels, whatever its what
     * value.
     */
    private final IStaticHandler newHandler = new IStaticHandler(){
        @Override public void handleMessage(Message msg){
            populateDetails();
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        handler = StaticHandlerFactory.create(newHandler);
        // Details are loaded off the UI thread; the handler fills the view afterwards.
        AsyncTask.execute(new Runnable(){
            @Override
            public void run(){
                callPlanDetails    =    CallPlanDAL.getCallPlanDetails(date);
                handler.sendEmptyMessage(0);
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        Dialog              dialog          = null;
        try{
            AlertDialog.Builder builder         = new AlertDialog.Builder(getActivity());
            LayoutInflater      inflater        = getActivity().getLayoutInflater();
            view                                = inflater.inflate(R.layout.call_plan_details, null);
            // The title format string receives the month text as its single argument, and the OK
            // button only dismisses the dialog without saving anything.
            builder.setView(view).setTitle(String.format(getString(R.string.call_plan_details_header), DateUtil.formatUIMonth(date))).setPositiveButton(R.string.OK, this.createOKListener());
            dialog                              = builder.create();
        } catch (Exception e){
            e.toString();
        }
        return dialog;
    }

    private void populateDetails(){
        // Percentages are stored as fractions and the percent instance multiplies by 100, so
        // 0.1234 shows as 12.34% and 0.5 as 50% in an English locale, with at most two decimals.
        NumberFormat        percentFormat               =    NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(2);
        ControlUtil.setControlValue(view, R.id.lblMatchFrequency, percentFormat.format(callPlanDetails.MatchFrequency));
        ControlUtil.setControlValue(view, R.id.lblBelow, callPlanDetails.BelowCount);
        ControlUtil.setControlValue(view, R.id.lblMatch, callPlanDetails.MatchCount);
        ControlUtil.setControlValue(view, R.id.lblAbove, callPlanDetails.AboveCount);
        ControlUtil.setControlValue(view, R.id.lblNumberOfCustomers, callPlanDetails.ValidCustCount);
        ControlUtil.setControlValue(view, R.id.lblNumberOfAllCustomers, callPlanDetails.CustCount);
        ControlUtil.setControlValue(view, R.id.lblCustomerCoverage, percentFormat.format(callPlanDetails.Coverage));
        ControlUtil.setControlValue(view, R.id.lblStatus, callPlanDetails.getStatusString(getActivity()));
        ControlUtil.setControlValue(view, R.id.lblMatchWorking, percentFormat.format(callPlanDetails.MatchingDaysPercentage));
        ControlUtil.setControlValue(view, R.id.lblAvailable, callPlanDetails.AvailableDays);
        ControlUtil.setControlValue(view, R.id.lblMissing, callPlanDetails.MissingDays);
        // The progress bar is hidden and the table shown only after every label has been filled,
        // so a partly filled table is never visible.
        view.findViewById(R.id.progressBar).setVisibility(View.GONE);
        view.findViewById(R.id.tlDetails).setVisibility(View.VISIBLE);
    }
}
