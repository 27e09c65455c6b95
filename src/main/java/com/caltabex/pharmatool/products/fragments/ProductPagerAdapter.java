/*
 * Supplies the product screen's tabs to a pager. Two parallel arrays hold the fragment class and
 * the title string for each position, and getItem builds a fresh instance of the class at that
 * position, with the product, the current call and the in-call flag as its arguments. The
 * constructor picks the tab set. In a call there are five tabs: details, images, specialities,
 * dosage and sample. Otherwise the first seven of the eight default entries are used, with the
 * competition slot switched to the single-product competition fragment.
 */
package com.caltabex.pharmatool.products.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import androidx.legacy.app.FragmentPagerAdapter;

import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.Product;
import com.caltabex.pharmatool.R;

public class ProductPagerAdapter extends FragmentPagerAdapter {
    /**
     * The constructor always overwrites this value, so getCount never returns 8.
     */
    private int NUM_ITEMS = 8;
    private final Context context;
    private final Product product;
    private final boolean inCall;
    private final Call currentCall;

    //region tabs data
    private Class<?>[] classArr = new Class[]{ProductDetailsFragment.class,
            ProductImagesFragment.class, ProductSpecialitiesFragment.class,
            ProductPresentationsFragment.class, NewProductDosageFragment.class,
            ProductSampleFragment.class, ProductCompetitionFragment.class, ProductFeedbackFragment.class};
    private int[] headers = new int[]{R.string.details, R.string.Images,
            R.string.specialities, R.string.Presentations, R.string.dosage, R.string.sample,
            R.string.Competition, R.string.feedback};
    //endregion

    //region Competition Fragments
    public ProductFeedbackFragment feedbackFragment;
    public ProductCompetitionFragment productCompetitionFragment;
    //endregion

    public ProductPagerAdapter(FragmentManager fm, Context context, Product product, boolean inCall, Call currentCall) {
        super(fm);
        this.context = context;
        this.product = product;
        this.inCall = inCall;
        this.currentCall = currentCall;
        // Outside a call the count of 7 stops before index 7, so the feedback entry in both arrays
        // is never paged.
        NUM_ITEMS = inCall ? 5 : 7;
        if (!inCall) {
            // classArr is an instance field, so changing slot 6 affects only this adapter.
            classArr[6] = SingleProductCompetitionFragment.class;
        } else {
            classArr = new Class[]{ProductDetailsFragment.class, ProductImagesFragment.class,
                    ProductSpecialitiesFragment.class,
                    NewProductDosageFragment.class, ProductSampleFragment.class};
            headers = new int[]{R.string.details, R.string.Images, R.string.specialities,
                    R.string.dosage, R.string.sample};
        }
    }

    private <T extends Fragment> T createChildFragment(Product product, boolean inCall, Class<?> clsFragment) {

        T fragment;
        try {
            // Needs a public no-argument constructor; if instantiation throws, null is returned as
            // the page fragment.
            fragment = (T) clsFragment.newInstance();
        } catch (Exception ex) {
            return null;
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("Product", product);
        bundle.putSerializable("Call", currentCall);
        // Stored as a boxed Boolean, which the presentations tab reads back with getBoolean.
        bundle.putSerializable("inCall", inCall);
        fragment.setArguments(bundle);
        return fragment;
    }

    // Returns total number of pages
    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int page) {
        return createChildFragment(product, inCall, classArr[page]);
    }

    // Returns the page title for the top indicator
    @Override
    public CharSequence getPageTitle(int position) {
        // The position indexes headers, which stays aligned with classArr in both tab sets.
        return context.getResources().getString(headers[position]);
    }

}
