/*
 * Shows a doctor's call history as a list and opens a call's details when a row is tapped. On
 * every resume, initList installs the click listener, shows a loading dialog and posts a task to
 * the list view. That task loads the calls for the doctor and for the clinic ID taken from the
 * activity's intent, and enhanceCallList marks the unplanned ones. It then switches between the
 * list and the empty-state text, builds the adapter and dismisses the dialog. The loaded rows stay
 * in records.
 */
package com.caltabex.pharmatool.customerdetails.fragments.doctor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.caltabex.pharmatool.Adapters.DynamicEntAdapterWithIcon;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.Doctor;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_DoctorCall;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.DoctorDetailsCallBusiness;
import com.caltabex.pharmatool.call.details.CallDetailsActivity;
import com.caltabex.pharmatool.util.AlertUtil;
import com.caltabex.pharmatool.views.DynamicEntListView;

import java.io.Serializable;
import java.util.ArrayList;

public class DoctorDetailsCallFragment extends DoctorDetailsFragment{

    public DoctorDetailsCallFragment() {
        super();
    }

    public DoctorDetailsCallFragment(Doctor doctor) {
        super(doctor);
    }

    protected ArrayList<VW_DoctorCall> records;

    /**
     * The clinic ID comes from the hosting activity's intent extra DoctorClinicID, not from the
     * inherited DoctorClinicID field. When the extra is absent, the string "-1" is passed. doctor
     * must already be set, or DoctorID cannot be read.
     */
    SmartList<VW_DoctorCall> getData(){
        return DoctorDetailsCallBusiness.getDoctorDetailsCallData(doctor.DoctorID.toString(), String.valueOf(getActivity().getIntent().getIntExtra("DoctorClinicID",-1)));
    }

    /**
     * Marks every call that has no call plan as not planned.
     */
    public ArrayList<VW_DoctorCall> enhanceCallList(ArrayList<VW_DoctorCall> records){
        // Loads each row's Call by its CallID, so there is one lookup per row, and edits the rows
        // in place. Rows whose call has a plan keep the Planned value they were loaded with.
        Call call;

        for(VW_DoctorCall record : records){
            call=(Call) new Call().loadByPrimaryKey2(record.CallID);
            if (call.FK_CallPlanID==null){
                record.Planned="No";
            }
        }
        return records;
    }


    protected void initList(){
        // Returns early when onCreateView has not produced a view yet, because every widget below
        // is found through it.
        if(getView() == null) return;

        final DynamicEntListView lvDoctorCalls = (DynamicEntListView) getView().findViewById(R.id.lvDoctorCalls);
        final ProgressDialog pDialog = AlertUtil.createLoadingDialog(getActivity());
        pDialog.show();

        lvDoctorCalls.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VW_DoctorCall record = (VW_DoctorCall) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), CallDetailsActivity.class);
                if(record == null) return;

                // The full Call is loaded again by ID and passed as a Serializable extra. The
                // result comes back under request code 0.
                intent.putExtra("Call", (Serializable) new Call().loadByPrimaryKey2(record.CallID));

                startActivityForResult(intent, 0);
            }

        });
        // The query and the list build run later on the UI thread, through the list view's message
        // queue, after initList has returned. The loading dialog is dismissed only at the end of
        // this task.
        lvDoctorCalls.post(new Runnable(){
            public void run() {

                records = getData();
                records=enhanceCallList(records);
                if (records.size() == 0) {
                    getView().findViewById(R.id.doctorDetailsNoCallsTextView).setVisibility(View.VISIBLE);
                    lvDoctorCalls.setVisibility(View.GONE);
                } else {
                    getView().findViewById(R.id.doctorDetailsNoCallsTextView).setVisibility(View.GONE);
                    lvDoctorCalls.setVisibility(View.VISIBLE);
                } //Creates the adapter for call history listview and populates it with the filterd data from db

                Integer[] headings = new Integer[]{
                        R.string.CallDate,
                        R.string.Start,
                        R.string.End,
                        R.string.Account,
                        R.string.Employee,
                        R.string.planned,
                        R.string.Status,
                        R.string.space};

                // The seven field names fill the first seven columns. The eight weights match the
                // eight headings; the last weight, 1.0 under R.string.space, has no field of its
                // own.
                DynamicEntAdapterWithIcon adapter = new DynamicEntAdapterWithIcon<VW_DoctorCall>(records, R.layout.list_item_1_col, new String[] { "CallDate","StartTimeString", "EndTimeString","Address","EmployeeName","Planned","CallStatusName" }, getActivity() ,new Double[] { 2.0,2.0,2.0,2.0,2.0,2.0,2.0,1.0 },6);
                lvDoctorCalls.setAdapter(adapter,R.layout.list_header,headings);

                if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.doctordetailscallfragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the list reloads on every resume, it is rebuilt after returning from
        // CallDetailsActivity.
        initList();
    }
}
