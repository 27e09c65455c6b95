package com.caltabex.pharmatool.DAL.Objects.Views;

import com.caltabex.pharmatool.DAL.Objects.CustomerObjective;
import com.caltabex.pharmatool.DAL.Objects.DBName;

import java.io.Serializable;

/**
 * A customer objective with its type name, read from the VW_CustomerObjective view.
 */
public class VW_CustomerObjective extends CustomerObjective implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "TypeName")
    public String TypeName;

    // Writes the new status to the stored objective; false when it cannot be found or saved.
    public boolean changeStatus(int status) {
        CustomerObjective objective = new CustomerObjective().loadByPrimaryKey2(CustomerObjectiveID);
        if (objective == null)
            return false;
        objective.Status = status;
        if (!objective.save())
            return false;
        Status = status;
        return true;
    }

    // Deletes the stored objective.
    public void delete() {
        CustomerObjective objective = new CustomerObjective().loadByPrimaryKey2(CustomerObjectiveID);
        if (objective != null)
            objective.Delete();
    }

    @Override
    public String getTableName() {
        return "VW_CustomerObjective";
    }
}
