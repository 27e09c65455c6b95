package com.caltabex.pharmatool.util.imageviewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.caltabex.pharmatool.R;

import java.util.ArrayList;

/**
 * Pages through a list of images, starting at the given position, with an "n / total" counter.
 */
public class ImageViewerDialog extends Dialog {

    private final int startPosition;
    private final ArrayList<Bitmap> images;

    public ImageViewerDialog(Context context, int startPosition, ArrayList<Bitmap> images) {
        super(context);
        this.startPosition = startPosition;
        this.images = images;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_image_viewer);
        final TextView counter = (TextView) findViewById(R.id.tvImageCounter);
        ViewPager pager = (ViewPager) findViewById(R.id.vpImages);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setImageBitmap(images.get(position));
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                counter.setText((position + 1) + " / " + images.size());
            }
        });
        int start = Math.max(0, Math.min(startPosition, images.size() - 1));
        pager.setCurrentItem(start, false);
        counter.setText(images.isEmpty() ? "" : (start + 1) + " / " + images.size());
        if (getWindow() != null)
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
