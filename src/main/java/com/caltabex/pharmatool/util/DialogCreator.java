package com.caltabex.pharmatool.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows a titled dialog with an icon as soon as it is created. Type 1 is an information dialog
 * with one OK button; type 2 asks Yes/No. The answer goes to the activity when it is a
 * DialogsCreatorListener: OK to HandleOkBtn, Yes to handleYesBtn; No only closes the dialog.
 */
public class DialogCreator {

    public static final int TYPE_INFO = 1;
    public static final int TYPE_YES_NO = 2;

    private final AlertDialog dialog;

    public DialogCreator(Activity activity, String title, String message, int iconRes, int type) {
        final DialogsCreatorListener listener = activity instanceof DialogsCreatorListener
                ? (DialogsCreatorListener) activity : null;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setIcon(iconRes)
                .setCancelable(false);

        if (type == TYPE_YES_NO) {
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                    if (listener != null)
                        listener.handleYesBtn();
                }
            });
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                }
            });
        } else {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                    if (listener != null)
                        listener.HandleOkBtn();
                }
            });
        }

        dialog = builder.create();
        if (!activity.isFinishing())
            dialog.show();
    }
}
