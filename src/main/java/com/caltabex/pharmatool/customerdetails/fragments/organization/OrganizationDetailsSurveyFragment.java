package com.caltabex.pharmatool.customerdetails.fragments.organization;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caltabex.pharmatool.Adapters.DynamicEntAdapter;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_SurveyAnswers;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.DoctorDetailsCallBusiness;
import com.caltabex.pharmatool.views.DynamicEntListView;

/**
 * Survey answers recorded on calls to the organization named by the host's "OrganizationID"
 * extra.
 */
public class OrganizationDetailsSurveyFragment extends Fragment {

    private void initList() {
        if (getView() == null)
            return;
        int organizationID = getActivity().getIntent().getIntExtra("OrganizationID", -1);
        SmartList<VW_SurveyAnswers> answers = DoctorDetailsCallBusiness.getOrganizationDetailsSurveyData(organizationID);
        boolean empty = answers == null || answers.isEmpty();
        DynamicEntListView lvSurveys = (DynamicEntListView) getView().findViewById(R.id.lvSurveys);
        getView().findViewById(R.id.doctorDetailsNoSurveysTextView).setVisibility(empty ? View.VISIBLE : View.GONE);
        lvSurveys.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (empty)
            return;
        String[] columns = new String[]{"CallDate", "Survey", "Question", "AnswerText", "Employee"};
        DynamicEntAdapter<VW_SurveyAnswers> adapter = new DynamicEntAdapter<>(answers, columns, getActivity(), new Double[]{0.5, 0.75, 1.0, 1.0, 0.5});
        lvSurveys.setAdapter(adapter, new Integer[]{R.string.CallDate, R.string.surveysTV, R.string.Question, R.string.Answer, R.string.Employee});
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.doctordetailssurveyfragment, container, false);
    }
}
