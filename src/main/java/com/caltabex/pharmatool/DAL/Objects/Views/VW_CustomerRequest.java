package com.caltabex.pharmatool.DAL.Objects.Views;

import com.caltabex.pharmatool.DAL.CustomerRequestProductDAL;
import com.caltabex.pharmatool.DAL.Objects.CustomerRequest;
import com.caltabex.pharmatool.DAL.Objects.DBName;

import java.io.Serializable;

/**
 * A customer request with its type name, read from the VW_CustomerRequest view.
 */
public class VW_CustomerRequest extends CustomerRequest implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "TypeName")
    public String TypeName;

    // Writes the new approval status to the stored request; false when it cannot be found or saved.
    public boolean changeStatus(int status) {
        CustomerRequest request = new CustomerRequest().loadByPrimaryKey2(CustomerRequestID);
        if (request == null)
            return false;
        request.ApprovalStatus = status;
        if (!request.save())
            return false;
        ApprovalStatus = status;
        return true;
    }

    // Deletes the stored request.
    public void delete() {
        CustomerRequestProductDAL.deleteByCustomeReqID(CustomerRequestID);
        CustomerRequest request = new CustomerRequest().loadByPrimaryKey2(CustomerRequestID);
        if (request != null)
            request.Delete();
    }

    @Override
    public String getTableName() {
        return "VW_CustomerRequest";
    }
}
