/*
 * Lists the survey answers recorded for the fragment's doctor in a five-column table, newest call
 * first, and shows a no-surveys message instead of the list when there are none.
 */
package com.caltabex.pharmatool.customerdetails.fragments.doctor;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caltabex.pharmatool.Adapters.DynamicEntAdapter;
import com.caltabex.pharmatool.DAL.Objects.Doctor;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_SurveyAnswers;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.DoctorDetailsCallBusiness;
import com.caltabex.pharmatool.views.DynamicEntListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DoctorDetailsSurveyFragment extends DoctorDetailsFragment
{
    public DoctorDetailsSurveyFragment() {
    }

    public DoctorDetailsSurveyFragment(Doctor doctor) {
        super(doctor);
    }

    /**
     * Sorts by CallDate in descending order by comparing rhs to lhs. A compare that throws, for
     * example on a missing date, counts the pair as equal.
     */
    private void initList(Doctor doctor)
    {
        ArrayList<VW_SurveyAnswers> answers = DoctorDetailsCallBusiness.getDoctorDetailsSurveyData(doctor.DoctorID);
        if (answers!=null)
        {
            Collections.sort(answers,
                new Comparator<VW_SurveyAnswers>() {
                    @Override
                    public int compare(VW_SurveyAnswers lhs, VW_SurveyAnswers rhs) {
                        try {
                            return rhs.CallDate.compareTo(lhs.CallDate);
                        } catch (Exception e) {
                            return 0;
                        }
                    }
                }
            );
        }
        String[] columns = new String[] { "CallDate", "Survey", "Question", "AnswerText", "Employee" };
        // The five width weights line up with the column names and the header ids below, so all
        // three arrays must change together.
        DynamicEntAdapter adapter = new DynamicEntAdapter(answers, columns, getActivity(), new Double[] { 0.5, 0.75, 1.0, 1.0, 0.5 });
        // The adapter is built before this check, but nothing is bound when the fragment has no
        // view.
        if (getView()==null) return;
        DynamicEntListView lvSurveys = (DynamicEntListView)getView().findViewById(R.id.lvSurveys);
        lvSurveys.setAdapter(adapter, new Integer[]{ R.string.CallDate, R.string.surveysTV, R.string.Question, R.string.Answer, R.string.Employee });
        // Inside this branch the list is empty, so the message is always made visible; when there
        // are answers, the message view is left as it is and only the list is shown.
        if (answers.size() <= 0)
        {
            getView().findViewById(R.id.doctorDetailsNoSurveysTextView).setVisibility(
                answers.isEmpty() ? View.VISIBLE : View.GONE
            );
        }
        lvSurveys.setVisibility(answers.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, because initList binds the list view found in the inflated
        // layout.
        initList(doctor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.doctordetailssurveyfragment, container, false);
    }

}
