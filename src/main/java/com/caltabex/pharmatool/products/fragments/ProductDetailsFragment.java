package com.caltabex.pharmatool.products.fragments;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltabex.pharmatool.DAL.Objects.Product;
import com.caltabex.pharmatool.DAL.Objects.ProductImage;
import com.caltabex.pharmatool.DAL.ProductImageDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.util.UploadUtil;

/**
 * Details tab of a product: its name and its active image, or a note when it has none.
 */
public class ProductDetailsFragment extends Fragment {

    private Product product;

    private void initDetails(View view) {
        ((TextView) view.findViewById(R.id.tvProductName)).setText(product.ProductName);
        ProductImage image = ProductImageDAL.getActiveProductImageByProductId(product.ProductID);
        Bitmap bitmap = image == null || image.PathUrl == null ? null : UploadUtil.getBitmap(image.PathUrl);
        ImageView ivProduct = (ImageView) view.findViewById(R.id.ivProductImage);
        ivProduct.setImageBitmap(bitmap);
        ivProduct.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.NoImageText).setVisibility(bitmap == null ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_details_fragment, container, false);
        product = (Product) getArguments().getSerializable("Product");
        if (product != null)
            initDetails(view);
        return view;
    }
}
