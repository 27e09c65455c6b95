package com.caltabex.pharmatool.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltabex.pharmatool.DAL.Objects.Product;
import com.caltabex.pharmatool.DAL.Objects.ProductImage;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.util.UploadUtil;

/**
 * Thumbnails of a product's active images, in file name order; the full-screen pager shows the
 * same list, so a grid position is also a pager position.
 */
public class ProductImageAdapter extends BaseAdapter {

    private final Context context;
    private final SmartList<ProductImage> images;

    public ProductImageAdapter(Context context, Product product) {
        this.context = context;
        this.images = product == null ? new SmartList<ProductImage>()
                : new ProductImage().loadByQuery("FK_ProductID = ? AND IsActive = 1", new Object[]{product.ProductID}, "ImageFileName");
    }

    public SmartList<ProductImage> getAllImages() {
        return images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.product_image_item, parent, false);
        ProductImage image = images.get(position);
        ((ImageView) view.findViewById(R.id.image)).setImageBitmap(image.PathUrl == null ? null : UploadUtil.getBitmap(image.PathUrl));
        ((TextView) view.findViewById(R.id.text)).setText(image.ImageFileName);
        return view;
    }
}
