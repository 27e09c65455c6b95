/*
 * Shows the call-cancellation reasons as radio buttons and returns the chosen reason's id to the
 * calling activity. onCreate loads every reason, builds one button per reason, and wires the OK
 * and Cancel buttons. Checking a button stores its reason id in selReason, which OK sends back
 * under "ReasonId" with RESULT_OK. Cancel returns RESULT_CANCELED, and an empty reason list makes
 * the activity finish at once with RESULT_OK.
 */
package com.caltabex.pharmatool.dialogActivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.caltabex.pharmatool.DAL.Objects.CancelCallReason;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.util.ControlUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseCallCancelReason extends Activity
{
// **********************************************************
// Private Member Variables
// **********************************************************

    private int selReason = -1;

    private View.OnClickListener createCancelHandler() {
        return v -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        };
    }

    private View.OnClickListener createOKHandler() {
        return v -> {
            // ok was pressed - send back the selected reason to the requesting activity
            if (selReason != -1) {
                setResult(RESULT_OK, new Intent().putExtra("ReasonId", selReason));
                finish();
            } else {
                Toast.makeText(this, "Please select a reason", Toast.LENGTH_SHORT).show();
            }
        };
    }

    private void initCancelButton() {
        findViewById(R.id.cancelBtn).setOnClickListener(createCancelHandler());
    }

    private void initOKButton() {
        findViewById(R.id.okBtn).setOnClickListener(createOKHandler());
    }

    private void initRadioGroup(List<CancelCallReason> list) {
        int size = list.size();
        var rbArray = new RadioButton[size];
        var radioGroup = (RadioGroup) ControlUtil.findControl(this, R.id.rgReasons);
        for (int i = 0; i < size; i++) {
            rbArray[i] = new RadioButton(this);
            // The view id is the list position (0, 1, 2...), while the tag carries the reason's
            // own id; the listener reads the tag, so the value returned is the reason id, not the
            // position.
            rbArray[i].setId(i);
            rbArray[i].setText(list.get(i).CancelCallReasonName);
            rbArray[i].setChecked(false);
            rbArray[i].setTag(list.get(i).CancelCallReasonID);
            rbArray[i].setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    // The tag is cast straight to int, so it must hold an Integer; the uncheck
                    // event also fires but is ignored, and the RadioGroup keeps only one button
                    // checked at a time.
                    selReason = (int) buttonView.getTag();
                }
            });
            radioGroup.addView(rbArray[i]);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApplication.adjustLanguage(this);
        setContentView(R.layout.choose_cancel_call_reason);
        List<CancelCallReason> list = new CancelCallReason().loadAll();
        initRadioGroup(list);
        initOKButton();
        initCancelButton();
        setTitle(R.string.cancellation_reason);

        // With no reasons there is nothing to pick, so the activity returns RESULT_OK immediately,
        // putting an empty list under "ReasonId" in place of an int id.
        if (list.size() <= 0) {
            setResult(RESULT_OK, new Intent().putExtra("ReasonId", new ArrayList<>()));
            finish();
        }

    }

}
