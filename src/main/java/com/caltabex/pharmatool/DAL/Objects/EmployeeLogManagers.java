package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;

/**
 * The managers (coaches) of an employee over a range of periods.
 */
public class EmployeeLogManagers extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "EmployeeLogManagersID")
    @PK
    public Integer EmployeeLogManagersID;
    @DBName(dbname = "FK_EmployeeID")
    public Integer FKEmployeeID;
    @DBName(dbname = "FK_ManagerID")
    public Integer FKManagerID;
    @DBName(dbname = "FK_FromPeriodID")
    public Integer FKFromPeriodID;
    @DBName(dbname = "FK_ToPeriodID")
    public Integer FKToPeriodID;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String getTableName() {
        return "EmployeeLogManagers";
    }
}
