/*
 * Lists a product's active presentation files in a tab, and opens, records or sends them. The list
 * loads lazily: once the tab is visible and resumed, a thread-pool task queries the presentations
 * for the product, and for the call's doctor when hosted in a call screen. The UI thread then
 * fills in type labels and attaches an adapter. A tap checks the local file, marks the
 * presentation against the current call, and routes it to the slide viewer, an external document
 * viewer or an image viewer. The menu action and the send callback both lead to the send screen,
 * for all presentations or for one.
 */
package com.caltabex.pharmatool.products.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.caltabex.pharmatool.Adapters.DynamicEntAdapter;
import com.caltabex.pharmatool.Adapters.PresentationEntAdapter;
import com.caltabex.pharmatool.DAL.CallProductDAL;
import com.caltabex.pharmatool.DAL.Objects.Doctor;
import com.caltabex.pharmatool.DAL.Objects.Product;
import com.caltabex.pharmatool.DAL.Objects.ProductPresentation;
import com.caltabex.pharmatool.DAL.ProductPresentationDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.call.CallActivity;
import com.caltabex.pharmatool.util.StringUtil;
import com.caltabex.pharmatool.util.UploadUtil;
import com.caltabex.pharmatool.views.DynamicEntListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class ProductPresentationsFragment extends Fragment implements SinglePresentationEmail {

    private Product product;
    private boolean inCall;

    /**
     * Position 0 is the header row, so only positions from 1 up map to presentations. Non-CLM
     * entries without a content type are refused with a toast, because the viewers below take
     * their MIME type from that field.
     */
    public AdapterView.OnItemClickListener createItemListener() {
        return (arg0, arg1, pos, id) -> {
            if (pos <= 0) // header
                return;

            ProductPresentation pp = (ProductPresentation) arg0.getItemAtPosition(pos);

            if (!pp.IsCLM && StringUtil.IsNullOrEmpty(pp.PresentationContentType)) {
                Toast.makeText(getActivity(), R.string.cannot_detect_file_type, Toast.LENGTH_SHORT).show();
            } else
                openPresentation(pp);
        };
    }

    /**
     * Returns the doctor of the current call when the host is a CallActivity, otherwise null; the
     * value narrows the presentation query in initList.
     */
    private Integer getDoctorID() {
        Activity activity = getActivity();

        if (activity instanceof CallActivity)
            return ((CallActivity) activity).getCurrentCall().FKDoctorID;
        return null;
    }

    /**
     * Guards the lazy load so it starts once per activity creation; onActivityCreated sets it back
     * to true.
     */
    private boolean first = true;

    private void initList() {
        if (getView() == null) {
            return;
        }
        lvPresentations = getView().findViewById(R.id.lvPresentations);
        new AsyncTask<Void, Void, List<ProductPresentation>>() {
            @Override
            protected List<ProductPresentation> doInBackground(Void... voids) {
                // getDoctorID reads the host activity from this background thread.
                return ProductPresentationDAL.getActiveProductPresentationsByProductAndDoctor(product.ProductID, getDoctorID(), true);
            }

            @Override
            protected void onPostExecute(List<ProductPresentation> productPresentations) {
                // Runs on the UI thread, where the views can be touched.
                initList(productPresentations);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Non-CLM presentations get their content type copied into PresentationType, so the Type
     * column shows the file kind; CLM entries keep their own value. The list is changed in place
     * and the same list is returned.
     */
    public List<ProductPresentation> fillPresentationsType(List<ProductPresentation> productPresentations) {
        for (ProductPresentation presentation : productPresentations) {
            if (!presentation.IsCLM)
                presentation.PresentationType = presentation.PresentationContentType;
        }

        return productPresentations;
    }

    private void initList(List<ProductPresentation> productPresentations) {
        productPresentations = fillPresentationsType(productPresentations);
        // With no presentations no adapter is created, so presAdapter stays null and later
        // refreshes are skipped.
        if (productPresentations.isEmpty()) {
            if (getView() != null) {
                getView().findViewById(R.id.productNoPresentationTextView).setVisibility(View.VISIBLE);
            }
            return;
        }

        // The columns show the named fields, each with weight 2, and are titled by the string ids
        // passed to setAdapter below. In a call the host is cast to CallActivity to supply the
        // current call.
        DynamicEntAdapter<ProductPresentation> adapter = new PresentationEntAdapter(this,
                productPresentations, new String[]{"PresentationFileName", "PresentationType"},
                getActivity(),
                new Double[]{2d, 2d},
                inCall ? ((CallActivity) getActivity()).getCurrentCall() : null
        );
        this.presAdapter = adapter;
        lvPresentations.setOnItemClickListener(createItemListener());
        // Attaching is posted to run from the list view's message queue, after the click listener
        // is already in place.
        lvPresentations.post(() -> lvPresentations.setAdapter(presAdapter, new Integer[]{R.string.title, R.string.Type}));
    }

    private DynamicEntListView lvPresentations;
    private DynamicEntAdapter<ProductPresentation> presAdapter;

    /**
     * Request code for viewers opened from here; results carrying it skip the default handling and
     * only refresh the list.
     */
    private static final int OPEN_PRESENTATION = 555;

    /**
     * Acts only inside a call screen: it records the presentation against the current call and
     * flags that a presentation was opened. Outside a call nothing is recorded.
     */
    private void markPresentation(ProductPresentation pp) {
        Activity activity = getActivity();

        if (activity instanceof CallActivity) {
            CallActivity callActivity = (CallActivity) activity;

            CallProductDAL.markPresentation(pp, callActivity.getCurrentCall());
            callActivity.presentationOpened = true;
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        first = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes go to the default handling. Every result, including
        // OPEN_PRESENTATION, refreshes the adapter when one exists.
        if (requestCode != OPEN_PRESENTATION)
            super.onActivityResult(requestCode, resultCode, data);
        if (null != presAdapter)
            presAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.presentations, menu);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_presentations_fragment, container, false);
        setHasOptionsMenu(true);
        product = (Product) getArguments().getSerializable("Product");
        inCall = getArguments().getBoolean("inCall");
        return view;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Sends all the product's presentations, not a single one.
        if (itemId == R.id.itemSendPresentations) {
            sendPresentation(false, null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void sendPresentation(boolean single, ProductPresentation productPresentation) {
        try {
            Intent intent = new Intent(getActivity(), SendPresentationsActivity.class);
            intent.putExtra("PRODUCT", product);
            intent.putExtra("SINGLE_PRESENTATION", single);
            // A single presentation is handed over through a static field of
            // SendPresentationsActivity rather than as an intent extra.
            if (single)
                SendPresentationsActivity.productPresentation = productPresentation;
            if (inCall) {
                CallActivity callActivity = (CallActivity) getActivity();
                ArrayList<Doctor> doctors = callActivity.callDoctors;

                // Doctor list order of choice: the call's doctors when there are any. Otherwise
                // the call's single doctor is used, unless customerIsOrgWithoutDoctors() is true,
                // in which case no DOCTORS extra is sent.
                if (doctors != null && doctors.size() > 0)
                    intent.putExtra("DOCTORS", doctors);
                else if (!callActivity.customerIsOrgWithoutDoctors()) {
                    ArrayList<Doctor> singleDoctor = new ArrayList<>();
                    singleDoctor.add(callActivity.getDoctor());
                    intent.putExtra("DOCTORS", singleDoctor);
                }
            }

            startActivityForResult(intent, 0);
        } catch (Exception e) {
        }

    }

    private void openAllImages(ProductPresentation pp) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        MimeTypeMap masTmpTypeMap = MimeTypeMap.getSingleton();
        String typeBasedOnMime = masTmpTypeMap.getMimeTypeFromExtension(pp.PresentationContentType);
        // The image is addressed by presentation id under a content URI, not by its file path. The
        // MIME type comes from the content type treated as an extension, so "png" gives image/png.
        Uri myUri = Uri.parse("content://pharmatools.files/" + pp.ProductPresentationID);
        intent.setDataAndType(myUri, typeBasedOnMime);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, OPEN_PRESENTATION);
    }

    /**
     * Opens any non-image, non-CLM file from its local copy, not only PDFs. It throws
     * FileNotFoundException when the copy is missing, which openPresentation turns into a toast.
     */
    private void openPDF(ProductPresentation pp) throws FileNotFoundException {
        String[] types = {
                "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.ms-powerpoint",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "text/plain",
                "application/pdf",
                "application/zip"};
        String strPath = pp.PathUrl;
        File file = new File(UploadUtil.getFileLocalPath(strPath));

        if (file.exists()) {
            Uri uri;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                uri = FileProvider.getUriForFile(getContext(), "com.caltabex.pharmatool.provider", file);
            else
                uri = Uri.fromFile(file);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            MimeTypeMap masTmpTypeMap = MimeTypeMap.getSingleton();
            String typeBasedOnMime = masTmpTypeMap.getMimeTypeFromExtension(pp.PresentationContentType);

            intent.setDataAndType(uri, typeBasedOnMime);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types);

            try {
                // Started without a request code, so onActivityResult doesn't refresh for it;
                // openPresentation refreshes the adapter right after instead.
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), "No Application available to view PDF", Toast.LENGTH_SHORT).show();
            }
        } else {
            throw new FileNotFoundException();
        }
    }

    private void openFile(ProductPresentation pp) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        MimeTypeMap masTmpTypeMap = MimeTypeMap.getSingleton();
        String typeBasedOnMime = masTmpTypeMap.getMimeTypeFromExtension(pp.PresentationContentType);
        Uri myUri = Uri.parse(UploadUtil.getFileLocalPath(pp.PathUrl));
        intent.setDataAndType(myUri, typeBasedOnMime);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, OPEN_PRESENTATION);
    }

    private void openPresentation(ProductPresentation pp) {
        if (pp == null)
            return;
        try {
            // The local file is checked before anything is recorded, so a missing file neither
            // marks the presentation nor opens a viewer.
            File file = new File(UploadUtil.getFileLocalPath(pp.PathUrl));
            if (file.exists() == false) {
                Toast.makeText(getActivity(), "File does not exist or corrupt", Toast.LENGTH_LONG).show();
                return;
            }

            markPresentation(pp);
            Toast.makeText(getActivity(), "It may take time to open", Toast.LENGTH_LONG).show();
            // Routing: CLM entries and files whose extension starts with "htm" (such as "html") go
            // to CLMActivity; other non-images go to openPDF; valid images go to openAllImages.
            if (pp.IsCLM || (pp.getExtension()).startsWith("htm")) {
                Intent clmIntent = new Intent(getActivity(), CLMActivity.class);
                clmIntent.putExtra("PresentationID", pp.ProductPresentationID);
                clmIntent.putExtra("CLMStartingSlideName", pp.CLMStartingSlideName);
                // Outside a call screen CallId is an empty string.
                if (getActivity() instanceof CallActivity)
                    clmIntent.putExtra("CallId", ((CallActivity) getActivity()).getCurrentCall().CallID);
                else
                    clmIntent.putExtra("CallId", "");
                startActivityForResult(clmIntent, 0);
                // Returns before the adapter refresh below; the refresh comes from
                // onActivityResult instead, since this activity is started for a result.
                return;
            } else if (pp.IsValidImage() == false) {
                try {
                    openPDF(pp);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.no_application_available_to_view_file, Toast.LENGTH_LONG).show();
                }
            } else {
                openAllImages(pp);
            }

            presAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "File is missing. Sync may still be in progress.", Toast.LENGTH_LONG).show();

        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Loads only on the first visible hint while resumed; a hint that arrives before the
        // fragment is resumed leaves first true for a later one.
        if (isVisibleToUser && isResumed() && first) {
            first = false;
            initList();
        }
    }

    @Override
    public void send(boolean single, ProductPresentation productPresentation) {
        sendPresentation(single, productPresentation);
    }
}
