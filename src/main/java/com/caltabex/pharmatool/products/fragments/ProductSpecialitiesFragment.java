package com.caltabex.pharmatool.products.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caltabex.pharmatool.Adapters.DynamicEntAdapter;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.Product;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_ProductSpeciality;
import com.caltabex.pharmatool.DAL.SpecialityDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.views.DynamicEntListView;

/**
 * Specialities tab of a product, in their detailing order; inside a call the order is the one
 * given for the call's doctor.
 */
public class ProductSpecialitiesFragment extends Fragment {

    private void initList(View view, Product product, Call call) {
        SmartList<VW_ProductSpeciality> specialities = call != null && call.FKDoctorID != null
                ? SpecialityDAL.getSpecialityByProductID(product.ProductID, call.FKDoctorID)
                : SpecialityDAL.getSpecialityByProductID(product.ProductID);
        boolean empty = specialities == null || specialities.isEmpty();
        DynamicEntListView lvSpecialities = (DynamicEntListView) view.findViewById(R.id.lvSpecialities);
        view.findViewById(R.id.tvNoSpecialities).setVisibility(empty ? View.VISIBLE : View.GONE);
        lvSpecialities.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (empty)
            return;
        DynamicEntAdapter<VW_ProductSpeciality> adapter = new DynamicEntAdapter<>(specialities, new String[]{"SpecialityName"}, getActivity());
        lvSpecialities.setAdapter(adapter, new Integer[]{R.string.speciality});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_specialities_fragment, container, false);
        Product product = (Product) getArguments().getSerializable("Product");
        if (product != null)
            initList(view, product, (Call) getArguments().getSerializable("Call"));
        return view;
    }
}
