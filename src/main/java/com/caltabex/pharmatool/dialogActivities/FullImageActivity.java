/*
 * Full-screen, swipeable gallery of one product's images. onCreate loads the product whose id
 * arrives in the "id" extra, attaches an ImagePagerAdapter, and jumps to the page given by the
 * "position" extra. The adapter builds its image list from that product when it is constructed,
 * and inflates one page with an image and caption for each image as the pager asks for it.
 */
package com.caltabex.pharmatool.dialogActivities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.caltabex.pharmatool.Adapters.ProductImageAdapter;
import com.caltabex.pharmatool.DAL.Objects.Product;
import com.caltabex.pharmatool.DAL.Objects.ProductImage;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.util.UploadUtil;

public class FullImageActivity extends Activity {
    private Product product;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_image);

        ViewPager viewPager = ((ViewPager) findViewById(R.id.view_pager));
        var prodId =
                getIntent().getIntExtra("id", 0);
        // product must be assigned before the adapter is created, because the adapter's field
        // initializer reads it; a missing "id" extra loads id 0.
        product = (Product) new Product().loadByPrimaryKey2(prodId);
        viewPager.setAdapter(new ImagePagerAdapter());
        // A missing "position" extra opens the first image.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    private class ImagePagerAdapter extends PagerAdapter {
        private final SmartList<ProductImage> mImages =
                new ProductImageAdapter(FullImageActivity.this, product).getAllImages();
        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final Context context = FullImageActivity.this;
            // Inflated without attaching to the container, so the page can be added explicitly
            // below and then returned as the pager's key object.
            final var itemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.imagewithtext, container, false);

            final var imageView = (ImageView) itemView.findViewById(R.id.image);
            final var textView = (TextView) itemView.findViewById(R.id.text);
            final var padding = context.getResources().getDimensionPixelSize(R.dimen.padding_medium);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            var imgInfo = mImages.get(position);
            // The bitmap is loaded from PathUrl on the UI thread each time a page is instantiated.
            imageView.setImageBitmap(UploadUtil.getBitmap(imgInfo.PathUrl));
            textView.setText(imgInfo.ImageFileName);
            container.addView(itemView, 0);
            // The page view is its own key, which is why isViewFromObject compares by identity and
            // destroyItem removes that same object.
            return itemView;
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }
    }
}
