package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;

/**
 * An employee's assignment (manager, rep team) over a range of periods.
 */
public class EmployeeLog extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "EmployeeLogID")
    @PK
    public Integer EmployeeLogID;
    @DBName(dbname = "FK_EmployeeID")
    public Integer FKEmployeeID;
    @DBName(dbname = "FK_ManagerID")
    public Integer FKManagerID;
    @DBName(dbname = "FK_RepTeamID")
    public Integer FKRepTeamID;
    @DBName(dbname = "FK_FromPeriodID")
    public Integer FKFromPeriodID;
    @DBName(dbname = "FK_ToPeriodID")
    public Integer FKToPeriodID;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String getTableName() {
        return "EmployeeLog";
    }
}
