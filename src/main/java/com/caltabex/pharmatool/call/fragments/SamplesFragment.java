/*
 * Hosts the sample-giving pages of a call and keeps a map of available stock. Draft calls get
 * editable SingleSamplesFragment children, and each one receives a reference back to this
 * fragment. Other calls get a details view. The stock map is either built from the business layer
 * or restored from saved state, and saveSamples asks each child to save its items.
 */
package com.caltabex.pharmatool.call.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.caltabex.pharmatool.DAL.ApplicationFeatureDAL;
import com.caltabex.pharmatool.DAL.Objects.ApplicationFeature;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.DoctorDetailsCallBusiness;
import com.caltabex.pharmatool.call.details.fragments.SingleCallDetailsSamplesFragment;
import com.caltabex.pharmatool.objects.StockItem;
import com.caltabex.pharmatool.util.SerializableSparseArray;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class SamplesFragment extends CallActivityFragment implements Serializable
{
    private static final long serialVersionUID = -1215225625129000662L;
    public Call call;
    /**
     * Stock grouped by item UID, then keyed by lot id, with 0 when the lot is null.
     */
    HashMap<String, SerializableSparseArray<StockItem>> stocks = new HashMap<String, SerializableSparseArray<StockItem>>();

    private static final String STOCKS_KEY = "stocks";

    @Override
    protected void createFragments()
    {
        if (callIsDraft()) {
            createFragments(SingleSamplesFragment.class);
        } else {
            createFragments(SingleCallDetailsSamplesFragment.class);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T newInstance(Call accountCall, Class<?> callActivityFragment)
    {
        T fragment = super.newInstance(accountCall, callActivityFragment);
        if (fragment instanceof SingleSamplesFragment)
        {
            ((SingleSamplesFragment) fragment).parentSamplesFragment = this;
        }
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        boolean isOnLotActive = ApplicationFeatureDAL.isActive(ApplicationFeature.FeatureType.TransOnLot);

        if (savedInstanceState != null)
        {
            // The saved map is used as it is, so stock is not reloaded after recreation.
            stocks = (HashMap<String, SerializableSparseArray<StockItem>>) savedInstanceState.getSerializable(STOCKS_KEY);
        }
        else
        {
            for(StockItem stock : DoctorDetailsCallBusiness.getAllStockForSamples())
            {
                if(!stocks.containsKey(stock.getUID()))
                {
                    stocks.put(stock.getUID(), new SerializableSparseArray<StockItem>());
                }
                // Without lot tracking, each UID keeps one entry and later items add their
                // quantity to it, which changes that first StockItem object. For example, two
                // items with one UID and quantities 5 and 3 leave a single entry of 8. With lot
                // tracking, each lot id gets its own key, and a repeated lot replaces the earlier
                // item.
                if (stocks.get(stock.getUID()).size() != 0 && !isOnLotActive)
                {
                    stocks.get(stock.getUID()).valueAt(0).quantity += stock.quantity;
                }
                else
                {
                    stocks.get(stock.getUID()).put(stock.DosageFormLotId != null ? stock.DosageFormLotId : 0, stock);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.single_sample_fragment, container, false);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        try
        {
            if (callIsDraft())
            {
                // Any exception here is swallowed and the menu is left as it is. That includes
                // findItem returning null when the item is absent.
                menu.findItem(R.id.itemDoctorDetails).setVisible(false);
            }
        }
        catch (Exception ex)
        {
            // ignored
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STOCKS_KEY, stocks);
    }

    public boolean saveSamples()
    {
        // Each child is cast to SingleSamplesFragment and saved in order. The method returns true
        // regardless of what the saves do.
        for (Iterator iterator = getSingleFragments().iterator(); iterator.hasNext();)
        {
            SingleSamplesFragment singleSampleFragment = (SingleSamplesFragment) iterator.next();
            singleSampleFragment.saveItems();
        }
        return true;
    }
}
