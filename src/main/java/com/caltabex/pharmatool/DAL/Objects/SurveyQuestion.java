package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;

public class SurveyQuestion extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "SurveyQuestionID")
    @PK
    public Integer SurveyQuestionID;
    @DBName(dbname = "FK_SurveyID")
    public Integer FKSurveyID;
    @DBName(dbname = "QuestionText")
    public String QuestionText;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String getTableName() {
        return "SurveyQuestion";
    }
}
