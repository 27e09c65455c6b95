package com.caltabex.pharmatool.call.fragments;

/**
 * The next-visit comment page of a visit: one NextCallCommentsByDoctorFragment per call.
 */
public class NextCallCommentFragment extends CallActivityFragment {

    @Override
    protected void createFragments() {
        createFragments(NextCallCommentsByDoctorFragment.class);
    }

    /**
     * Returns false as soon as one doctor's comment cannot be saved.
     */
    public boolean saveComments() {
        for (Object fragment : getSingleFragments()) {
            if (!((NextCallCommentsByDoctorFragment) fragment).saveComments()) {
                return false;
            }
        }
        return true;
    }
}
