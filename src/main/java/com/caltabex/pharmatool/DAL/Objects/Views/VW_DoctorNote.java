package com.caltabex.pharmatool.DAL.Objects.Views;

import com.caltabex.pharmatool.DAL.Objects.DoctorNote;

import java.io.Serializable;

/**
 * A doctor note with the writer's name, read from the VW_DoctorNote view.
 */
public class VW_DoctorNote extends DoctorNote implements Serializable {

    private static final long serialVersionUID = 1L;


    @Override
    public String getTableName() {
        return "VW_DoctorNote";
    }
}
