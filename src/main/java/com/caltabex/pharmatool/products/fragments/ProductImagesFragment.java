package com.caltabex.pharmatool.products.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.caltabex.pharmatool.Adapters.ProductImageAdapter;
import com.caltabex.pharmatool.DAL.Objects.Product;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.dialogActivities.FullImageActivity;

/**
 * Images tab of a product: a grid of its active images; tapping one opens the images full screen
 * at that image.
 */
public class ProductImagesFragment extends Fragment {

    private Product product;

    private void initGrid(View view) {
        GridView gvImages = (GridView) view.findViewById(R.id.gvProductImages);
        ProductImageAdapter adapter = new ProductImageAdapter(getActivity(), product);
        gvImages.setAdapter(adapter);
        view.findViewById(R.id.NoImageText).setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getActivity(), FullImageActivity.class);
                intent.putExtra("id", product.ProductID.intValue());
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_images_fragment, container, false);
        product = (Product) getArguments().getSerializable("Product");
        if (product != null)
            initGrid(view);
        return view;
    }
}
