/*
 * Hosts SingleSurveyFragment children created through the base class, each given the "type" flag
 * that says whether the survey is on account. Validation asks each child in turn and stops at the
 * first invalid one. Saving asks every child to save and always reports true.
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

public class SurveyFragment extends CallActivityFragment {
    boolean isSurveyOnAccount = false;

    public boolean areQuestionsAnsweresValid(boolean isCallSubmited) {
        for (Object fragment : getSingleFragments()) {
            SingleSurveyFragment singleSurveyFragment = (SingleSurveyFragment) fragment;
            if (!singleSurveyFragment.areSurveyAnswersValid(isCallSubmited)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The flag is read before super.onActivityCreated, so anything that runs during that call
        // sees the argument value; without arguments it stays false.
        if (getArguments() != null) {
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
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Draft calls hide the doctor details menu item.
        if (callIsDraft()) {
            menu.findItem(R.id.itemDoctorDetails).setVisible(false);
        }
    }

    public boolean saveSurveys(boolean isCallSubmited) {
        for (Object fragment : getSingleFragments()) {
            SingleSurveyFragment singleSurveyFragment = (SingleSurveyFragment) fragment;
            singleSurveyFragment.saveSurveyInstance(isCallSubmited);
        }
        return true;
    }
}
