package com.caltabex.pharmatool.DAL.Objects.Views;

import com.caltabex.pharmatool.DAL.Objects.CoachPlan;
import com.caltabex.pharmatool.DAL.Objects.DBName;

import java.io.Serializable;

/**
 * A coach plan with the coached employee's name, read from the VW_CoachPlan view.
 */
public class VW_CoachPlan extends CoachPlan implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "EmployeeName")
    public String EmployeeName;

    @Override
    public String getTableName() {
        return "VW_CoachPlan";
    }
}
