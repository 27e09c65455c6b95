package com.caltabex.pharmatool.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltabex.pharmatool.Controllers.AttachmentsController.AttachmentItem;
import com.caltabex.pharmatool.R;

/**
 * A preview of one attachment with its file name; fullScreen makes it fill the screen. The grid
 * position is not needed to show it.
 */
public class SinglePhotoDialog extends Dialog {

    private final AttachmentItem item;
    private final boolean fullScreen;

    public SinglePhotoDialog(Activity activity, AttachmentItem item, int position, boolean fullScreen) {
        super(activity);
        this.item = item;
        this.fullScreen = fullScreen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_single_photo);
        ((ImageView) findViewById(R.id.ivPhoto)).setImageBitmap(item.getImage());
        ((TextView) findViewById(R.id.tvPhotoName)).setText(item.getFileName());
        findViewById(R.id.btnClosePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (fullScreen && getWindow() != null)
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
