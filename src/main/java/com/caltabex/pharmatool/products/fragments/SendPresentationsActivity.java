/*
 * Lets the user pick presentations of one product and a set of doctors, then opens an e-mail app
 * addressed to those doctors with the presentation files attached. onCreate reads the product and
 * the single-presentation flag and builds both lists. The OK and Cancel buttons step curPage
 * between the two lists, and stepping past the doctor page calls sendPresentations.
 * sendPresentations copies each file into the external cache, turns it into a URI and hands
 * everything to composeEmail with a stored message template. The button handlers and the search
 * view both use menuItem, which is assigned in onCreateOptionsMenu.
 */
package com.caltabex.pharmatool.products.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.caltabex.pharmatool.Adapters.CheckableDynamicEntAdapter;
import com.caltabex.pharmatool.Adapters.ICheckableEntAdapter;
import com.caltabex.pharmatool.DAL.MessageTemplateDAL;
import com.caltabex.pharmatool.DAL.Objects.Doctor;
import com.caltabex.pharmatool.DAL.Objects.MessageTemplate;
import com.caltabex.pharmatool.DAL.Objects.Product;
import com.caltabex.pharmatool.DAL.Objects.ProductPresentation;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_DoctorClinic;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_ProductPresentation;
import com.caltabex.pharmatool.DAL.ProductPresentationDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.activities.BaseActivity;
import com.caltabex.pharmatool.util.file.FileUtil;
import com.caltabex.pharmatool.views.DynamicEntListView;
import com.telerik.widget.chart.engine.elementTree.ChartElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SendPresentationsActivity extends BaseActivity {

    public static final String PRODUCT_EXTRA = "PRODUCT";
    public static final String DOCTORS_EXTRA = "DOCTORS";
    public static final String PRODUCT_PRESENTATION_EXTRA = "PRODUCT_PRESENTATION";
    public static final String SINGLE_PRESENTATION_EXTRA = "SINGLE_PRESENTATION";
    /**
     * Static, so it is shared by every instance; sendPresentations uses it only in
     * single-presentation mode and only when it is non-null, otherwise it falls back to the
     * checked presentations.
     */
    public static ProductPresentation productPresentation;
    private DynamicEntListView lvPresentations;
    private DynamicEntListView lvDoctors;
    private Product product;
    private MenuItem menuItem;
    private CheckableDynamicEntAdapter<VW_DoctorClinic> doctorAdapter;
    /**
     * 0 shows the presentation list and 1 the doctor list; going above 1 sends the e-mail, and
     * going below 0 finishes the activity.
     */
    private int curPage = 0;
    /**
     * Current search text. The predicate reads it each time it runs, and it stays null until the
     * search view first reports text.
     */
    private String doctorFilter;
    /**
     * Only builds the lambda, so doctorFilter being null at construction is not read here.
     */
    private final ChartElement.Predicate<VW_DoctorClinic> predicate = createPredicate();
    private boolean isSinglePresentation = false;
    /**
     * Backing list of the fixed-doctor adapter; refreshList clears and refills this same list so
     * the adapter keeps pointing at it.
     */
    ArrayList<VW_DoctorClinic> doctors;

    /**
     * ACTION_SEND_MULTIPLE is used so EXTRA_STREAM can carry a list of URIs. The read-URI grant
     * lets the receiving app open FileProvider content URIs. If no app resolves the intent,
     * nothing starts and nothing is reported.
     */
    private void composeEmail(String[] addresses, String subject, String html_body, ArrayList<Uri> attachments) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        // The two-argument fromHtml overload exists only from API 24 (N); older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html_body, Html.FROM_HTML_MODE_LEGACY));
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html_body));
        }
        // The body is sent both as styled text and as raw HTML, and the receiving app chooses
        // which one to use.
        intent.putExtra(Intent.EXTRA_HTML_TEXT, html_body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Whatever the mail app returns, onActivityResult closes this screen.
            startActivityForResult(intent, 0);
        }
    }

    private ChartElement.Predicate<VW_DoctorClinic> createPredicate() {
        // Case-insensitive substring match on either name or address; for example, the filter
        // "MAIN" matches the address "12 Main St".
        return item -> item.DoctorName.toLowerCase().contains(doctorFilter.toLowerCase())
                || item.Address.toLowerCase().contains(doctorFilter.toLowerCase())
                || item.DoctorName.toLowerCase().indexOf(doctorFilter.toLowerCase()) != -1
                || item.Address.toLowerCase().indexOf(doctorFilter.toLowerCase()) != -1;
    }

    private ArrayList<VW_DoctorClinic> getSelectedDoctors() {
        ICheckableEntAdapter adapter = (ICheckableEntAdapter) lvDoctors.getEntAdapter();
        // Builds an IN list from the checked IDs joined by commas and loads only ID, name, address
        // and email, which is all sendPresentations reads.
        return new VW_DoctorClinic().<VW_DoctorClinic>loadByQuery(String.format("DoctorID in (%s)", TextUtils.join(",", adapter.getCheckedItems())), null, null, null, new String[]{"Doctor.DoctorID, Doctor.DoctorName, Address, Doctor.Email"});
    }

    /**
     * The caller passes plain Doctor objects, so their clinic rows are loaded by doctor ID.
     */
    private ArrayList<VW_DoctorClinic> getPassedDoctors() {
        ArrayList<Integer> doctorIDs = new ArrayList<>();
        // The DOCTORS extra must hold an ArrayList of Doctor, or the cast fails.
        for (Doctor doctor : (ArrayList<Doctor>) getIntent().getSerializableExtra(DOCTORS_EXTRA))
            doctorIDs.add(doctor.DoctorID);
        // Uses one placeholder per ID and binds the IDs as arguments; three doctors give "DoctorID
        // in (?,?,?)", sorted by DoctorName.
        return new VW_DoctorClinic().loadByQuery(String.format("DoctorID in (%s)", TextUtils.join(",", Collections.nCopies(doctorIDs.size(), "?"))), doctorIDs.toArray(), "DoctorName", null, new String[]{"Doctor.DoctorID, Doctor.DoctorName, Address, Doctor.Email"});
    }

    private ArrayList<ProductPresentation> getSelectedPresentations() {
        ICheckableEntAdapter adapter = (ICheckableEntAdapter) lvPresentations.getEntAdapter();
        return new VW_ProductPresentation().<ProductPresentation>loadByQuery(String.format("ProductPresentationID in (%s)", TextUtils.join(",", adapter.getCheckedItems())));
    }

    // Page 0 selects presentations, page 1 selects doctors, moving past page 1 sends the e-mail.
    private void initButtons() {
        findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each page must have at least one checked row before the user can move forward.
                if (curPage == 0 && ((ICheckableEntAdapter) lvPresentations.getEntAdapter()).getCheckedItems().size() <= 0) {
                    Toast.makeText(SendPresentationsActivity.this, R.string.at_least_one_presentation_must_be_selected, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (curPage == 1 && ((ICheckableEntAdapter) lvDoctors.getEntAdapter()).getCheckedItems().size() <= 0) {
                    Toast.makeText(SendPresentationsActivity.this, R.string.at_least_one_doctor_must_be_selected, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Example: on page 1 with a doctor checked, curPage becomes 2 and
                // sendPresentations runs without toggling the lists. The search item is shown only
                // after page 0.
                curPage++;
                menuItem.setVisible(curPage > 0);
                if (curPage > 1) {
                    sendPresentations();
                } else {
                    lvPresentations.setVisibility(curPage == 0 ? View.VISIBLE : View.GONE);
                    lvDoctors.setVisibility(curPage == 1 ? View.VISIBLE : View.GONE);
                }
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing Cancel on page 0 makes curPage -1 and finishes the activity.
                curPage--;
                menuItem.setVisible(curPage > 0);
                if (curPage < 0) {
                    finish();
                } else {
                    lvPresentations.setVisibility(curPage == 0 ? View.VISIBLE : View.GONE);
                    lvDoctors.setVisibility(curPage == 1 ? View.VISIBLE : View.GONE);
                }
            }
        });

    }

    private void initDoctors() {
        lvDoctors = findViewById(R.id.lvDoctors);
        if (getIntent().hasExtra(DOCTORS_EXTRA)) {
            doctors = getPassedDoctors();
            // When doctors are passed in, the adapter wraps that fixed list instead of paging over
            // every doctor clinic.
            doctorAdapter = new CheckableDynamicEntAdapter<>(doctors, new String[]{"", "DoctorName", "Address"}, this, new Double[]{0.2});
            lvDoctors.setAdapter(doctorAdapter, new Integer[]{null, R.string.doctor, R.string.Address});
        } else {
            doctorAdapter = new CheckableDynamicEntAdapter<>(VW_DoctorClinic.class, new String[]{"", "DoctorName", "Address"}, this, new Double[]{0.2});
            // With no doctors passed, the list pages over all VW_DoctorClinic rows ordered by
            // DoctorName.
            lvDoctors.setPager(doctorAdapter, new Integer[]{null, R.string.doctor, R.string.Address}, VW_DoctorClinic.class, null, null, "DoctorName");
        }
    }

    private void initPresentations() {
        lvPresentations = findViewById(R.id.lvPresentations);
        // Lists only the active presentations of the product given in the intent, with no doctor
        // restriction.
        List<ProductPresentation> presentations = ProductPresentationDAL.getActiveProductPresentationsByProductAndDoctor(product.ProductID, null, false);
        CheckableDynamicEntAdapter<ProductPresentation> presentationAdapter = new CheckableDynamicEntAdapter<>(presentations, new String[]{"", "FileIcon", "PresentationFileName", ""}, this, new Double[]{0.2, 0.2});
        lvPresentations.setAdapter(presentationAdapter, new Integer[]{null, null, R.string.presentation_filename, R.string.speciality});
    }

    private void initSearchView() {
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                doctorFilter = newText;
                doctorAdapter.applyFilter(createPredicate(), true);
                doctorAdapter.notifyDataSetChanged();
                // Clearing the text reloads the passed doctors after the filter is applied.
                if (newText.equals("")) refreshList();
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                doctorFilter = query;
                // Unlike onQueryTextChange, this reloads the list before filtering it.
                if (query.equals("")) refreshList();
                doctorAdapter.applyFilter(createPredicate(), true);
                doctorAdapter.notifyDataSetChanged();
                return true;
            }
        });
        searchView.setOnCloseListener(() -> {
            doctorFilter = "";
            refreshList();
            // Returning false lets the SearchView carry out its default close behavior after the
            // filter is reset.
            return false;
        });
    }

    void refreshList() {
        // Reloads only in fixed-doctor mode; the paged list is not refreshed here.
        if (getIntent().hasExtra(DOCTORS_EXTRA)) {
            doctors.clear();
            doctors.addAll(getPassedDoctors());
            doctorAdapter.applyFilter(createPredicate(), true);
        }
    }

    /**
     * Both lists must exist before initButtons, because the click handlers use lvPresentations and
     * lvDoctors.
     */
    private void initUI() {
        initPresentations();
        initDoctors();
        initButtons();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes for any request and result code, including when the user cancels.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_presentations);
        product = (Product) getIntent().getSerializableExtra(PRODUCT_EXTRA);

        try {
            // Missing extras default to false, so an intent without the flag opens on the
            // presentation page.
            isSinglePresentation = getIntent().getBooleanExtra(SINGLE_PRESENTATION_EXTRA, false);
        } catch (Exception ignored) {

        }

        if (!isSinglePresentation) {
            initUI();
        } else {
            initUI();
            lvPresentations.setVisibility(View.GONE);
            lvDoctors.setVisibility(View.VISIBLE);
            // Single-presentation mode opens straight on the doctor list with curPage already 1,
            // so the next OK press makes it 2 and sends, skipping the presentation page.
            curPage = 1;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_send_presentation, menu);
        menuItem = menu.getItem(0);
        initSearchView();
        return true;
    }

    private void sendPresentations() {
        ArrayList<ProductPresentation> presentations = isSinglePresentation && productPresentation != null ?
                new ArrayList<ProductPresentation>() {{
                    add(productPresentation);
                }}
                : getSelectedPresentations();
        ArrayList<VW_DoctorClinic> doctors = getSelectedDoctors();

        ArrayList<String> emailAddresses = new ArrayList<>();
        ArrayList<Uri> attachments = new ArrayList<>();

        for (Doctor doctor : doctors) {
            emailAddresses.add(doctor.Email);
        }

        for (ProductPresentation presentation : presentations) {
            // Each copy is named after PresentationFileName inside the external cache directory,
            // so two presentations with the same file name end up in the same file.
            File file = new File(getExternalCacheDir(), presentation.PresentationFileName);
            FileUtil.copy(presentation.getFile(), file);
            // A file becomes an attachment only when making it world-writable succeeds.
            if (file.setWritable(true, false)) {
                Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(this, "com.caltabex.pharmatool.provider", file)
                        : Uri.fromFile(file);
                attachments.add(uri);
            }
        }

        MessageTemplate template = MessageTemplateDAL.getPresentationTemplate();
        // Any file skipped above leaves fewer attachments than presentations, and the user gets a
        // warning, but the e-mail still opens.
        if (attachments.size() != presentations.size())
            Toast.makeText(this, R.string.some_files_cannot_be_attached, Toast.LENGTH_SHORT).show();
        // Without a presentation template no e-mail is composed; the user only sees a message.
        if (template != null)
            composeEmail(emailAddresses.toArray(new String[emailAddresses.size()]), template.MessageTemplateSubject, template.MessageTemplateBody, attachments);
        else
            Toast.makeText(this, R.string.presentation_message_template_missing, Toast.LENGTH_LONG).show();
    }
}
