package com.caltabex.pharmatool.call.fragments;

import android.app.Fragment;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.Survey;
import com.caltabex.pharmatool.DAL.Objects.SurveyQuestion;
import com.caltabex.pharmatool.DAL.Objects.SurveyQuestionResponseHistory;
import com.caltabex.pharmatool.DAL.SurveyDAL;
import com.caltabex.pharmatool.DAL.SurveyQuestionResponseHistoryDAL;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * The survey of one call: the doctor's survey, or the account's (clinic or organization) survey
 * when the "type" argument is true. Each question takes a free-text answer. A running visit starts
 * from the answers of this call, or else from the last answers given; a finished visit shows its
 * answers read only.
 */
public class SingleSurveyFragment extends Fragment {
    private Call call;
    private boolean onAccount;
    private Survey survey;
    private final ArrayList<SurveyQuestion> questions = new ArrayList<>();
    private final ArrayList<EditText> answerFields = new ArrayList<>();

    private Survey loadSurvey() {
        if (call.IsDraft()) {
            return onAccount ? SurveyDAL.getNextSurveyOnAccount(call) : SurveyDAL.getNextSurvey(call);
        }
        if (!onAccount) {
            return SurveyDAL.getSurvey(call);
        }
        ArrayList<Survey> answered = SurveyDAL.getAnswerdSurveysWhithinCallOnAccount(call);
        return answered != null && answered.size() > 0 ? answered.get(0) : null;
    }

    private String getStartingAnswer(SurveyQuestion question) {
        SmartList<SurveyQuestionResponseHistory> responses = SurveyQuestionResponseHistoryDAL.getResponses(survey, question, call, onAccount);
        if ((responses == null || responses.size() == 0) && call.IsDraft()) {
            responses = SurveyQuestionResponseHistoryDAL.getLatestResponses(survey, question, call, onAccount);
        }
        if (responses == null || responses.size() == 0) {
            return "";
        }
        return responses.get(0).AnswerText;
    }

    private void initQuestions() {
        if (getView() == null) {
            return;
        }
        LinearLayout container = (LinearLayout) getView().findViewById(R.id.llSurveyQuestions);
        if (survey == null) {
            getView().findViewById(R.id.tvNoSurvey).setVisibility(View.VISIBLE);
            return;
        }
        ((TextView) getView().findViewById(R.id.tvSurveyName)).setText(survey.SurveyName);

        SmartList<SurveyQuestion> loaded = new SurveyQuestion().loadByQuery("FK_SurveyID = ?",
                new Object[]{survey.SurveyID}, "SurveyQuestionID");
        questions.clear();
        answerFields.clear();
        for (SurveyQuestion question : loaded) {
            TextView questionText = new TextView(getActivity());
            questionText.setText(question.QuestionText);
            questionText.setPadding(0, 12, 0, 0);
            container.addView(questionText);

            EditText answer = new EditText(getActivity());
            answer.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            answer.setText(getStartingAnswer(question));
            answer.setEnabled(call.IsDraft());
            container.addView(answer);

            questions.add(question);
            answerFields.add(answer);
        }
    }

    /**
     * Valid when there is no survey, or when every question has a non-blank answer.
     */
    public boolean areSurveyAnswersValid(boolean isCallSubmited) {
        if (survey == null) {
            return true;
        }
        for (EditText answer : answerFields) {
            if (answer.getText().toString().trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stores the answered questions of a running visit in SurveyQuestionResponseHistory and
     * SurveyQuestionResponse (under the history row's id), updating the rows this call already has.
     */
    public void saveSurveyInstance(boolean isCallSubmited) {
        if (survey == null || !call.IsDraft()) {
            return;
        }
        Date now = new Date();
        for (int i = 0; i < questions.size(); i++) {
            String text = answerFields.get(i).getText().toString().trim();
            if (text.isEmpty()) {
                continue;
            }
            SurveyQuestion question = questions.get(i);

            SmartList<SurveyQuestionResponseHistory> old = SurveyQuestionResponseHistoryDAL.getResponses(survey, question, call, onAccount);
            SurveyQuestionResponseHistory history = old != null && old.size() > 0 ? old.get(0) : new SurveyQuestionResponseHistory();
            if (history.SurveyQuestionResponseHistoryID == null) {
                history.SurveyQuestionResponseHistoryID = UUID.randomUUID().toString();
                history.FKSurveyQuestionID = question.SurveyQuestionID;
                history.FKCallID = call.CallID;
                history.FK_DoctorClinicID = call.FKDoctorClinic;
                if (onAccount) {
                    history.FK_OrganizationID = call.FKOrganizationID;
                } else {
                    history.FK_DoctorID = call.FKDoctorID;
                }
            }
            history.AnswerText = text;
            history.DateAdded = now;
            history.save();

            saveResponse(history.SurveyQuestionResponseHistoryID, question, text, now);
        }
    }

    private void saveResponse(String responseId, SurveyQuestion question, String text, Date now) {
        String[] key = new String[]{responseId};
        ContentValues values = new ContentValues();
        values.put("AnswerText", text);
        values.put("DateAdded", DateUtil.formatDBDate(now));
        Cursor cursor = DBAdapter.getDatabaseForWrite().rawQuery(
                "select ROW_STATE from SurveyQuestionResponse where SurveyQuestionResponseID = ?", key);
        boolean exists = cursor.moveToFirst();
        Integer rowState = exists && !cursor.isNull(0) ? cursor.getInt(0) : null;
        cursor.close();
        if (exists) {
            if (rowState == null || rowState != MyApplication.ROW_STATE.INSERTED.convert()) {
                values.put("ROW_STATE", MyApplication.ROW_STATE.UPDATED.convert());
            }
            DBAdapter.getDatabaseForWrite().update("SurveyQuestionResponse", values,
                    "SurveyQuestionResponseID = ?", key);
        } else {
            values.put("SurveyQuestionResponseID", responseId);
            values.put("FK_SurveyQuestionID", question.SurveyQuestionID);
            values.put("FK_CallID", call.CallID);
            values.put("ROW_STATE", MyApplication.ROW_STATE.INSERTED.convert());
            DBAdapter.getDatabaseForWrite().insert("SurveyQuestionResponse", null, values);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        call = (Call) getArguments().getSerializable("Call");
        onAccount = getArguments().getBoolean("type");
        survey = loadSurvey();
        initQuestions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.single_survey_fragment, container, false);
    }
}
