package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.Date;

public class SurveyQuestionResponseHistory extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "SurveyQuestionResponseHistoryID")
    @PK
    public String SurveyQuestionResponseHistoryID;
    @DBName(dbname = "FK_SurveyQuestionID")
    public Integer FKSurveyQuestionID;
    @DBName(dbname = "FK_CallID")
    public String FKCallID;
    @DBName(dbname = "FK_DoctorClinicID")
    public Integer FK_DoctorClinicID;
    @DBName(dbname = "FK_DoctorID")
    public Integer FK_DoctorID;
    @DBName(dbname = "FK_OrganizationID")
    public Integer FK_OrganizationID;
    @DBName(dbname = "AnswerText")
    public String AnswerText;
    @DBName(dbname = "DateAdded")
    public Date DateAdded;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String getTableName() {
        return "SurveyQuestionResponseHistory";
    }
}
