package com.caltabex.pharmatool.customerdetails.fragments.doctor;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.caltabex.pharmatool.DAL.CallProductDAL;
import com.caltabex.pharmatool.DAL.Objects.Doctor;
import com.caltabex.pharmatool.DAL.Objects.Product;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CallProduct;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.util.ControlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart page of the prescription tab: the average prescription (loyalty) weight of the selected
 * products per call day, one bar per day, oldest first. Without a doctor the organization of the
 * host's "OrganizationID" extra is charted.
 */
public class DoctorPrescriptionChartFragment extends DoctorDetailsFragment {

    private static final int BAR_SCALE = 100;

    private List<Product> productList;
    private SparseBooleanArray sel;
    private String locationChosen;

    public DoctorPrescriptionChartFragment() {
    }

    public DoctorPrescriptionChartFragment(Doctor doctor, List<Product> productList, SparseBooleanArray sel, String locationChosen) {
        super(doctor);
        this.productList = productList;
        this.sel = sel;
        this.locationChosen = locationChosen;
    }

    /**
     * IDs of the products whose position is marked true in sel.
     */
    static List<Integer> getSelectedProductIDs(List<Product> productList, SparseBooleanArray sel) {
        List<Integer> ids = new ArrayList<>();
        if (productList == null || sel == null)
            return ids;
        for (int i = 0; i < productList.size(); i++) {
            if (sel.get(i))
                ids.add(productList.get(i).ProductID);
        }
        return ids;
    }

    static double toDouble(Object value) {
        if (value == null)
            return 0;
        try {
            return Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private SmartList<VW_CallProduct> getData() {
        List<Integer> ids = getSelectedProductIDs(productList, sel);
        if (doctor != null)
            return CallProductDAL.getAllCallProductsByDoctorIDChart(ids, doctor.DoctorID.toString(), locationChosen);
        int organizationID = getActivity().getIntent().getIntExtra("OrganizationID", -1);
        return CallProductDAL.getAllCallProductsByOrganizationIDChart(null, ids, organizationID, locationChosen);
    }

    private void initChart(View view) {
        LinearLayout bars = (LinearLayout) view.findViewById(R.id.llChartBars);
        bars.removeAllViews();
        SmartList<VW_CallProduct> rows = getData();
        view.findViewById(R.id.tvNoChartData).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        double max = 0;
        for (VW_CallProduct row : rows)
            max = Math.max(max, toDouble(row.AvgLoyaltyWeght));
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (VW_CallProduct row : rows) {
            View bar = inflater.inflate(R.layout.prescription_chart_bar, bars, false);
            double weight = toDouble(row.AvgLoyaltyWeght);
            ControlUtil.setControlValue(bar.findViewById(R.id.tvBarLabel), row.CallDateGrouped);
            ControlUtil.setControlValue(bar.findViewById(R.id.tvBarValue), String.format("%.2f", weight));
            ProgressBar progress = (ProgressBar) bar.findViewById(R.id.pbBar);
            progress.setMax(BAR_SCALE);
            progress.setProgress(max <= 0 ? 0 : (int) Math.round(weight * BAR_SCALE / max));
            bars.addView(bar);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.prescription_chart_fragment, container, false);
        initChart(view);
        return view;
    }
}
