package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.LoyaltyLevel;
import com.caltabex.pharmatool.DAL.Objects.SmartList;

/**
 * Prescription (loyalty) levels; callers index spinners by this order, so it is fixed.
 */
public class LoyaltyLevelDAL {

    public static SmartList<LoyaltyLevel> getAllLoyaltyLevels() {
        return new LoyaltyLevel().loadAll("Weight, LoyaltyLevelId");
    }
}
