package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.PhysicalSizeCategory;

public class PhysicalSizeCategoryDAL {

    /**
     * Returns null when no row matches.
     */
    public static PhysicalSizeCategory getPhysicalSizeCategoryById(Integer physicalSizeCategoryID) {
        return (PhysicalSizeCategory) new PhysicalSizeCategory().loadByPrimaryKey2(physicalSizeCategoryID);
    }
}
