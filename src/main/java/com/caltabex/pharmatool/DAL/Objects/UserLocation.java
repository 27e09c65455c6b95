package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.Date;

/**
 * A recorded position of the employee, optionally at a call; the key is assigned by the database.
 */
public class UserLocation extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "UserLocationID")
    @PK
    public Integer UserLocationID;
    @DBName(dbname = "FK_EmployeeID")
    public String FKEmployeeID;
    @DBName(dbname = "FK_CallID")
    public String FKCallID;
    @DBName(dbname = "Latitude")
    public Double Latitude;
    @DBName(dbname = "Longitude")
    public Double Longitude;
    @DBName(dbname = "UserLocationDate")
    public Date UserLocationDate;
    @DBName(dbname = "IsSnapped")
    public Boolean IsSnapped;
    @DBName(dbname = "IsInserted")
    public Integer IsInserted;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String getTableName() {
        return "UserLocation";
    }
}
