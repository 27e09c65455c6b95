package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;

public class Employee extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "EmployeeID")
    @PK
    public Integer EmployeeID;
    @DBName(dbname = "EmployeeName")
    public String EmployeeName;
    @DBName(dbname = "Email")
    public String Email;
    @DBName(dbname = "UserId")
    public Integer UserId;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String toString() {
        return EmployeeName;
    }

    @Override
    public String getTableName() {
        return "Employee";
    }
}
