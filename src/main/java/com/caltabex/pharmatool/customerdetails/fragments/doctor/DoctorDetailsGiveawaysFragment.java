/*
 * Shows the giveaways recorded for one doctor as a pie chart and a detail table on two tabs of a
 * view pager, filtered by a type chosen in a spinner placed in the action bar. onActivityCreated
 * loads the type-0 list into origList only to decide whether to replace the tabs with a no-data
 * message, and it wires up the pager. The spinner is built once in onPrepareOptionsMenu. Each
 * selection stores its index in itemType and calls refreshUI, which reloads records for that type,
 * fills the table from a location-annotated list and rebuilds the chart from an untouched reload.
 * Chart slices come from getDistinctGiveaways, which sums quantities per item name.
 */
package com.caltabex.pharmatool.customerdetails.fragments.doctor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.caltabex.pharmatool.Adapters.DynamicEntAdapter;
import com.caltabex.pharmatool.DAL.CallDAL;
import com.caltabex.pharmatool.DAL.DoctorClinicDAL;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.Doctor;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_GiveawayItem;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.DoctorDetailsCallBusiness;
import com.caltabex.pharmatool.util.ControlUtil;
import com.caltabex.pharmatool.util.CustomPieChartLabelRenderer;
import com.caltabex.pharmatool.views.DynamicEntListView;
import com.caltabex.pharmatool.views.slidingtabs.SlidingTabLayout;
import com.telerik.android.common.Function;
import com.telerik.widget.chart.engine.dataPoints.PieDataPoint;
import com.telerik.widget.chart.engine.databinding.GenericDataPointBinding;
import com.telerik.widget.chart.visualization.pieChart.PieSeries;
import com.telerik.widget.chart.visualization.pieChart.RadPieChartView;
import com.telerik.widget.primitives.legend.RadLegendView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DoctorDetailsGiveawaysFragment extends DoctorDetailsFragment
{
    /**
     * The pages are not inflated here, because both already exist in the fragment layout.
     * instantiateItem returns the chart container or the list found by id, so isViewFromObject can
     * compare by identity. Positions must stay at 0 or 1, matching getCount, because getPageTitle
     * indexes a two-element array of string ids.
     */
    protected class GiveawayPagerAdapter extends PagerAdapter
    {
        @Override
        public CharSequence getPageTitle(int position) {
            return getActivity().getString(new int[] { R.string.chart, R.string.details }[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (getView() == null) return null;
            int id = 0;
            switch (position) {
                case 0: id = R.id.chartContainer; break;
                case 1: id = R.id.lvGiveaways; break;
            }
            View page = getView().findViewById(id);
            return page;
        }

        @Override public int getCount() { return 2; }
        @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
    }

    /**
     * Legend titles are the map keys, which are the item names, because the series data is the
     * name-to-quantity entry list built by getDistinctGiveaways; any other data item type would
     * fail the cast.
     */
    protected class PieSeriesWithLegend extends PieSeries
    {
        @Override
        protected String getLegendTitle(PieDataPoint dataPoint) {
            Map.Entry<String, Integer> dataItem = (Map.Entry<String, Integer>)dataPoint.getDataItem();
            return dataItem.getKey();
        }
    }

    protected Spinner spinnerGiveawayType;
    /**
     * Position of the selected spinner entry, passed unchanged as the type argument of the
     * giveaway query; 0 is also the type used to load origList.
     */
    protected int itemType = 0;
    /**
     * origList only feeds the empty check in showNoDataPrompt, while records holds the rows for
     * the current type that the chart aggregates.
     */
    protected ArrayList<VW_GiveawayItem> origList;
    protected ArrayList<VW_GiveawayItem> records;
    protected List<Map.Entry<String, Integer>> distinctGiveawayItems;
    protected int total = 0;

    protected TextView doctorDetailsNoGiveawaysTextView;
    protected Integer OrganizationID;
    protected Integer selectedDoctorID = null;

    public DoctorDetailsGiveawaysFragment() {
    }

    public DoctorDetailsGiveawaysFragment(Doctor doctor) {
        super(doctor);
    }

    /**
     * Rebuilds distinctGiveawayItems from scratch, summing Quantity per ItemName in a TreeMap so
     * slices come out in name order. For example, rows A×3, B×2 and A×4 give the entries A=7 and
     * B=2. An empty input leaves the list empty and total unchanged.
     */
    protected void getDistinctGiveaways(ArrayList<VW_GiveawayItem> vw_giveaways) {
        distinctGiveawayItems = new ArrayList<Map.Entry<String, Integer>>();
        if (vw_giveaways.isEmpty()) {
            return;
        }
        Map<String, Integer> items = new TreeMap<String, Integer>();
        for (VW_GiveawayItem vw_giveaway : vw_giveaways) {
            items.put(vw_giveaway.ItemName, items.get(vw_giveaway.ItemName) == null ? vw_giveaway.Quantity : items.get(vw_giveaway.ItemName) + vw_giveaway.Quantity);
            total += vw_giveaway.Quantity;
        }
        distinctGiveawayItems.addAll(items.entrySet());
    }

    /**
     * Aggregates whatever records holds, so records must be loaded first, as refreshUI does just
     * before calling this.
     */
    protected void initChart() {
        if (getView() == null) return;
        RadPieChartView chart = (RadPieChartView)getView().findViewById(R.id.pcGiveaways);
        PieSeries series = new PieSeriesWithLegend();
        getDistinctGiveaways(records);
        // Each slice is sized by the summed quantity in its entry.
        series.setValueBinding(new GenericDataPointBinding<Map.Entry<String, Integer>, Integer>(
            new Function<Map.Entry<String, Integer>, Integer>() {
                @Override
                public Integer apply(Map.Entry<String, Integer> dataItem) {
                    return dataItem.getValue();
                }
            }
        ));
        series.setData(distinctGiveawayItems);
        // Clearing the old series and legend entries first keeps each refresh from stacking a new
        // series beside the previous one.
        chart.getSeries().clear();
        chart.getLegendInfos().clear();
        chart.getSeries().add(series);
        series.setShowLabels(true);
        CustomPieChartLabelRenderer labelRenderer = new CustomPieChartLabelRenderer(series);
        labelRenderer.setLabelSize(14);
        series.setLabelRenderer(labelRenderer);
        RadLegendView legendView = (RadLegendView)getView().findViewById(R.id.rlv);
        // The legend reads its entries from the chart, with titles supplied by
        // PieSeriesWithLegend.
        legendView.setLegendProvider(chart);
    }

    /**
     * Fills the spinner in the menu item's action view from the giveawayTypes array. refreshUI is
     * called only from this listener, so the table and chart load only through a spinner
     * selection.
     */
    protected void initTypeSpinner(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.itemType);
        View menuView = menuItem.getActionView();
        spinnerGiveawayType = (Spinner)menuView.findViewById(R.id.spinnerGiveawayType);
        String[] giveawayTypeArray= getActivity().getResources().getStringArray(R.array.giveawayTypes);
        ArrayAdapter<String> adapterEmployees = new ArrayAdapter(getActivity(), R.layout.your_selected_spinner_item, giveawayTypeArray);
        spinnerGiveawayType.setAdapter(adapterEmployees);
        adapterEmployees.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spinnerGiveawayType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                itemType = i;
                refreshUI();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    /**
     * Links the tab strip to the pager, opens the chart tab and stretches the tabs to fill the
     * width.
     */
    protected void initViewPager() {
        if (getView() == null) return;
        ViewPager pager = (ViewPager)getView().findViewById(R.id.vpGiveaway);
        PagerAdapter adapter = new GiveawayPagerAdapter();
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
        // Without a doctor no data is loaded and origList stays null, so showNoDataPrompt is
        // reached only when a doctor is set.
        if (getView() == null) return;

        doctorDetailsNoGiveawaysTextView = (TextView)getView().findViewById(R.id.doctorDetailsNoGiveawaysTextView);

        if (doctor == null) return;
        String doctorID = doctor.DoctorID.toString();
        // Type 0 is loaded here only so that showNoDataPrompt can tell whether any giveaways
        // exist.
        origList = DoctorDetailsCallBusiness.getAllGiveawaysForChartByDoctorID(doctorID, 0);
        initViewPager();

        showNoDataPrompt();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.giveaways, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.doctordetailsgiveawaysfragment, container, false);
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // onPrepareOptionsMenu can run repeatedly, so the null check builds the spinner and its
        // listener just once.
        if (spinnerGiveawayType == null) initTypeSpinner(menu);
    }

    protected void refreshUI() {
        if (getView() == null || doctor == null) return;

        DynamicEntListView lv = (DynamicEntListView)getView().findViewById(R.id.lvGiveaways);
        records = DoctorDetailsCallBusiness.getAllGiveawaysForChartByDoctorID(doctor.DoctorID.toString(), itemType);
        // fillLocaction copies the list but not the items, so the objects it edits are the same
        // ones held in records.
        ArrayList<VW_GiveawayItem> filledList = fillLocaction(records);
        // reload so the chart works on items not changed by fillLocaction
        records = DoctorDetailsCallBusiness.getAllGiveawaysForChartByDoctorID(doctor.DoctorID.toString(), itemType);
        // The seven field names pick the table columns, in the same order as the header string ids
        // on the next line.
        DynamicEntAdapter adapter = new DynamicEntAdapter(filledList, R.layout.list_item_1_col, new String[] {"TransactionDate", "ItemName", "LotNumber", "ExpiryDate", "Quantity", "Location", "EmployeeName"}, getActivity());
        lv.setAdapter(adapter,R.layout.list_header, new Integer[] { R.string.date, R.string.ItemName, R.string.Lot, R.string.exipry_date, R.string.Quantity,R.string.account, R.string.Employee });
        initChart();
    }

    /**
     * Returns a new list over the same item objects, so its edits to Location and Quantity also
     * change the objects in the list passed in. For each row with a call ID, the call is looked
     * up. A missing call marks the row not synced. A call without an organization gets its doctor
     * clinic's group name when one is found, and a call with an organization keeps its Location.
     */
    protected  ArrayList<VW_GiveawayItem> fillLocaction(ArrayList<VW_GiveawayItem> records){
        ArrayList<VW_GiveawayItem> listItems= new ArrayList<VW_GiveawayItem>(records);
        try {
            for (VW_GiveawayItem item : listItems) {
                Call c = null;
                String orgName="";
                if (item !=null  && item.FKCallID !=null) {
                    c = CallDAL.getCallByID(item.FKCallID);
                }
                if (c==null) { // not synced
                    item.Location= "not synced";
                }
                else if( c.FKOrganizationID == null )
                {
                    if (item !=null  && item.FKCallID !=null) {
                        c = CallDAL.getCallByID(item.FKCallID);
                    }
                    // get clinic group name
                    if (c != null && DoctorClinicDAL.getDoctorClinicByID(c.FKDoctorClinic) != null){
                        orgName = DoctorClinicDAL.getClinicGroupName(DoctorClinicDAL.getDoctorClinicByID(c.FKDoctorClinic).FK_ClinicGroupID);
                    }
                    if (orgName!=null && !orgName.isEmpty()) item.Location=orgName;
                }
                // direction types 0 and 1 are shown with negative quantity
                if ((item.DirectionType == 0) ||  (item.DirectionType == 1)){
                    item.Quantity= -1 * item.Quantity;
                }
            }
        }
        catch (Exception e ){}
        return listItems;
    }

    /**
     * Needs origList to be loaded. When it is empty, this hides the pager, each of its pages and
     * the tab strip, and shows the no-giveaways message; when it has rows, nothing changes.
     */
    protected void showNoDataPrompt()
    {
        int size = origList.size();
        if (size<=0)
        {
            if (getView()==null) return;
            ViewGroup vp = (ViewGroup) getView().findViewById(R.id.vpGiveaway);
            vp.setVisibility(View.GONE);
            for (int i=0; i<vp.getChildCount(); i++)
            {
                vp.getChildAt(i).setVisibility(View.GONE);
            }
            doctorDetailsNoGiveawaysTextView.setVisibility(View.VISIBLE);
            View slidingTabs = (View)getView().findViewById(R.id.sliding_tabs);
            slidingTabs.setVisibility(View.GONE);
        }
    }

}
