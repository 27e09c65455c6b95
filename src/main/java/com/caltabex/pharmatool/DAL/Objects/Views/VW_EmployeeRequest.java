package com.caltabex.pharmatool.DAL.Objects.Views;

import com.caltabex.pharmatool.DAL.Objects.DBName;
import com.caltabex.pharmatool.DAL.Objects.EmployeeRequest;

import java.io.Serializable;

/**
 * An employee request with its type name, read from the VW_EmployeeRequest view.
 */
public class VW_EmployeeRequest extends EmployeeRequest implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "TypeName")
    public String TypeName;

    @Override
    public String getTableName() {
        return "VW_EmployeeRequest";
    }
}
