package com.caltabex.pharmatool.DAL.Objects.Views;

import com.caltabex.pharmatool.DAL.Objects.UserLocation;

import java.io.Serializable;

/**
 * User locations read through a join with their calls.
 */
public class VW_UserLocation extends UserLocation implements Serializable {

    private static final long serialVersionUID = 1L;


    @Override
    public String getTableName() {
        return "UserLocation LEFT JOIN Call ON UserLocation.FK_CallID = Call.CallID";
    }
}
