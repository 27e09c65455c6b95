/*
 * Shows a signature pad for a draft call and, for a finished call, either the stored signature
 * image or a no-signature marker. The arguments bundle must carry the call under "Call", which
 * onActivityCreated reads before initSignatureView wires up the views. saveSignature runs whenever
 * the pad's focus changes. It encodes the drawn bitmap, writes it to a temporary file in the cache
 * directory and copies it into local storage keyed by the call ID. It then records the server path
 * and downloadable URL on the call, registers that URL with FileDownloadManagmentDAL and saves the
 * call.
 */
package com.caltabex.pharmatool.fragments;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.caltabex.pharmatool.DAL.FileDownloadManagmentDAL;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.util.UploadUtil;
import com.caltabex.pharmatool.views.SignatureView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SingleCallSignatureFragment extends Fragment {
	private SignatureView sig;
	private Call curCall;

	/**
	 * Every lookup below goes through getView(), so nothing is wired when the view does not exist
	 * yet.
	 */
	private void initSignatureView() {
		if (getView() == null) {
			return;
		}
		sig = (SignatureView) getView().findViewById(R.id.mySignature);
		final Button button = (Button) getView().findViewById(R.id.clearButton);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sig.clearSignature();
			}
		});

		// Only a draft call can be signed: with no call or a finished call the pad is removed
		// (GONE) and the clear button is hidden but keeps its layout space (INVISIBLE).
		if (curCall == null) {
			sig.setVisibility(View.GONE);
			button.setVisibility(View.INVISIBLE);
		}
		if (curCall != null && !curCall.IsDraft()) {
			sig.setVisibility(View.GONE);
			button.setVisibility(View.INVISIBLE);
		}

		// For a finished call, PathUrl decides which view appears: the image loaded through
		// UploadUtil when it is set, otherwise the noSignature view.
		if (curCall != null && !curCall.IsDraft()) {
			if (curCall.PathUrl != null) {
				ImageView imageView = (ImageView) getView().findViewById(R.id.ivSignature);
				imageView.setImageBitmap(UploadUtil.getBitmap(curCall.PathUrl));
				imageView.setVisibility(View.VISIBLE);
			} else {
				getView().findViewById(R.id.noSignature).setVisibility(View.VISIBLE);
			}
		}

		// Both gaining and losing focus trigger a save; saveSignature returns without writing
		// anything when the pad has no image.
		sig.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				SingleCallSignatureFragment.this.saveSignature();
			}
		});

	}

	/**
	 * getArguments() must not be null here, or this method throws before any view is initialised.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle b = getArguments();
		curCall = (Call) b.getSerializable("Call");
		initSignatureView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.call_signature_fragment, container, false);
		setHasOptionsMenu(true);
		return v;
	}

	private void SaveImage(Bitmap finalBitmap) {

		String root = Environment.getExternalStorageDirectory().toString();

		File myFile = new File(root, "UniqueFileName.jpg");

		try {
			FileOutputStream out = new FileOutputStream(myFile);
			finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void saveSignature() {

		try {

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (sig.getImage() == null) {
				return;
			}
			// PNG is lossless, so the quality value 100 has no effect on the encoded bytes.
			sig.getImage().compress(Bitmap.CompressFormat.PNG, 100, out);

			try {
				// The millisecond timestamp gives each save its own temporary file name inside the
				// cache directory.
				String path = new StringBuilder().append(getActivity().getCacheDir().toString())
						.append("/signature_").append(String.valueOf(System.currentTimeMillis())).append(".jpg")
						.toString();
				File f = new File(path);
				FileOutputStream fout = new FileOutputStream(f);
				try {
					fout.write(out.toByteArray());
					fout.flush();
				} finally {
					fout.close();
				}
				File fileToSave = new File(path);

				// If copying or building the URLs throws, the inner catch swallows it and
				// curCall.save() below still runs with whichever fields were already updated.
				File saveImageFile = UploadUtil.saveSignatureFileLocally(curCall.CallID, "signature", fileToSave);
				// The temporary cache file is removed once copied, so only the locally saved copy
				// returned by UploadUtil remains.
				fileToSave.delete();
				curCall.SignatureUrl = UploadUtil.getFileServerPath(saveImageFile.getPath());
				curCall.PathUrl = UploadUtil.buildDownloadableUrl(curCall.SignatureUrl);
				FileDownloadManagmentDAL.insertUplaodFile(curCall.PathUrl);

			} catch (Exception e) {
				e.printStackTrace();
			}

			curCall.save();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
