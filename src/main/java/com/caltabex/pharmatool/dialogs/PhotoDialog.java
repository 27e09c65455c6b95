package com.caltabex.pharmatool.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.caltabex.pharmatool.Adapters.GridViewAdapter;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.objects.ImageItem;

/**
 * Shows one photo of a photo grid at full size; "Delete" takes it out of the grid.
 */
public class PhotoDialog extends Dialog {

    private final ImageItem item;
    private final GridViewAdapter adapter;
    private final int position;

    public PhotoDialog(Activity activity, ImageItem item, GridViewAdapter adapter, int position) {
        super(activity);
        this.item = item;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_photo);
        ((ImageView) findViewById(R.id.ivPhoto)).setImageBitmap(item.getImage());

        findViewById(R.id.btnDeletePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null && position < adapter.getCount()) {
                    adapter.remove(adapter.getItem(position));
                    adapter.notifyDataSetChanged();
                }
                dismiss();
            }
        });
        findViewById(R.id.btnClosePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
