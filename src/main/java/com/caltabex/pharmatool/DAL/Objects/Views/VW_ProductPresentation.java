package com.caltabex.pharmatool.DAL.Objects.Views;

import com.caltabex.pharmatool.DAL.Objects.ProductPresentation;

import java.io.Serializable;

/**
 * The presentations that are not deleted, read from the VW_ProductPresentation view.
 */
public class VW_ProductPresentation extends ProductPresentation implements Serializable {

    private static final long serialVersionUID = 1L;


    @Override
    public String getTableName() {
        return "VW_ProductPresentation";
    }
}
