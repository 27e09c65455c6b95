/*
 * Shows prescription data as a chart tab and a product table tab, for a doctor or else for an
 * organization read from the hosting activity's intent. onCreateView checks whether any call
 * products exist and, if none, swaps the tabs for a no-prescriptions message. onActivityCreated
 * loads every product name, marks each one selected in sel and builds the pager. A filter menu
 * item opens an ItemSelectionFragment dialog that reports back through the FilterSelectionHandler
 * methods. Each report replaces sel, and possibly LocationChosen, and rebuilds the pager so both
 * pages are recreated with the new filter.
 */
package com.caltabex.pharmatool.customerdetails.fragments.doctor;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.caltabex.pharmatool.DAL.CallProductDAL;
import com.caltabex.pharmatool.DAL.Objects.Doctor;
import com.caltabex.pharmatool.DAL.Objects.Organization;
import com.caltabex.pharmatool.DAL.Objects.Product;
import com.caltabex.pharmatool.DAL.OrganizationDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.customerdetails.FilterSelectionHandler;
import com.caltabex.pharmatool.fragments.ItemSelectionFragment;
import com.caltabex.pharmatool.util.ControlUtil;
import com.caltabex.pharmatool.views.slidingtabs.SlidingTabLayout;

import java.util.List;

public class DoctorDetailsPrescriptionFragment extends DoctorDetailsFragment implements FilterSelectionHandler
{
    /**
     * sel is fixed for each adapter, while doctor, productList and LocationChosen are read from
     * the outer fragment at the moment a page is created.
     */
    private class ChartPagerAdapter extends FragmentStatePagerAdapter
    {
        protected final SparseBooleanArray sel;

        public ChartPagerAdapter(FragmentManager fm, SparseBooleanArray sel) {
            super(fm);
            this.sel = sel;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new DoctorPrescriptionChartFragment(doctor, productList, sel, LocationChosen);
                case 1: return DoctorDetailsPrescriptionTableFragment.newInstance(productList, sel, doctor, LocationChosen);
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getActivity().getString(new int[] { R.string.chart, R.string.products }[position]);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }
    /**
     * Set in onCreateView and cast to Activity in onOptionsItemSelected, so the menu handler
     * depends on the view having been created first.
     */
    protected Context context;
    protected Organization currentOrg;
    protected Integer OrganizationID;

    ItemSelectionFragment filterProductsFragment = null;
    protected List<Product> productList;
    /**
     * Keyed by position in productList; true means that product is included.
     */
    protected SparseBooleanArray sel;
    protected Integer selectedDoctorID = null;
    public String LocationChosen = null;

    public DoctorDetailsPrescriptionFragment() {
    }

    public DoctorDetailsPrescriptionFragment(Doctor doctor) {
        super(doctor);
    }

    protected void initViewPager(SparseBooleanArray sel) {
        if (getView() == null) return;
        ViewPager pager = (ViewPager)getView().findViewById(R.id.vpChart);
        // A new adapter on the child fragment manager is installed on every call, so each filter
        // change starts from fresh pages.
        PagerAdapter adapter = new ChartPagerAdapter(getChildFragmentManager(), sel);
        pager.setAdapter(adapter);
        SlidingTabLayout layout = (SlidingTabLayout)getView().findViewById(R.id.sliding_tabs);
        layout.setViewPager(pager);
        pager.setCurrentItem(0);
        pager.getAdapter().notifyDataSetChanged();
        ControlUtil.stretchSlidingTabs(layout);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Product product = new Product();
        productList = product.loadAllNamesOnly();
        sel = new SparseBooleanArray();
        int index = 0;
        for (Product item : productList) {
            sel.append(index, true);
            index++;
        }

        initView();
    }

    public void initView()
    {
        initViewPager(sel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.doctordetailsprescriptionfragment, container, false);
        setHasOptionsMenu(true);

        // Organization part
        int selectedOrgID = getActivity().getIntent().getIntExtra("OrganizationID", -1);
        currentOrg = OrganizationDAL.getOrganizationByOrganizationID(selectedOrgID);
        if (currentOrg != null) OrganizationID = currentOrg.OrganizationID;
        context = getActivity();

        List<?> callProducts = null;
        // With a doctor, the check uses that doctor's call products; otherwise it queries by
        // selectedDoctorID and OrganizationID, either of which may be null.
        if (doctor != null) callProducts = CallProductDAL.getAllCallProductsByDoctorID("" + doctor.DoctorID);
        else {
            callProducts = CallProductDAL.getAllCallProductsByOrganizationID(selectedDoctorID, OrganizationID);
        }
        if (callProducts.size() <= 0) {
            v.findViewById(R.id.sliding_tabs).setVisibility(View.GONE);
            v.findViewById(R.id.vpChart).setVisibility(View.GONE);
            v.findViewById(R.id.doctorDetailsNoPrescriptionsTextView).setVisibility(View.VISIBLE);
        }
        return v;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.itemFilterProducts:
                Activity activity = ((Activity)context);
                FragmentManager fm = activity.getFragmentManager();

                FragmentTransaction ft = fm.beginTransaction();

                // Any dialog still attached under the same tag is removed in the same transaction
                // before showing, and the transaction goes on the back stack.
                Fragment prevDialog = fm.findFragmentByTag(ItemSelectionFragment.class.getSimpleName());
                if (prevDialog != null) {
                    ft.remove(prevDialog);
                }
                ft.addToBackStack(null);

                // Create and show the dialog.
                if (filterProductsFragment==null) {
                    // The dialog is created once with this fragment as its selection handler, and
                    // later taps show the same instance, so it keeps the productList, doctor and
                    // LocationChosen from its first creation.
                    filterProductsFragment = new ItemSelectionFragment(this, productList, doctor, LocationChosen);
                    filterProductsFragment.show(ft, ItemSelectionFragment.class.getSimpleName());
                } else
                    filterProductsFragment.show(ft, ItemSelectionFragment.class.getSimpleName());
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // findItem returns null when the menu has no item with this id, so the filter item must
        // already be in the menu.
        MenuItem item = menu.findItem(R.id.itemFilterProducts);
        item.setVisible(true);
    }

    /**
     * Keeps the current LocationChosen and rebuilds the pages with the new selection.
     */
    public void processFilterSelection(SparseBooleanArray sel) {
        this.sel = sel;
        initViewPager(sel);
    }

    @Override
    public void processFilterSelectionEnhanced(SparseBooleanArray sel, String LocationChosen) {
        this.sel = sel;
        // LocationChosen is assigned before initViewPager, so the pages built there get it.
        this.LocationChosen = LocationChosen;
        initViewPager(sel);
    }

}
