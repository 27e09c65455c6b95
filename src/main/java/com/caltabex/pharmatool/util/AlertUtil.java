/*
 * Static helpers that show dialogs for an Activity: a loading ProgressDialog, CustomDialog alerts,
 * and an empty-list message. Each alert method builds a new CustomDialog and may attach a
 * listener, an fnId or both. It then adds a positive button, plus a negative button in the cancel
 * and yes/no variants, sets the message and shows the dialog at once. The empty-message helpers
 * show a text view in place of a list.
 */
package com.caltabex.pharmatool.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import com.caltabex.pharmatool.R;

public class AlertUtil {


	/**
	 * The dialog is returned without being shown, so the caller shows and dismisses it; because it
	 * is not cancelable, Back cannot close it.
	 */
	public static ProgressDialog createLoadingDialog(Activity context) {
		ProgressDialog p = new ProgressDialog(context);
		p.setMessage(context.getResources().getString(R.string.loading));
		p.setIndeterminate(true);
		p.setCancelable(false);
		return p;
	}

	public static void displayAlertDialog(Activity context, String message) {
		final CustomDialog alertDialog = new CustomDialog(context);
		alertDialog.setPositiveButton();
		alertDialog.setMessage(message);

		alertDialog.show();
	}

	public static void displayAlertDialog(Activity context, String message, CustomDialog.CallbackListener listener) {
		final CustomDialog alertDialog = new CustomDialog(context, listener);
		alertDialog.setPositiveButton();
		alertDialog.setMessage(message);

		alertDialog.show();
	}

	/**
	 * fnId is set on a dialog that has no listener.
	 */
	public static void displayAlertDialog(Activity context, String message, int fnId) {
		final CustomDialog alertDialog = new CustomDialog(context);
		alertDialog.setFnId(fnId);
		alertDialog.setPositiveButton();
		alertDialog.setMessage(message);

		alertDialog.show();
	}

	public static void displayAlertWithCancelDialog(Activity context, String message, CustomDialog.CallbackListener listener) {
		final CustomDialog alertDialog = new CustomDialog(context, listener);
		alertDialog.setPositiveButton();
		alertDialog.setNegativeButton();
		alertDialog.setMessage(message);

		alertDialog.show();
	}

	public static void displayAlertWithCancelDialog(Activity context, String message, CustomDialog.CallbackListener listener, int fnId) {
		final CustomDialog alertDialog = new CustomDialog(context, listener);
		alertDialog.setFnId(fnId);
		alertDialog.setPositiveButton();
		alertDialog.setNegativeButton();
		alertDialog.setMessage(message);

		alertDialog.show();
	}

	/**
	 * Only this method calls setCbAlways(true), and it fixes the button labels to Yes and No
	 * instead of the defaults the other methods use.
	 */
	public static void displayYesNoDialog(Activity context, String message, CustomDialog.CallbackListener listener, int fnId) {
		final CustomDialog alertDialog = new CustomDialog(context, listener);
		alertDialog.setCbAlways(true);
		alertDialog.setFnId(fnId);
		alertDialog.setPositiveButton("Yes");
		alertDialog.setNegativeButton("No");
		alertDialog.setMessage(message);

		alertDialog.show();
	}

	/**
	 * Any exception is swallowed; if textViewMessage is absent, the failure comes before listView
	 * is hidden, so the list stays visible.
	 */
	public static void showEmptyMessage(Activity activity, View listView, String message) {
		try {
			((TextView) activity.findViewById(R.id.textViewMessage)).setText(message);
			activity.findViewById(R.id.textViewMessage).setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} catch (Exception ex) {
		}
	}

	/**
	 * Same as the Activity version, but it searches inside the given view, such as a fragment's
	 * root.
	 */
	public static void showEmptyMessage(View view, View listView, String message) {
		try {
			((TextView) view.findViewById(R.id.textViewMessage)).setText(message);
			view.findViewById(R.id.textViewMessage).setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} catch (Exception ex) {
		}
	}
}
