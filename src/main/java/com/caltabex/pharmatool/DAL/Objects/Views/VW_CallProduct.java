package com.caltabex.pharmatool.DAL.Objects.Views;

import com.caltabex.pharmatool.DAL.Objects.CallProduct;
import com.caltabex.pharmatool.DAL.Objects.DBName;

import java.io.Serializable;
import java.util.Date;

/**
 * A call product joined with its call, presentations and competition feedback; filled by the raw
 * queries of CallProductDAL.
 */
public class VW_CallProduct extends CallProduct implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "CallDate")
    public Date CallDate;
    @DBName(dbname = "CallDateGrouped")
    public String CallDateGrouped;
    @DBName(dbname = "EmployeeName")
    public String EmployeeName;
    @DBName(dbname = "DoctorName")
    public String DoctorName;
    @DBName(dbname = "Location")
    public String Location;
    @DBName(dbname = "RecType")
    public String RecType;
    @DBName(dbname = "ClinicID")
    public Integer ClinicID;
    @DBName(dbname = "CompetitionProductLoyalty")
    public String CompetitionProductLoyalty;
    @DBName(dbname = "CompanyName")
    public String CompanyName;
    @DBName(dbname = "PresentationFileName")
    public String PresentationFileName;
    @DBName(dbname = "TotalDuration")
    public Integer TotalDuration;
    @DBName(dbname = "LoyaltyWeight")
    public Double LoyaltyWeight;
    @DBName(dbname = "AvgLoyaltyWeght")
    public Double AvgLoyaltyWeght;
}
