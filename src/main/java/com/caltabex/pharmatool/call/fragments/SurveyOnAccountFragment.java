/*
 * Same survey host as SurveyFragment, but only the first child fragment is validated and saved,
 * and doctor changes are ignored. The "type" flag starts as true and is overwritten whenever
 * arguments exist. Children are created through the base class with that flag.
 */
package com.caltabex.pharmatool.call.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.caltabex.pharmatool.R;

import java.io.Serializable;
import java.util.HashMap;

public class SurveyOnAccountFragment extends CallActivityFragment {
    boolean isSurveyOnAccount = true;

    public boolean areQuestionsAnsweresValid(boolean isCallSubmited) {
        try {
            // Any exception here, such as an empty child list, counts as valid; only a false
            // answer from the first child gives false.
            boolean result = ((SingleSurveyFragment) getSingleFragments().get(0)).areSurveyAnswersValid(isCallSubmited);
            if (result) {
                return true;
            }
        } catch (Exception ex) {
            // no survey fragment available: nothing to validate
            return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Bundle.getBoolean gives false when the key is absent, so arguments without "type"
            // turn the flag off.
            isSurveyOnAccount = getArguments().getBoolean("type");
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void createFragments() {
        HashMap<String, Serializable> data = new HashMap<>();
        data.put("type", isSurveyOnAccount);
        createFragments(SingleSurveyFragment.class, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.survey_fragment, container, false);
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void notifyDoctorChanged(int newindex) {

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (callIsDraft()) {
            menu.findItem(R.id.itemDoctorDetails).setVisible(false);
        }
    }


    public boolean saveSurveys(boolean isCallSubmited) {
        for (Object fragment : getSingleFragments()) {
            SingleSurveyFragment singleSurveyFragment = (SingleSurveyFragment) fragment;
            singleSurveyFragment.saveSurveyInstance(isCallSubmited);
            // The break limits saving to the first child; with no children nothing is saved and
            // true is still returned.
            break;
        }
        return true;
    }
}
