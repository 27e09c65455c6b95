package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.Date;

public class Survey extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "SurveyID")
    @PK
    public Integer SurveyID;
    @DBName(dbname = "SurveyName")
    public String SurveyName;
    @DBName(dbname = "ActivationDate")
    public Date ActivationDate;
    @DBName(dbname = "ExpiryDate")
    public Date ExpiryDate;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String getTableName() {
        return "Survey";
    }
}
