/*
 * Lets the user change their password. The new password must have at least six characters, the
 * current password must match the local store, and the confirmation must equal the new password.
 * With a network connection, the new password is written locally and the SystemUser table is
 * synced back to the server, with this fragment as the sync callback. On failure the old password
 * is written back; on success a Base64 form of the new password is put in Globals.encodedPassword.
 */
package com.caltabex.pharmatool.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.caltabex.pharmatool.DAL.SystemUserDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.SyncFramework.SyncTask;
import com.caltabex.pharmatool.SyncFramework.SyncingActivity;
import com.caltabex.pharmatool.db.NetworkController;
import com.caltabex.pharmatool.db.RequestHandler;
import com.caltabex.pharmatool.util.Globals;

public class MyAccountPasswordFragment extends Fragment implements SyncingActivity {
	private EditText current;
	private EditText newPassword;
	/**
	 * Holds the current password from just before the local update, so handleSyncFailure can
	 * restore it. It stays null until a save gets through every check.
	 */
	private String previousPassword;

	/**
	 * Checks run in a fixed order: length, current password, confirmation, connectivity. The first
	 * check that fails shows its toast, and nothing is written or synced.
	 */
	private void initSaveButton(final  EditText current, final EditText newPassword, final EditText confirm) {
		if (getView() == null) {
			return;
		}

		final View savePassword = getView().findViewById(R.id.savePasswordBtn);
		savePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd = newPassword.getText().toString();
				String conf = confirm.getText().toString();
				Activity c = getActivity();

				final String currentPassword = current.getText().toString();
				// Length is tested before the current password, so "abc12" (5 chars) gets the
				// too-short message even when the current password is also wrong.
				if (pwd.length() < 6) {
					Toast.makeText(c, R.string.password_too_short, Toast.LENGTH_LONG).show();
					return;
				} else if (!SystemUserDAL.isCorrectPwd(currentPassword)) {
					Toast.makeText(c, R.string.incorrect_password, Toast.LENGTH_LONG).show();
				} else if (pwd.compareTo(conf) == 0) {

					if (new NetworkController().connect()) {
						// Set before updatePwd because the local password is overwritten first and
						// only then synced; the failure callback needs the old value.
						previousPassword = currentPassword;
						SystemUserDAL.updatePwd(pwd);
						// On sync failure the current password kept here is restored locally.
						RequestHandler.syncBack(false, MyAccountPasswordFragment.this, new String[]{"SystemUser"});
					} else {
						Toast.makeText(c, R.string.connet_to_internet, Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(c, R.string.confirmation_does_not_match, Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	private void initUI() {
		if (getView() == null) {
			return;
		}

		current = (EditText) getView().findViewById(R.id.myAccountCurrentPassword);
		newPassword = (EditText) getView().findViewById(R.id.myAccountNewPassword);
		EditText confirmPassword = (EditText) getView().findViewById(R.id.myAccountConfirmPassword);
		initSaveButton(current, newPassword, confirmPassword);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.my_account_password_fragment, container, false);
	}

	@Override
	public void handleSyncResult() {
	}

	@Override
	public void handleSyncFailure(SyncTask.TaskType type) {
		//recover database password
		SystemUserDAL.updatePwd(previousPassword);
		Toast.makeText(getActivity(), "Password Change Unsuccessful", Toast.LENGTH_LONG).show();
	}

	@Override
	public void handleSyncSuccess(SyncTask.TaskType type) {
		// Reads the new-password field again when the callback fires, rather than a value stored
		// at click time. It then trims the text and Base64-encodes its bytes, so " secret " is
		// encoded as the bytes of "secret".
		String encStr = "";
		encStr = newPassword.getText().toString().trim();
		byte[] data;
		data = encStr.getBytes();
		encStr = Base64.encodeToString(data, Base64.DEFAULT);
		Globals.encodedPassword = encStr;
		Toast.makeText(getActivity(), "Password Changed Successfully", Toast.LENGTH_LONG).show();

	}
}
