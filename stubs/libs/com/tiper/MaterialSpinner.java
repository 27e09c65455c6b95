// Stand-in for the MaterialSpinner library (com.tiper.MaterialSpinner): a field showing the
// selected item of its adapter; a tap opens a list to pick from. Setting the selection tells the
// listener at once, every time (onNothingSelected when the position is out of range), as the
// library does; nothing is told while there is no adapter.
package com.tiper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

public class MaterialSpinner extends FrameLayout {

    public interface OnItemSelectedListener {
        void onItemSelected(MaterialSpinner parent, View view, int position, long id);

        void onNothingSelected(MaterialSpinner parent);
    }

    public static final int INVALID_POSITION = AdapterView.INVALID_POSITION;

    private final TextView selectedText;
    private CharSequence hint;
    private SpinnerAdapter adapter;
    private int selection = INVALID_POSITION;
    private OnItemSelectedListener onItemSelectedListener;

    public MaterialSpinner(Context context) {
        this(context, null);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            int hintRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "hint", 0);
            hint = hintRes != 0 ? context.getText(hintRes)
                    : attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "hint");
        }
        selectedText = new TextView(context);
        selectedText.setHint(hint);
        addView(selectedText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setClickable(true);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoices();
            }
        });
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public OnItemSelectedListener getOnItemSelectedListener() {
        return onItemSelectedListener;
    }

    public void setAdapter(SpinnerAdapter adapter) {
        this.adapter = adapter;
        if (adapter == null || selection >= adapter.getCount()) {
            selection = INVALID_POSITION;
        }
        showSelection();
    }

    public SpinnerAdapter getAdapter() {
        return adapter;
    }

    public void setSelection(int position) {
        selection = position;
        showSelection();
        if (adapter == null || onItemSelectedListener == null) {
            return;
        }
        if (position >= 0 && position < adapter.getCount()) {
            onItemSelectedListener.onItemSelected(this, null, position, adapter.getItemId(position));
        } else {
            onItemSelectedListener.onNothingSelected(this);
        }
    }

    public Object getSelectedItem() {
        if (adapter == null || selection < 0 || selection >= adapter.getCount()) {
            return null;
        }
        return adapter.getItem(selection);
    }

    private void showSelection() {
        Object item = getSelectedItem();
        selectedText.setText(item == null ? null : String.valueOf(item));
    }

    private void showChoices() {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        CharSequence[] items = new CharSequence[adapter.getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(adapter.getItem(i));
        }
        new AlertDialog.Builder(getContext())
                .setTitle(hint)
                .setSingleChoiceItems(items, selection, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setSelection(which);
                    }
                })
                .show();
    }
}
