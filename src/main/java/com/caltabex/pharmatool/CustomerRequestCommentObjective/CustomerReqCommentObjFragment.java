/*
 * Shows one kind of customer entry (request, comment or objective, chosen by the entity ID in the
 * arguments) as a list, and lets the user add, edit, complete, reopen, cancel, delete, filter and
 * sort those entries. The arguments also give a place constant. It decides which parent record
 * scopes the list (a call, a doctor, an organization, or none when listing everything), which menu
 * items appear and which dialog constructor is used. Every change of filter, sort or entry state
 * leads to initializeAsync, which queries the DAL for the current entity off the main thread and
 * swaps in a fresh adapter. The adapter and the dialogs report back through
 * CustomerFieldEventsInterface, and outside a visit each successful change is followed by syncBack
 * for the entity's tables.
 */
package com.caltabex.pharmatool.CustomerRequestCommentObjective;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltabex.pharmatool.DAL.CustomerCommentDAL;
import com.caltabex.pharmatool.DAL.CustomerObjectiveDAL;
import com.caltabex.pharmatool.DAL.CustomerRequestDAL;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.Doctor;
import com.caltabex.pharmatool.DAL.Objects.DoctorClinic;
import com.caltabex.pharmatool.DAL.Objects.Organization;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CustomerComment;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CustomerObjective;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CustomerRequest;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.SyncFramework.SyncingActivity;
import com.caltabex.pharmatool.db.RequestHandler;

import java.util.ArrayList;

/**
 * Acts as its own CustomerFieldEventsInterface, so the adapter and every dialog it opens call back
 * into this instance.
 */
public class CustomerReqCommentObjFragment extends Fragment implements CustomerFieldEventsInterface{

    /**
     * Holds one of the Inside* constants below, read from the "Fragment_Place" argument; since
     * Bundle.getInt returns 0 for a missing key, an absent place means InsideVisit.
     */
    private int Fragment_Place;
    /**
     * Set only in doctor details, or from a row in showEditCustomerEntryDialog when listing all;
     * it is passed through to the DAL queries and to the add/edit dialog.
     */
    private Integer DoctorClinicID=null;
    private String FK_CallID = null;
    private Doctor doctor=null;
    private DoctorClinic doctorClinic=null;
    private Organization organization=null;
    /**
     * Parent ID the DAL queries filter by: the call ID inside a visit or visit details, the doctor
     * ID or organization ID in the detail screens, and null when listing all entries.
     */
    private String genericID=null;
    private Call call=null;
    private CutomerFieldAdapter adapter;
    /**
     * Place constants compared against Fragment_Place; for InsideDoctorClinicDetails,
     * initFragmentSettings sets no parent and onPrepareOptionsMenu falls to its show-all branch.
     */
    public static final int InsideListingAll=5;
    public static final int InsideVisit =0;
    public static final int InsideVisitDeatils=1;
    public static final int InsideDoctorDetails =2;
    public static final int InsideOrganizationDetails =3;
    public static final int InsideDoctorClinicDetails =4;

    /**
     * Approval status for the listing-all screen, first from the "InitialStatus" argument and
     * later from onStatuschanged; it is copied into the request or objective filter before each
     * reload there.
     */
    private Integer selectedStatus=null;
    /**
     * Entity type ID, per the comment in onPrepareOptionsMenu; it selects the DAL, filter object,
     * menu title and sync tables, and each switch on it unboxes it, so the arguments must supply
     * it.
     */
    private Integer FK_EntityID;
    private RecyclerView recyclerView;
    private TextView noData;
    /**
     * Rows from the last completed load; saveForCall iterates this list.
     */
    private ArrayList<CustomerReqCommentObjectiveModel> dataGeneric;
    /**
     * Same object as this, kept in a field because inside the anonymous AsyncTask the keyword this
     * means the task.
     */
    private CustomerFieldEventsInterface hoster;
    private CustomerSortOptions sortOptions=new CustomerSortOptions();
    /**
     * One filter object per entity type, so each type keeps its own criteria; getData and
     * showFilterDialog pick the one matching FK_EntityID.
     */
    private CustomerReqFilterOptions customerReqFilterOptions =new CustomerReqFilterOptions();
    private CustomerCommentFilterOptions customerCommentFilterOptions =new CustomerCommentFilterOptions();
    private CustomerObjectiveFilterOptions customerObjectiveFilterOptions =new CustomerObjectiveFilterOptions();
    /**
     * Read each time the menu is prepared, so the filter icon's activated state survives menu
     * rebuilds.
     */
    private boolean isFilterApplied=false;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_field, container, false);
        // Arguments are read here so the fields exist before the view is used; onActivityCreated
        // reads them again from the same bundle, reassigning the same values.
        initFragmentSettings();
        hoster = this;
        setHasOptionsMenu(true);
        recyclerView = (RecyclerView) view.findViewById(R.id.RV);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // A one-span grid lays items out as a single column; the async load keeps this manager,
        // and only initialize() swaps in a LinearLayoutManager.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        noData=(TextView) view.findViewById(R.id.noData);


        return view;
    }


    /**
     * Unpacks the arguments into the parent-scope fields. Inside a visit the Call's ID becomes
     * genericID. In doctor details it is the doctor ID, plus "DoctorClinicID" (getInt gives 0 if
     * absent). In organization details it is the organization ID, and when listing all only the
     * initial status is read. Without arguments every field keeps its default.
     */
    private void initFragmentSettings(){
        Bundle bundle = getArguments();
        if (bundle != null) {
            FK_EntityID=bundle.getInt("FK_EntityID");
            Fragment_Place = bundle.getInt("Fragment_Place");
            if(Fragment_Place==InsideVisit||Fragment_Place==InsideVisitDeatils){
                // The "Call" argument must be present, since its CallID is read straight away.
                call=(Call) getArguments().getSerializable("Call");
                FK_CallID=call.CallID;
                genericID=call.CallID;
            }
            else if(Fragment_Place==InsideDoctorDetails){
                doctor=(Doctor) getArguments().getSerializable("doctor");
                DoctorClinicID=getArguments().getInt("DoctorClinicID");
                genericID=doctor.DoctorID.toString();
            }
            else if(Fragment_Place==InsideOrganizationDetails){
                organization=(Organization)getArguments().getSerializable("organization");
                genericID=organization.OrganizationID.toString();
            }
            else if(Fragment_Place==InsideListingAll){
                selectedStatus=bundle.getInt("InitialStatus");
            }
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initFragmentSettings();
        // Loading waits for the activity, because the load shows a ProgressDialog on getActivity()
        // and builds the adapter with it.
        initializeAsync();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.customer,menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Menu visibility by place: inside a visit only "new" shows; in visit details and listing
        // all only filter and sort show; in every other place all three show.
        if(Fragment_Place==InsideVisit){
            menu.findItem(R.id.itemNewEmpReq).setVisible(true);
            menu.findItem(R.id.ItemEmpReqFilter).setVisible(false);
            menu.findItem(R.id.itemSortEmpReq).setVisible(false);
        }
        else if(Fragment_Place==InsideVisitDeatils){
            menu.findItem(R.id.itemNewEmpReq).setVisible(false);
            menu.findItem(R.id.ItemEmpReqFilter).setVisible(true);
            menu.findItem(R.id.itemSortEmpReq).setVisible(true);
        }
        else if(Fragment_Place==InsideListingAll){
            menu.findItem(R.id.itemNewEmpReq).setVisible(false);
            menu.findItem(R.id.ItemEmpReqFilter).setVisible(true);
            menu.findItem(R.id.itemSortEmpReq).setVisible(true);
        }
        else {
            menu.findItem(R.id.itemNewEmpReq).setVisible(true);
            menu.findItem(R.id.ItemEmpReqFilter).setVisible(true);
            menu.findItem(R.id.itemSortEmpReq).setVisible(true);
        }
        // Entity type IDs: 8 = request, 9 = comment, 10 = objective
        switch (FK_EntityID) {
            case 8:
                menu.findItem(R.id.itemNewEmpReq).setTitle(R.string.req);
                break;
            case 9:
                menu.findItem(R.id.itemNewEmpReq).setTitle(R.string.comment);
                break;
            case 10:
                menu.findItem(R.id.itemNewEmpReq).setTitle(R.string.obj);
                break;
            // Any other entity ID keeps the generic "new" title.
            default:
                menu.findItem(R.id.itemNewEmpReq).setTitle(R.string.neww);
                break;
        }

         // Runs on every menu preparation, so the icon matches isFilterApplied after the menu is
         // rebuilt.
         if (isFilterApplied) {
             activateFilterIcon();
        } else {
            deactivateFilterIcon();
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Flips the checked state of whichever item was tapped before dispatching; unknown items
        // simply fall through to the superclass.
        item.setChecked(!item.isChecked());
        switch (item.getItemId()) {
            case R.id.ItemEmpReqFilter:
                showFilterDialog();
                break;
            case R.id.itemNewEmpReq:
                showAddCustomerEntryDialog();
                break;
            case R.id.itemSortEmpReq:
                showSortDialog();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the filter action view as activated so it can show the applied state; it returns early
     * when the fragment has no view, and a null lookup result throws inside the try and is
     * ignored.
     */
    private void activateFilterIcon() {
        try {
            if (getView() == null) {
                return;
            }
            View itemsFilter = getActivity().findViewById(R.id.ItemEmpReqFilter);
            itemsFilter.setActivated(true);
        } catch (Exception e) {
        }
    }

    /**
     * Mirror of activateFilterIcon, clearing the activated state with the same early return and
     * ignored failures.
     */
    private void deactivateFilterIcon() {
        try {
            if (getView() == null) {
                return;
            }
            View itemsFilter = getActivity().findViewById(R.id.ItemEmpReqFilter);
            itemsFilter.setActivated(false);
        } catch (Exception e) {
        }
    }

    /**
     * Removes any sort dialog already shown under the same tag and puts the transaction on the
     * back stack. It passes the current sortOptions so the dialog starts from them; results come
     * back through onApplySort or onClearSort.
     */
    private void showSortDialog() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(CustomerFieldSortFragment.class.getSimpleName());
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        CustomerFieldSortFragment sortDialog = new CustomerFieldSortFragment(this,sortOptions,FK_EntityID);
        sortDialog.setTargetFragment(this, 0);
        sortDialog.show(ft, CustomerFieldSortFragment.class.getSimpleName());
    }

    private void showFilterDialog() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(CustomerFieldFilterDialog.class.getSimpleName());
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        CustomerFieldFilterDialog filterDialog;
        // Each entity type passes its own filter object so the dialog edits the matching criteria;
        // for an ID outside 8 to 10 no dialog is shown.
        switch (FK_EntityID) {
            case 8:
                filterDialog = new CustomerFieldFilterDialog(this, customerReqFilterOptions,FK_EntityID,Fragment_Place);
                filterDialog.setTargetFragment(this, 0);
                filterDialog.show(ft, CustomerFieldFilterDialog.class.getSimpleName());
                break;
            case 9:
                filterDialog = new CustomerFieldFilterDialog(this, customerCommentFilterOptions,FK_EntityID,Fragment_Place);
                filterDialog.setTargetFragment(this, 0);
                filterDialog.show(ft, CustomerFieldFilterDialog.class.getSimpleName());
                break;
            case 10:
                filterDialog = new CustomerFieldFilterDialog(this, customerObjectiveFilterOptions,FK_EntityID,Fragment_Place);
                filterDialog.setTargetFragment(this, 0);
                filterDialog.show(ft, CustomerFieldFilterDialog.class.getSimpleName());
                break;
        }
    }

    /**
     * Picks the dialog constructor by place: the Call inside a visit, the doctor and clinic IDs in
     * doctor details, the organization ID in organization details; any other place shows nothing.
     */
    private void showAddCustomerEntryDialog() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(AddEditCustomerFieldsDilaog.class.getSimpleName());
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        if(Fragment_Place==InsideVisit){
            AddEditCustomerFieldsDilaog newEntry = new AddEditCustomerFieldsDilaog(this,FK_EntityID,call,Fragment_Place);
            newEntry.setTargetFragment(this, 0);
            newEntry.show(ft, AddEditCustomerFieldsDilaog.class.getSimpleName());
        }
        else if(Fragment_Place==InsideDoctorDetails){
            AddEditCustomerFieldsDilaog newEntry = new AddEditCustomerFieldsDilaog(this,FK_EntityID,doctor.DoctorID.toString(),DoctorClinicID,Fragment_Place);
            newEntry.setTargetFragment(this, 0);
            newEntry.show(ft, AddEditCustomerFieldsDilaog.class.getSimpleName());
        }
        else if(Fragment_Place==InsideOrganizationDetails){
            AddEditCustomerFieldsDilaog newEntry = new AddEditCustomerFieldsDilaog(this,FK_EntityID,organization.OrganizationID.toString(),Fragment_Place);
            newEntry.setTargetFragment(this, 0);
            newEntry.show(ft, AddEditCustomerFieldsDilaog.class.getSimpleName());
        }
    }

    /**
     * Works like the add dialog but hands the row over in the "data" argument, so the dialog opens
     * on an existing entry.
     */
    private void showEditCustomerEntryDialog(CustomerReqCommentObjectiveModel data) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(AddEditCustomerFieldsDilaog.class.getSimpleName());

        AddEditCustomerFieldsDilaog editEntry;
        Bundle bundle = new Bundle();

        bundle.putSerializable("data", data);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        if(Fragment_Place==InsideVisit){
            editEntry = new AddEditCustomerFieldsDilaog(this,FK_EntityID,call,Fragment_Place);
            editEntry.setArguments(bundle);
            editEntry.setTargetFragment(this, 0);
            editEntry.show(ft, AddEditCustomerFieldsDilaog.class.getSimpleName());
        }
        else if(Fragment_Place==InsideDoctorDetails){
            editEntry = new AddEditCustomerFieldsDilaog(this,FK_EntityID,doctor.DoctorID.toString(),DoctorClinicID,Fragment_Place);
            editEntry.setArguments(bundle);
            editEntry.setTargetFragment(this, 0);
            editEntry.show(ft, AddEditCustomerFieldsDilaog.class.getSimpleName());
        }
        else if(Fragment_Place==InsideOrganizationDetails){
            editEntry = new AddEditCustomerFieldsDilaog(this,FK_EntityID,organization.OrganizationID.toString(),Fragment_Place);
            editEntry.setArguments(bundle);
            editEntry.setTargetFragment(this, 0);
            editEntry.show(ft, AddEditCustomerFieldsDilaog.class.getSimpleName());
        }
        else if(Fragment_Place==InsideListingAll){
            if(data.isForOrganization(FK_EntityID)){
                organization = data.getOrganization(FK_EntityID);
                editEntry = new AddEditCustomerFieldsDilaog(this,FK_EntityID,organization.OrganizationID.toString(),Fragment_Place);
                editEntry.setArguments(bundle);
                editEntry.setTargetFragment(this, 0);
                editEntry.show(ft, AddEditCustomerFieldsDilaog.class.getSimpleName());
            }
            else{
                 doctor = data.getDoctor(FK_EntityID);
                 DoctorClinicID = data.getDoctorClinicID(FK_EntityID);
                editEntry = new AddEditCustomerFieldsDilaog(this,FK_EntityID,doctor.DoctorID.toString(),DoctorClinicID,Fragment_Place);
                editEntry.setArguments(bundle);
                editEntry.setTargetFragment(this, 0);
                editEntry.show(ft, AddEditCustomerFieldsDilaog.class.getSimpleName());
            }
        }

    }

    /**
     * Synchronous counterpart of initializeAsync: it queries and binds on the calling thread and
     * switches to a LinearLayoutManager.
     */
    private void initialize() {
        dataGeneric = getData();
        adapter = new CutomerFieldAdapter(getActivity(), this, dataGeneric, FK_EntityID,Fragment_Place);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.notifyDataSetChanged();
        // Shows the "no data" text instead of the list when the query returned no rows.
        if (adapter == null || adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the list, and on the listing-all screen first copies the selected status into the
     * filter. The query and adapter construction run on a pool thread; binding, the empty-state
     * toggle and dismissing the progress dialog happen in onPostExecute on the main thread. Each
     * call starts a new task.
     */
    private void initializeAsync() {
        if(Fragment_Place==InsideListingAll){
            initListingAllPageStatus();
        }
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            private ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
            }

            @Override
            protected Void doInBackground(Void... params) {
                dataGeneric = getData();
                // The adapter gets hoster rather than this, because here this is the AsyncTask.
                adapter = new CutomerFieldAdapter(getActivity(), hoster, dataGeneric, FK_EntityID, Fragment_Place);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                if (adapter == null || adapter.getItemCount() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    noData.setVisibility(View.GONE);
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        };
        // The thread pool executor lets this task start without waiting behind other AsyncTasks
        // queued on the serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only objectives (10) and requests (8) take an approval status; the comment filter is left
     * untouched. The null checks make sure an options object exists before the status is set.
     */
    private void initListingAllPageStatus() {
        if(FK_EntityID==10){
            if(customerObjectiveFilterOptions==null){
                customerObjectiveFilterOptions=new CustomerObjectiveFilterOptions();
            }
            customerObjectiveFilterOptions.approvalStatus=selectedStatus;
        }
        else if(FK_EntityID==8){
            if(customerReqFilterOptions==null){
                customerReqFilterOptions=new CustomerReqFilterOptions();
            }
            customerReqFilterOptions.approvalStatus=selectedStatus;
        }
    }

    /**
     * Chooses the table set for the current entity, defaulting to the comment tables for an ID
     * outside 8 to 10, and hands it to RequestHandler.syncBack.
     */
    public void syncBack(SyncingActivity context) {
        String[] tables = RequestHandler.CustomerComment;
        switch (FK_EntityID) {
            case 8:
                tables = RequestHandler.CustomerRequest;
                break;
            case 9:
                tables = RequestHandler.CustomerComment;
                break;
            case 10:
                tables = RequestHandler.CustomerObjective;
                break;
        }
        RequestHandler.syncBack(false, context, tables);
    }

    @NonNull
    private ArrayList<CustomerReqCommentObjectiveModel> getData() {
        ArrayList<CustomerReqCommentObjectiveModel> data=new ArrayList<>();
        switch (FK_EntityID){
            case 8:
                ArrayList<VW_CustomerRequest> customerRequests= CustomerRequestDAL.getCustomerRequests(sortOptions, customerReqFilterOptions, genericID, DoctorClinicID,Fragment_Place);
                for(VW_CustomerRequest customerRequest:customerRequests){
                    data.add(new CustomerReqCommentObjectiveModel(customerRequest));
                }
                break;
            case 9:
                ArrayList<VW_CustomerComment> customerComments= CustomerCommentDAL.getCustomerComments(sortOptions, customerCommentFilterOptions, genericID,DoctorClinicID,Fragment_Place);
                for(VW_CustomerComment customerComment:customerComments){
                    data.add(new CustomerReqCommentObjectiveModel(customerComment));
                }
                break;
            case 10:
                ArrayList<VW_CustomerObjective> customerObjectives= CustomerObjectiveDAL.getCustomerObjectives(sortOptions, customerObjectiveFilterOptions, genericID,DoctorClinicID,Fragment_Place);
                for(VW_CustomerObjective customerObjective:customerObjectives){
                    data.add(new CustomerReqCommentObjectiveModel(customerObjective));
                }
                break;
        }

        return data;
    }


    /**
     * When isSubmitted is true, cancels every loaded entry. Since &= does not short-circuit, every
     * entry is tried even after a failure, and the result is true only if all succeeded. For
     * example, cancel results true, false, true give true, false, false, so it returns false. When
     * isSubmitted is false, or there are no rows, it returns true without changing anything.
     */
    public boolean saveForCall(Boolean isSubmitted){
        boolean succeed=true;
        if(isSubmitted){
            for(CustomerReqCommentObjectiveModel data:dataGeneric){
                succeed&=data.cancel(FK_EntityID);
            }
        }
        return  succeed;
    }



    @Override
    public void onStatuschanged(int selectedItemPosition) {
        selectedStatus=selectedItemPosition;
        if(FK_EntityID==10){
            if(customerObjectiveFilterOptions==null){
                customerObjectiveFilterOptions=new CustomerObjectiveFilterOptions();
            }
            customerObjectiveFilterOptions.approvalStatus=selectedItemPosition;
        }
        else {
            if(customerReqFilterOptions==null){
                customerReqFilterOptions=new CustomerReqFilterOptions();
            }
            customerReqFilterOptions.approvalStatus=selectedItemPosition;
        }
        initializeAsync();
    }

    @Override
    public void onApplyFilter(CustomerReqFilterOptions filterOptions) {
        customerReqFilterOptions = filterOptions;
        isFilterApplied = true;
        activateFilterIcon();
        initializeAsync();
    }
    @Override
    public void onApplyFilter(CustomerCommentFilterOptions filterOptions) {
        customerCommentFilterOptions = filterOptions;
        isFilterApplied = true;
        activateFilterIcon();
        initializeAsync();
    }
    @Override
    public void onApplyFilter(CustomerObjectiveFilterOptions filterOptions) {
        customerObjectiveFilterOptions = filterOptions;
        isFilterApplied = true;
        activateFilterIcon();
        initializeAsync();
    }

    @Override
    public void onClearFilter() {

        switch (FK_EntityID) {
            case 8:
                customerReqFilterOptions = new CustomerReqFilterOptions();
                break;
            case 10:
                customerObjectiveFilterOptions = new CustomerObjectiveFilterOptions();
                break;
            case 9:
                customerCommentFilterOptions = new CustomerCommentFilterOptions();
                break;
        }
        initializeAsync();
        isFilterApplied = false;
        deactivateFilterIcon();
    }

    @Override
    public void onApplySort(CustomerSortOptions user) {
        // Replacing sortOptions means later sort dialogs and queries both start from the new
        // object.
        sortOptions=user;
        initializeAsync();
    }

    @Override
    public void onClearSort() {
        sortOptions=new CustomerSortOptions();
        initializeAsync();
    }

    @Override
    public void onCustomerFieldAdded() {
        initializeAsync();
        if(Fragment_Place!=InsideVisit){
            syncBack(((SyncingActivity)getActivity()));
        }
    }

    @Override
    public void onCustomerFieldSavedAsDraft() {
        initializeAsync();
    }


    @Override
    public void onCompleteButtonClick(final CustomerReqCommentObjectiveModel data) {
        DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if(data.makeStatusCompleted(FK_EntityID)){
                            initializeAsync();
                            Toast.makeText(getActivity(),R.string.done,Toast.LENGTH_LONG).show();
                            if(Fragment_Place!=InsideVisit){
                                syncBack(((SyncingActivity)getActivity()));
                            }
                        }
                        break;
                }
            }
        };
        new AlertDialog.Builder(getActivity()).setTitle(R.string.changeStatus)
                .setMessage(R.string.makeReqCompelted)
                .setNegativeButton(R.string.close, null)
                .setPositiveButton(R.string.OK, dialogClickListener2).show();
    }

    @Override
    public void onOpenReqButonClick(final CustomerReqCommentObjectiveModel data) {
        DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if(data.makeStatusOpen(FK_EntityID)){
                            initializeAsync();
                            Toast.makeText(getActivity(),R.string.done,Toast.LENGTH_LONG).show();
                            if(Fragment_Place!=InsideVisit){
                                syncBack(((SyncingActivity)getActivity()));
                            }
                        }
                        break;
                }
            }
        };
        new AlertDialog.Builder(getActivity()).setTitle(R.string.changeStatus)
                .setMessage(R.string.makeReqOpen)
                .setNegativeButton(R.string.close, null)
                .setPositiveButton(R.string.OK, dialogClickListener2).show();
    }

    @Override
    public void onEditClick(CustomerReqCommentObjectiveModel data) {
        showEditCustomerEntryDialog(data);
    }

    @Override
    public void onCancelClick(final CustomerReqCommentObjectiveModel data) {
        DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if(data.cancel(FK_EntityID)){
                            initializeAsync();
                            Toast.makeText(getActivity(),R.string.done,Toast.LENGTH_LONG).show();
                            if(Fragment_Place!=InsideVisit){
                                syncBack(((SyncingActivity)getActivity()));
                            }
                        }
                        break;
                }
            }
        };
        new AlertDialog.Builder(getActivity()).setTitle(R.string.cancel_Request)
                .setMessage(data.getCancelMessage(FK_EntityID))
                .setNegativeButton(R.string.close, null)
                .setPositiveButton(R.string.OK, dialogClickListener2).show();
    }

    @Override
    public void onDeleteClick(final CustomerReqCommentObjectiveModel data) {
        DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        data.delete(FK_EntityID);
                        initializeAsync();
                        Toast.makeText(getActivity(),R.string.done,Toast.LENGTH_LONG).show();
                        if(Fragment_Place!=InsideVisit){
                            syncBack(((SyncingActivity)getActivity()));
                        }
                        break;
                }
            }
        };
        new AlertDialog.Builder(getActivity()).setTitle(R.string.delete)
                .setMessage(data.getDeleteMessage(FK_EntityID))
                .setNegativeButton(R.string.close, null)
                .setPositiveButton(R.string.OK, dialogClickListener2).show();
    }
}
