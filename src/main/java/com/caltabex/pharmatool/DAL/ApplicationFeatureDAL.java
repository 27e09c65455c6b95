/*
 * Looks up a feature's stored record by its type code and reports it as on only when the record
 * exists and its TurnedOn is set.
 */
package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.ApplicationFeature;

public class ApplicationFeatureDAL {
    public static boolean isActive(ApplicationFeature.FeatureType featureType) {
        ApplicationFeature ft = (ApplicationFeature) new ApplicationFeature().loadByPrimaryKey2(featureType.code);
        return ft != null && ft.TurnedOn;
    }
}
