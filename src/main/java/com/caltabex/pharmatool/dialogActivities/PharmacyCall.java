/*
 * Lets the user pick doctors of an organization, optionally narrowed by department, and returns
 * them to the caller. initSpinner loads the organization's doctors, derives distinct organization
 * and department entries for a spinner, and re-runs initList whenever an entry is selected.
 * initList loads the doctors of the selected entry into the list. OK returns the checked doctors
 * under "Doctors" with RESULT_OK, and Cancel returns RESULT_CANCELED.
 */
package com.caltabex.pharmatool.dialogActivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.caltabex.pharmatool.Adapters.DoctorOrganizationAdapter;
import com.caltabex.pharmatool.Adapters.DoctorsAdapter;
import com.caltabex.pharmatool.Adapters.EntAdapter;
import com.caltabex.pharmatool.DAL.DoctorDAL;
import com.caltabex.pharmatool.DAL.DoctorOrganizationDAL;
import com.caltabex.pharmatool.DAL.Objects.DoctorOrganization;
import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.DAL.Objects.Organization;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.util.ControlUtil;

import java.util.ArrayList;
import java.util.List;

public class PharmacyCall extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_branch_doctors);
        // Stored in the organization field; the spinner's data comes from the separate
        // "DoctorOrganization" extra.
        organization = (Organization) getIntent().getSerializableExtra("Organization");
        initSpinner();
        initList();
        initOKButton();
        initCancelButton();
        setTitle(R.string.choose_doctors_from_dept);
    }

// **********************************************************
// Private Methods
// **********************************************************

    private void initSpinner() {
        Spinner spinner = (Spinner) findViewById(R.id.spinnerDoctorOrganization);
        // The extra is cast to Integer, so the caller must pass an int id, and getExtras() must
        // not be null.
        var organizationID=
                getIntent().getExtras().get("DoctorOrganization");
        // Loads with an empty department string; the distinct DoctorOrganization entries of these
        // doctors then fill the spinner.
        SmartList dl = DoctorDAL.getDoctorsInOrganization((Integer) organizationID, "");

        List allOrgs = DoctorOrganizationDAL.unique(dl);
        DoctorOrganizationAdapter doa =
                new DoctorOrganizationAdapter(PharmacyCall.this, android.R.layout.simple_list_item_1, allOrgs);
        // The spinner is hidden when there is nothing to choose, meaning no entries or a single
        // entry without a department. It still gets the adapter, so initList can read its selected
        // item.
        if (allOrgs.size() == 0) {
            spinner.setVisibility(View.GONE);
        } else if (allOrgs.size() == 1 && (((DoctorOrganization) allOrgs.get(0)).Department == null
                || ((DoctorOrganization) allOrgs.get(0)).Department.isEmpty())) {
            spinner.setVisibility(View.GONE);
        }
        spinner.setAdapter(doa);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                initList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        doa.notifyDataSetChanged();

        // No doctors at all also hides the spinner.
        if (dl.size() <= 0) {
            spinner.setVisibility(View.GONE);
        }
    }

    /**
     * Set by initList; it stays null when no spinner item is selected, which processSelection
     * checks for.
     */
    private ListView lv;

    private void initList() {
        DoctorOrganization doctorOrg = (DoctorOrganization) ((Spinner) findViewById(R.id.spinnerDoctorOrganization)).getSelectedItem();
        // no organizations to choose from
        if (doctorOrg == null) {
            return;
        }
        // Loads doctors for the selected entry's organization and department, and gives the list a
        // new adapter each time.
        var organizations =
                DoctorDAL.getDoctorsInOrganization(doctorOrg.FK_OrganizationID, doctorOrg.Department);

        lv = (ListView) ControlUtil.findControl(this, R.id.lvBranchDoctors);
        var doctorsAdapter = new DoctorsAdapter(this, organizations);
        lv.setAdapter(doctorsAdapter);
        EditText search = findViewById(R.id.search_doctor);
        // Each keystroke only calls notifyDataSetChanged on the current adapter; the watcher
        // filters nothing itself.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                doctorsAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private View.OnClickListener createOKHandler() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processSelection();
            }
        };
    }

    private void processSelection() {

        // If lv is still null, no list was built and the result carries no "Doctors" extra;
        // otherwise the selection is sent even when it is empty.
        Intent i = new Intent();
        if (lv != null) {
            i.putExtra("Doctors", getSelectedDoctors());
        }

        setResult(RESULT_OK, i);
        finish();
    }

    protected void initOKButton() {
        ((Button) findViewById(R.id.okBtn)).setOnClickListener(createOKHandler());
    }

    /**
     * Requires lv to be set, since getSelectedDoctors reads its adapter.
     */
    protected boolean okToProcess() {
        return getSelectedDoctors().size() > 0;
    }

    private ArrayList<EntObject> getSelectedDoctors() {
        // The list adapter is cast to EntAdapter, so DoctorsAdapter must be one, and the selection
        // is read from the adapter rather than the ListView.
        EntAdapter ea = (EntAdapter) lv.getAdapter();
        return ea.getSelectedItems();
    }

    private View.OnClickListener cancelHandler() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        };
    }

    protected void initCancelButton() {
        findViewById(R.id.cancelBtn).setOnClickListener(cancelHandler());
    }

// **********************************************************
// Private Member Variables
// **********************************************************
    private Organization organization;
}
