package com.caltabex.pharmatool.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A message dialog with optional positive and negative buttons. The listener hears the positive
 * button; with cbAlways it also hears the negative one. fnId tells a shared listener which prompt
 * answered.
 */
public class CustomDialog {

    /**
     * Receives the answer of a dialog: its fnId and whether the positive button was pressed.
     */
    public interface CallbackListener {
        void onDialogResult(int fnId, boolean positive);
    }

    private final Activity context;
    private final CallbackListener listener;
    private String message = "";
    private String positiveText;
    private String negativeText;
    private int fnId;
    private boolean cbAlways;
    private AlertDialog dialog;

    public CustomDialog(Activity context) {
        this(context, null);
    }

    public CustomDialog(Activity context, CallbackListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setFnId(int fnId) {
        this.fnId = fnId;
    }

    public void setCbAlways(boolean cbAlways) {
        this.cbAlways = cbAlways;
    }

    public void setPositiveButton() {
        setPositiveButton(context.getString(android.R.string.ok));
    }

    public void setPositiveButton(String text) {
        this.positiveText = text;
    }

    public void setNegativeButton() {
        setNegativeButton(context.getString(android.R.string.cancel));
    }

    public void setNegativeButton(String text) {
        this.negativeText = text;
    }

    public void show() {
        if (context == null || context.isFinishing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                    if (listener != null)
                        listener.onDialogResult(fnId, true);
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                    if (listener != null && cbAlways)
                        listener.onDialogResult(fnId, false);
                }
            });
        }
        dialog = builder.create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
