/*
 * Shows giveaway transactions for a whole organization by reusing the doctor giveaway fragment it
 * extends and swapping in organization-based queries. It loads the organization from the intent
 * extra "OrganizationID" and queries giveaways by that ID, the item type and the selected doctor
 * ID. A FilterOrganizationDoctors dialog, opened from the options menu, lets the user pick a
 * doctor and reports back through refreshList. refreshList stores the chosen doctor ID and calls
 * refreshUI, which queries again and rebuilds the list and chart.
 */
package com.caltabex.pharmatool.customerdetails.fragments.organization;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.caltabex.pharmatool.Adapters.DynamicEntAdapter;
import com.caltabex.pharmatool.DAL.Objects.Organization;
import com.caltabex.pharmatool.DAL.OrganizationDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.DoctorDetailsCallBusiness;
import com.caltabex.pharmatool.customerdetails.fragments.doctor.DoctorDetailsGiveawaysFragment;
import com.caltabex.pharmatool.fragments.FilterOrganizationDoctors;
import com.caltabex.pharmatool.views.DynamicEntListView;

import java.util.ArrayList;

public class OrganizationGiveAwaysFragment extends DoctorDetailsGiveawaysFragment implements FilterOrganizationDoctors.doctorFltersDone {

    /**
     * Created on the first filter tap and reused after that, so the dialog keeps the organization
     * ID and listener it was built with.
     */
    private FilterOrganizationDoctors filterDoctorsFragment = null;
    /**
     * Loaded on the first refreshUI and reused on later refreshes, so each refresh repeats only
     * the giveaway query.
     */
    Organization currentOrg;
    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        // Nothing is loaded when there is no view, since the text view and pager below need it.
        if (getView() == null)
            return;
        doctorDetailsNoGiveawaysTextView = (TextView)getView().findViewById(R.id.doctorDetailsNoGiveawaysTextView);
        Organization organization = OrganizationDAL.getOrganizationByOrganizationID(getActivity().getIntent().getIntExtra("OrganizationID", -1));
        OrganizationID = organization.OrganizationID;
        // The organization ID is passed as a string built by concatenation with "".
        origList=DoctorDetailsCallBusiness.getAllGiveawaysForChartByOrganizationID(""+organization.OrganizationID, itemType, selectedDoctorID);
        initViewPager();
        showNoDataPrompt();
    }

    @Override
    protected void refreshUI(){
        if (getView() == null)
            return;
        DynamicEntListView listView = (DynamicEntListView) getView().findViewById(R.id.lvGiveaways);
        if(currentOrg==null)
        {
            currentOrg = OrganizationDAL.getOrganizationByOrganizationID(getActivity().getIntent().getIntExtra("OrganizationID", -1));
        }
        records=DoctorDetailsCallBusiness.getAllGiveawaysForChartByOrganizationID(""+currentOrg.OrganizationID, itemType, selectedDoctorID);
        // The list returned by fillLocaction from these records is what the adapter shows.
        ArrayList transHMList=fillLocaction(records);
        records=DoctorDetailsCallBusiness.getAllGiveawaysForChartByOrganizationID(""+currentOrg.OrganizationID, itemType, selectedDoctorID);

        // Column keys and header string IDs are paired by position, seven each; adding or moving a
        // column means changing both arrays at the same index.
        listView.setAdapter(new DynamicEntAdapter(transHMList, R.layout.list_item_1_col,
                new String[]{
                        "TransactionDate",
                        "ItemName",
                        "LotNumber",
                        "ExpiryDate",
                        "Quantity",
                        "DoctorName",
                        "EmployeeName"
                }, getActivity()),
                R.layout.list_header,
                new Integer[]{
                        R.string.date,
                        R.string.ItemName,
                        R.string.Lot,
                        R.string.exipry_date,
                        R.string.Quantity,
                        R.string.doctor,
                        R.string.Employee
                }
        );
        // The chart is redrawn on every refresh, so a doctor filter updates it together with the
        // list.
        initChart();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Makes the doctor filter item visible after the parent has prepared the menu.
        MenuItem menuItem = menu.findItem(R.id.itemFilterDoctors);
        menuItem.setVisible(true);

    }

    /**
     * Callback from FilterOrganizationDoctors; the new doctor ID is in place before refreshUI runs
     * its query.
     */
    @Override
    public void refreshList(Integer selectedID) {
        selectedDoctorID=selectedID;
        refreshUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.itemFilterDoctors)
        {
            FragmentManager fragMgr = getActivity().getFragmentManager();
            FragmentTransaction transaction = fragMgr.beginTransaction();
            // Any dialog already under this tag is removed in the same transaction, so a second
            // copy is not stacked; addToBackStack lets back dismiss it and undo the removal.
            Fragment filterFragment = fragMgr.findFragmentByTag(FilterOrganizationDoctors.class.getSimpleName());
            if(filterFragment != null)
                transaction.remove(filterFragment);
            transaction.addToBackStack(null);
            if(filterDoctorsFragment == null)
            {
                filterDoctorsFragment = new FilterOrganizationDoctors(OrganizationID,this);
                filterDoctorsFragment.show(transaction, FilterOrganizationDoctors.class.getSimpleName());
            }
            else {
                filterDoctorsFragment.show(transaction, FilterOrganizationDoctors.class.getSimpleName());
            }
        }
        // The parent's result is returned even when the filter item was handled here.
        return super.onOptionsItemSelected(item);
    }
}
