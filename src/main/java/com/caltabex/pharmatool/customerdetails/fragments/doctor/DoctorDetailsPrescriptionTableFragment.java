package com.caltabex.pharmatool.customerdetails.fragments.doctor;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.caltabex.pharmatool.DAL.CallProductDAL;
import com.caltabex.pharmatool.DAL.Objects.Doctor;
import com.caltabex.pharmatool.DAL.Objects.LoyaltyLevel;
import com.caltabex.pharmatool.DAL.Objects.Product;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CallProduct;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.util.ControlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Table page of the prescription tab: one row per detailed product and call, newest first, with
 * the prescription level given, the place and the employee. Without a doctor the organization of
 * the host's "OrganizationID" extra is listed.
 */
public class DoctorDetailsPrescriptionTableFragment extends DoctorDetailsFragment {

    private List<Product> productList;
    private SparseBooleanArray sel;
    private String locationChosen;

    public DoctorDetailsPrescriptionTableFragment() {
    }

    public static DoctorDetailsPrescriptionTableFragment newInstance(List<Product> productList, SparseBooleanArray sel, Doctor doctor, String locationChosen) {
        DoctorDetailsPrescriptionTableFragment fragment = new DoctorDetailsPrescriptionTableFragment();
        fragment.doctor = doctor;
        fragment.productList = productList;
        fragment.sel = sel;
        fragment.locationChosen = locationChosen;
        return fragment;
    }

    private String getProductName(Integer productID) {
        for (Product product : productList) {
            if (product.ProductID != null && product.ProductID.equals(productID))
                return product.ProductName;
        }
        return "";
    }

    private String getLoyaltyLevelName(Integer loyaltyLevelID) {
        LoyaltyLevel level = (LoyaltyLevel) new LoyaltyLevel().loadByPrimaryKey2(loyaltyLevelID);
        return level == null ? "" : level.LoyaltyLevelName;
    }

    private SmartList<VW_CallProduct> getData() {
        List<Integer> ids = DoctorPrescriptionChartFragment.getSelectedProductIDs(productList, sel);
        if (doctor != null)
            return CallProductDAL.getAllCallProductsByDoctorID(ids, doctor.DoctorID.toString(), locationChosen);
        int organizationID = getActivity().getIntent().getIntExtra("OrganizationID", -1);
        return CallProductDAL.getAllCallProductsByOrganizationID(null, ids, organizationID, locationChosen);
    }

    private void setRow(View row, Object date, Object product, Object level, Object location, Object employee) {
        ControlUtil.setControlValue(row.findViewById(R.id.tvPrescriptionDate), date);
        ControlUtil.setControlValue(row.findViewById(R.id.tvPrescriptionProduct), product);
        ControlUtil.setControlValue(row.findViewById(R.id.tvPrescriptionLevel), level);
        ControlUtil.setControlValue(row.findViewById(R.id.tvPrescriptionLocation), location);
        ControlUtil.setControlValue(row.findViewById(R.id.tvPrescriptionEmployee), employee);
    }

    private class PrescriptionRowAdapter extends ArrayAdapter<VW_CallProduct> {
        PrescriptionRowAdapter(Context context, List<VW_CallProduct> rows) {
            super(context, R.layout.prescription_table_row, rows);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.prescription_table_row, parent, false);
            VW_CallProduct item = getItem(position);
            setRow(row, item.CallDate, getProductName(item.FKProductID), getLoyaltyLevelName(item.FKLoyaltyLevelID),
                    item.Location, item.EmployeeName);
            return row;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.prescription_table_fragment, container, false);
        if (productList == null)
            return view;
        ListView lvPrescriptions = (ListView) view.findViewById(R.id.lvPrescriptions);
        View header = inflater.inflate(R.layout.prescription_table_row, lvPrescriptions, false);
        setRow(header, getString(R.string.date), getString(R.string.products), getString(R.string.prescription),
                getString(R.string.Location), getString(R.string.Employee));
        lvPrescriptions.addHeaderView(header, null, false);
        lvPrescriptions.setAdapter(new PrescriptionRowAdapter(getActivity(), new ArrayList<>(getData())));
        return view;
    }
}
