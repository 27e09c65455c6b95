package com.caltabex.pharmatool.call.details.fragments;

import android.os.Bundle;
import android.view.View;

import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.call.fragments.SingleSamplesFragment;

/**
 * The samples page of a finished visit: the samples and giveaways given, without the controls to
 * add or remove any.
 */
public class SingleCallDetailsSamplesFragment extends SingleSamplesFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            getView().findViewById(R.id.samplesAddLinearLayout).setVisibility(View.GONE);
        }
    }
}
