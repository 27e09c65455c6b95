/*
 * Shows and edits the signed-in user's profile: email, full name and avatar. onCreateView loads
 * currentSystemUser through initFields, and the later handlers read it. To change the avatar,
 * AddPhoto opens the camera or an image picker, and onActivityResult decodes the returned bitmap.
 * It then clears the UserAvatars upload folder and saves 200x200 and 40x40 copies through
 * saveProfilePhoto. Finally it shows the image and syncs the user back. Removing the avatar resets
 * the image, deletes the picture and syncs. The save button stores a changed full name in both the
 * employee and system-user data. The sync callbacks do nothing.
 */
package com.caltabex.pharmatool.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.caltabex.pharmatool.DAL.EmployeeDAL;
import com.caltabex.pharmatool.DAL.FileDownloadManagmentDAL;
import com.caltabex.pharmatool.DAL.Objects.SystemUser;
import com.caltabex.pharmatool.DAL.SystemUserDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.SyncFramework.SyncTask;
import com.caltabex.pharmatool.SyncFramework.SyncingActivity;
import com.caltabex.pharmatool.UserAvatars.UserAvatarUtil;
import com.caltabex.pharmatool.db.RequestHandler;
import com.caltabex.pharmatool.util.Globals;
import com.caltabex.pharmatool.util.ImageUtil;
import com.caltabex.pharmatool.util.UploadUtil;
import com.caltabex.pharmatool.util.file.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MyAccountPersonalInfoFragment extends Fragment implements SyncingActivity {

	/**
	 * The two request codes tell onActivityResult which kind of pick produced the result.
	 */
	private static final int PICK_FROM_CAMERA = 212;
	private static final int PICK_FROM_FILE = 430;

	/**
	 * Captured from the activity in onCreateView. It is used for toasts and cast to
	 * SyncingActivity in the save handler, so the host activity must implement that interface.
	 */
	private Context context;

	private ImageView myAccountAvatarImageView;
	private Uri mImageCaptureUri;
	private SystemUser currentSystemUser;

	private TextView Email, FullName, changeAvatar, removeAvatar;

	/**
	 * Builds a two-row dialog. Row 0 launches the camera; any other row opens a chooser for image
	 * content. Both results come back to onActivityResult under PICK_FROM_CAMERA or
	 * PICK_FROM_FILE.
	 */
	public void AddPhoto() {
		final String[] addPhotoOptions = {getString(R.string.from_camera), getString(R.string.from_sd_card)};
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_item, addPhotoOptions);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.select_image);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File file = new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" + System.currentTimeMillis() + ".jpg");

					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
						mImageCaptureUri = Uri.fromFile(file);
					} else {
						mImageCaptureUri = FileProvider.getUriForFile(adapter.getContext(), "com.caltabex.pharmatool.provider", file);
					}

					// A launch failure, such as no app handling the capture intent, is caught and
					// shown as an error toast.
					try {
						startActivityForResult(intent, PICK_FROM_CAMERA);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();
					}

					dialog.cancel();
				} else {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);
				}
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Parses Globals.currentEmployeeId as an int, so a non-numeric id throws NumberFormatException
	 * here, before the view is returned.
	 */
	private void initFields(View v) {
		myAccountAvatarImageView = (ImageView) v.findViewById(R.id.myAccountAvatarImageView);

		currentSystemUser = SystemUserDAL.getSystemUserByEmployeeId(Integer.parseInt(Globals.currentEmployeeId));

		Email = (TextView) v.findViewById(R.id.myAccountEmailEditText);
		FullName = (TextView) v.findViewById(R.id.myAccountFullNameEditText);

		// Skips both a real null and the literal text "null", leaving the field's layout default
		// in those cases.
		if (currentSystemUser.Email != null && currentSystemUser.Email.compareTo("null") != 0) Email.setText(currentSystemUser.Email);
		FullName.setText(currentSystemUser.FullName);
		FullName.setGravity(Gravity.LEFT);

		changeAvatar = (TextView) v.findViewById(R.id.change_avatar);
		removeAvatar = (TextView) v.findViewById(R.id.remove_avatar);
		changeAvatar.setOnClickListener(view -> AddPhoto());
		removeAvatar.setOnClickListener(view -> removeAvatar());
	}

	/**
	 * Resets the view first. If the delete, the local update or the sync throws, a toast is shown
	 * and loadLogo redraws whatever avatar can still be found.
	 */
	private void removeAvatar() {
		myAccountAvatarImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_avatar));
		removeAvatar.setVisibility(View.INVISIBLE);
		try {
			UploadUtil.removeProfilePic();
			SystemUserDAL.removeAvatar(currentSystemUser);
			RequestHandler.syncBackUser(this);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "Could not remove avatar", Toast.LENGTH_LONG).show();
			loadLogo();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled or failed pick changes nothing.
		if (resultCode != Activity.RESULT_OK) return;

		if (resultCode == Activity.RESULT_OK && requestCode == PICK_FROM_CAMERA) {

			// The camera result is taken from the bitmap in the returned intent's "data" extra.
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");

			FileUtil.deleteDirectoryFiles(new File(UploadUtil.uploadFolderPath + "/Uploads/UserAvatars"));

			// An empty size produces the 200x200 copy; "sm" produces the 40x40 copy.
			saveProfilePhoto(bitmap, "");
			saveProfilePhoto(bitmap, "sm");

			myAccountAvatarImageView.setImageBitmap(bitmap);
			removeAvatar.setVisibility(View.VISIBLE);

			RequestHandler.syncBackUser(this);
		} else if (resultCode == Activity.RESULT_OK && requestCode == PICK_FROM_FILE) {
			mImageCaptureUri = data.getData();

			// Gallery Uris are resolved through ImageUtil. When that gives null, the Uri's own
			// path is used instead.
			String path = ImageUtil.getRealPathFromURI(getActivity(), mImageCaptureUri); //from Gallery
			if (path == null) {
				path = mImageCaptureUri.getPath(); //from File Manager
			}

			Bitmap bitmap = BitmapFactory.decodeFile(path);
			// If the file cannot be decoded, the method returns before clearing the folder, so the
			// current avatar stays.
			if (bitmap == null) return;

			FileUtil.deleteDirectoryFiles(new File(UploadUtil.uploadFolderPath + "/Uploads/UserAvatars"));

			saveProfilePhoto(bitmap, "");
			saveProfilePhoto(bitmap, "sm");

			myAccountAvatarImageView.setImageBitmap(bitmap);
			removeAvatar.setVisibility(View.VISIBLE);

			RequestHandler.syncBackUser(this);
		}
	}


	/**
	 * Scales the image without filtering: any size containing "sm" gives 40x40, otherwise 200x200.
	 * It compresses to PNG (the quality value does not affect PNG) and empties the AppPhotos
	 * folder before writing the bytes there. The file then goes to saveProfilePictureFileLocally
	 * with the system user id and size, and each file it returns is queued for upload by URL.
	 * Exceptions are printed and swallowed, so callers get no sign of failure.
	 */
	public void saveProfilePhoto(Bitmap image, final String size) {
		try {
			ByteArrayOutputStream bstream = new ByteArrayOutputStream();
			Bitmap uploadImage = size.contains("sm") ? Bitmap.createScaledBitmap(image, 40, 40, false) : Bitmap.createScaledBitmap(image, 200, 200, false);
			uploadImage.compress(Bitmap.CompressFormat.PNG, 100, bstream);
			byte[] imagebytes = bstream.toByteArray();
			try {
				File file = UploadUtil.createFolder("AppPhotos");

				FileUtil.deleteDirectoryFiles(file);
				String fullPath = file.getAbsolutePath() + "/" + "avater" + "_" + System.currentTimeMillis() + ".jpg";
				File imgFile = new File(fullPath);
				FileOutputStream fos = new FileOutputStream(imgFile);
				// The finally block closes the stream even when the write or flush throws.
				try {
					fos.write(imagebytes);
					fos.flush();
				} finally {
					fos.close();
				}

				File avatarFile = new File(fullPath);
				final int id = SystemUserDAL.getSystemUserID();
				List<File> avatarFiles = UploadUtil.saveProfilePictureFileLocally(id, size, avatarFile);

				for (File avatarFileItem : avatarFiles) {
					FileDownloadManagmentDAL.insertUplaodFile(UploadUtil.buildDownloadableUrl(UploadUtil.getFileServerPath(avatarFileItem.getPath())));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Uses only the first URL from getUserAvatarUrl. With no URL, or a bitmap that fails to load,
	 * it shows the default drawable and hides the remove link. It also refreshes the email and
	 * name fields from currentSystemUser.
	 */
	private void loadLogo() {
		if (getView() == null) return;
		int orgID = SystemUserDAL.getSystemUserID();
		ArrayList<String> avatarUrls = UserAvatarUtil.getUserAvatarUrl(orgID);
		Bitmap b = null;
		if (avatarUrls != null && avatarUrls.size() > 0)
			b = UploadUtil.getBitmap(avatarUrls.get(0));
		if (b != null) {
			myAccountAvatarImageView.setImageBitmap(b);
			removeAvatar.setVisibility(View.VISIBLE);
		} else {
			// Default Logo
			removeAvatar.setVisibility(View.INVISIBLE);
			myAccountAvatarImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_avatar));
		}

		if (currentSystemUser.Email != null && currentSystemUser.Email.compareTo("null") != 0) Email.setText(currentSystemUser.Email);
		TextView txtfullName = (TextView) getView().findViewById(R.id.myAccountFullNameEditText);
		txtfullName.setText(currentSystemUser.FullName);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getView() == null) {
			return;
		}
		loadLogo();
		final View savePersonalInfoBtn = getView().findViewById(R.id.savePersonalInfoBtn);
		savePersonalInfoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the full name is compared, trimmed and ignoring case: "ann lee" against
				// "Ann Lee " counts as no change. When the name does change, the untrimmed text is
				// what gets stored.
				if (!currentSystemUser.FullName.trim().equalsIgnoreCase(FullName.getText().toString().trim())) {
					EmployeeDAL.changeFullNameByID(Globals.currentEmployeeId, FullName.getText().toString());
					currentSystemUser.FullName = FullName.getText().toString();
					SystemUserDAL.UpdateSystemUser(currentSystemUser);

					// The sync result goes to the host activity, not to this fragment. The success
					// toast appears without waiting for it.
					syncBackUpdateSysUserInfo((SyncingActivity) context);
					Toast.makeText(context, "Info Changed Successfully", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, R.string.no_changes_to_save, Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	public void syncBackUpdateSysUserInfo(SyncingActivity st) {
		RequestHandler.syncBack(false, st, RequestHandler.SystemUserInfo);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// context is set before initFields so the listeners attached there have it available.
		View v = inflater.inflate(R.layout.my_account_personal_info_fragment, container, false);
		context = this.getActivity();
		initFields(v);

		return v;
	}

	@Override
	public void handleSyncResult() {
	}

	@Override
	public void handleSyncFailure(SyncTask.TaskType type) {
	}

	@Override
	public void handleSyncSuccess(SyncTask.TaskType type) {
	}
}
