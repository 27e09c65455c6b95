package com.caltabex.pharmatool.DAL.Objects.Views;

import com.caltabex.pharmatool.DAL.Objects.DBName;
import com.caltabex.pharmatool.DAL.Objects.EntObject;

import java.io.Serializable;
import java.util.Date;

/**
 * An answer given in a call, with the survey, question and employee names, read from the
 * VW_SurveyAnswers view.
 */
public class VW_SurveyAnswers extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "CallDate")
    public Date CallDate;
    @DBName(dbname = "Survey")
    public String Survey;
    @DBName(dbname = "Question")
    public String Question;
    @DBName(dbname = "AnswerText")
    public String AnswerText;
    @DBName(dbname = "Employee")
    public String Employee;
    @DBName(dbname = "FK_DoctorID")
    public Integer FK_DoctorID;
    @DBName(dbname = "FK_OrganizationID")
    public Integer FK_OrganizationID;

    @Override
    public String getTableName() {
        return "VW_SurveyAnswers";
    }
}
