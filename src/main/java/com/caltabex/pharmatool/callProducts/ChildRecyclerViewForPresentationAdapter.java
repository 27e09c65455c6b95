package com.caltabex.pharmatool.callProducts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltabex.pharmatool.DAL.Objects.CallProductPresentation;
import com.caltabex.pharmatool.DAL.Objects.ProductPresentation;
import com.caltabex.pharmatool.R;

import java.util.HashMap;
import java.util.List;

/**
 * The presentation strip of one product card. A presentation already opened in this visit shows
 * its mark; tapping one marks it and hands it to the host fragment, which opens it.
 */
public class ChildRecyclerViewForPresentationAdapter extends RecyclerView.Adapter<ChildRecyclerViewForPresentationAdapter.child_RV_ForPresentationHolder> {
    private final Context context;
    /**
     * Keyed by the index in productPresentations; null when the product has no call product yet.
     */
    private HashMap<Integer, CallProductPresentation> oldCallProductPresentations;
    private final List<ProductPresentation> productPresentations;
    private final productsEvents hostedFragment;
    private final int productPosition;

    public ChildRecyclerViewForPresentationAdapter(Context context, HashMap<Integer, CallProductPresentation> oldCallProductPresentations, List<ProductPresentation> productPresentations, productsEvents hostedFragment, int productPosition) {
        this.context = context;
        this.oldCallProductPresentations = oldCallProductPresentations;
        this.productPresentations = productPresentations;
        this.hostedFragment = hostedFragment;
        this.productPosition = productPosition;
    }

    public class child_RV_ForPresentationHolder extends RecyclerView.ViewHolder {
        public ImageView presOpenedIcon;
        public TextView presName;
        public TextView presType;

        public child_RV_ForPresentationHolder(View itemView) {
            super(itemView);
            presOpenedIcon = itemView.findViewById(R.id.presOpenedIcon);
            presName = itemView.findViewById(R.id.presName);
            presType = itemView.findViewById(R.id.presType);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    ProductPresentation presentation = productPresentations.get(position);
                    if (oldCallProductPresentations == null) {
                        oldCallProductPresentations = new HashMap<>();
                    }
                    if (!oldCallProductPresentations.containsKey(position)) {
                        CallProductPresentation opened = new CallProductPresentation();
                        opened.FKProductPresentationID = presentation.ProductPresentationID;
                        oldCallProductPresentations.put(position, opened);
                    }
                    presOpenedIcon.setVisibility(View.VISIBLE);
                    hostedFragment.onPresentationClicked(presentation, productPosition);
                }
            });
        }
    }

    @Override
    public child_RV_ForPresentationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.child_presentation_item, parent, false);
        return new child_RV_ForPresentationHolder(itemView);
    }

    @Override
    public void onBindViewHolder(child_RV_ForPresentationHolder holder, int position) {
        ProductPresentation presentation = productPresentations.get(position);
        holder.presName.setText(presentation.PresentationFileName);
        holder.presType.setText(presentation.PresentationType);
        boolean opened = oldCallProductPresentations != null && oldCallProductPresentations.containsKey(position);
        holder.presOpenedIcon.setVisibility(opened ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return productPresentations.size();
    }
}
