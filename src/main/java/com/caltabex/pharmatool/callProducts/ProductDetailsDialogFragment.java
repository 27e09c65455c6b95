package com.caltabex.pharmatool.callProducts;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.Product;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.call.CallActivity;
import com.caltabex.pharmatool.products.fragments.ProductPagerAdapter;

/**
 * Pop-up opened from a product card of a visit: the product's catalogue tabs as they are shown in
 * a call (details, images, specialities, dosage, sample).
 */
public class ProductDetailsDialogFragment extends DialogFragment {
    private static final String PRODUCT_KEY = "Product";
    private Product product;

    public ProductDetailsDialogFragment() {
    }

    public ProductDetailsDialogFragment(Product product) {
        this.product = product;
        Bundle args = new Bundle();
        args.putSerializable(PRODUCT_KEY, product);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (product == null && getArguments() != null) {
            product = (Product) getArguments().getSerializable(PRODUCT_KEY);
        }
        View view = inflater.inflate(R.layout.product_details_dialog, container, false);
        if (getDialog() != null && product != null) {
            getDialog().setTitle(product.ProductName);
        }
        Call call = getActivity() instanceof CallActivity ? ((CallActivity) getActivity()).getCurrentCall() : null;
        ViewPager pager = view.findViewById(R.id.productDetailsPager);
        pager.setAdapter(new ProductPagerAdapter(getChildFragmentManager(), getActivity(), product, true, call));
        return view;
    }
}
