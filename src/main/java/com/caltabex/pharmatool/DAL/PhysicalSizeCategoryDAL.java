package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.PhysicalSizeCategory;

public class PhysicalSizeCategoryDAL {

    /**
     * Returns null for a null ID or when no row matches.
     */
    public static PhysicalSizeCategory getPhysicalSizeCategoryById(Integer physicalSizeCategoryID) {
        if (physicalSizeCategoryID == null)
            return null;
        return (PhysicalSizeCategory) new PhysicalSizeCategory().loadByPrimaryKey2(physicalSizeCategoryID);
    }
}
