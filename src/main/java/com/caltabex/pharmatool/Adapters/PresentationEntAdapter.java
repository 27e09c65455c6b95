package com.caltabex.pharmatool.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.CallProductPresentation;
import com.caltabex.pharmatool.DAL.Objects.ProductPresentation;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.products.fragments.SinglePresentationEmail;

import java.util.List;

/**
 * Presentation rows with a button that e-mails that one presentation. Inside a call, the rows of
 * presentations already shown in the call are highlighted.
 */
public class PresentationEntAdapter extends DynamicEntAdapter<ProductPresentation> {

    private final SinglePresentationEmail emailHandler;
    private final Call call;

    public PresentationEntAdapter(SinglePresentationEmail emailHandler, List<ProductPresentation> list, String[] source,
                                  Context context, Double[] weights, Call call) {
        super(list, R.layout.list_item_1_col, source, context, weights);
        this.emailHandler = emailHandler;
        this.call = call;
    }

    /**
     * True when the presentation has a CallProductPresentation row under one of the call's
     * products.
     */
    private boolean isShownInCall(ProductPresentation presentation) {
        if (call == null || call.CallID == null)
            return false;
        return new CallProductPresentation().loadByQuery(
                "FK_ProductPresentationID = ? AND FK_CallProductID IN (SELECT CallProductID FROM CallProduct WHERE FK_CallID = ?)",
                new Object[]{presentation.ProductPresentationID, call.CallID}).size() > 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View row = super.getView(position, view, parent);
        final ProductPresentation presentation = (ProductPresentation) getItem(position);
        ImageButton send = (ImageButton) row.findViewById(R.id.btnSendPresentation);
        if (send == null) {
            send = new ImageButton(mContext);
            send.setId(R.id.btnSendPresentation);
            send.setImageResource(R.drawable.send_email);
            send.setContentDescription(mContext.getString(R.string.sendPresentation));
            // A focusable button would take the row clicks that open the presentation.
            send.setFocusable(false);
            ((ViewGroup) row).addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailHandler.send(true, presentation);
            }
        });
        row.setBackgroundResource(isShownInCall(presentation) ? R.color.presentation_shown : android.R.color.transparent);
        return row;
    }
}
