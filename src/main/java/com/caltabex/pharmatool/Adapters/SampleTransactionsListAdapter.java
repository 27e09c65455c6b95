package com.caltabex.pharmatool.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caltabex.pharmatool.DAL.Objects.Views.VW_GiveawayItem;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.call.fragments.SingleSamplesFragment;
import com.caltabex.pharmatool.util.DateUtil;

import java.util.ArrayList;

/**
 * The samples and giveaways given in a visit: name, lot, expiry and quantity. While the visit is
 * editable each row has a delete button that gives the quantity back to the stock.
 */
public class SampleTransactionsListAdapter extends ArrayAdapter<VW_GiveawayItem> {
    private final SingleSamplesFragment fragment;
    private final boolean editable;

    public SampleTransactionsListAdapter(SingleSamplesFragment fragment, ArrayList<VW_GiveawayItem> items, boolean editable) {
        super(fragment.getActivity(), R.layout.sample_transaction_row, items);
        this.fragment = fragment;
        this.editable = editable;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.sample_transaction_row, parent, false);
        }
        final VW_GiveawayItem item = getItem(position);
        ((TextView) row.findViewById(R.id.tvSampleName)).setText(item.OrganizationName);
        ((TextView) row.findViewById(R.id.tvSampleLot)).setText(item.LotNumber != null ? item.LotNumber : "");
        ((TextView) row.findViewById(R.id.tvSampleExpiry)).setText(item.ExpiryDate != null ? DateUtil.formatUIDate(item.ExpiryDate) : "");
        ((TextView) row.findViewById(R.id.tvSampleQuantity)).setText(String.valueOf(item.Quantity));

        View deleteButton = row.findViewById(R.id.btnSampleDelete);
        deleteButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.removeSample(position, item);
            }
        });
        return row;
    }
}
