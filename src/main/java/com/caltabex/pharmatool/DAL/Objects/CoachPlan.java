package com.caltabex.pharmatool.DAL.Objects;

import com.caltabex.pharmatool.business.CallBusiness;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * A manager's plan to coach an employee during one shift of a day.
 */
public class CoachPlan extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "CoachPlanID")
    @PK
    public String CoachPlanID;
    @DBName(dbname = "PlanDate")
    public Date PlanDate;
    @DBName(dbname = "StartTime")
    public Date StartTime;
    @DBName(dbname = "EndTime")
    public Date EndTime;
    @DBName(dbname = "FK_ShiftID")
    public Integer FKShiftID;
    @DBName(dbname = "FK_CoachedEmployeeID")
    public Integer FK_CoachedEmployeeID;
    @DBName(dbname = "FK_CoachingEmployeeID")
    public Integer FK_CoachingEmployeeID;
    @DBName(dbname = "Status")
    public Integer Status;
    @DBName(dbname = "ROW_STATE")
    public Integer ROWSTATE;

    public CoachPlan() {
        super();
    }

    /**
     * A new draft plan with a fresh key.
     */
    public CoachPlan(Date planDate, Integer shiftID, Integer coachedEmployeeID, Integer coachingEmployeeID, Date startTime, Date endTime) {
        this();
        CoachPlanID = UUID.randomUUID().toString();
        PlanDate = planDate;
        FKShiftID = shiftID;
        FK_CoachedEmployeeID = coachedEmployeeID;
        FK_CoachingEmployeeID = coachingEmployeeID;
        StartTime = startTime;
        EndTime = endTime;
        Status = CallBusiness.CallPlanStatus.Draft.code;
    }

    @Override
    public String getTableName() {
        return "CoachPlan";
    }
}
