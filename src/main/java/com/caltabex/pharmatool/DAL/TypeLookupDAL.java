package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.TypeLookup;

/**
 * Type choices, kept per entity (e.g. 7 for employee requests).
 */
public class TypeLookupDAL {

    public static SmartList<TypeLookup> getByEntityID(Integer entityID) {
        return new TypeLookup().loadByQuery("FK_EntityID = ?", new Object[]{entityID}, "TypeName");
    }
}
