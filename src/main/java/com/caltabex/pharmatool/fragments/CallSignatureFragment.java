package com.caltabex.pharmatool.fragments;

import com.caltabex.pharmatool.call.fragments.CallActivityFragment;

/**
 * The signature page of a visit: one SingleCallSignatureFragment per call of the visit.
 */
public class CallSignatureFragment extends CallActivityFragment {

    @Override
    protected void createFragments() {
        createFragments(SingleCallSignatureFragment.class);
    }

    /**
     * Stores each doctor's signature with that doctor's call.
     */
    public void saveSignatures() {
        for (Object fragment : getSingleFragments()) {
            ((SingleCallSignatureFragment) fragment).saveSignature();
        }
    }
}
