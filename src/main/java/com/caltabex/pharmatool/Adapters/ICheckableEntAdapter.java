package com.caltabex.pharmatool.Adapters;

import java.util.Collection;

/**
 * An entity adapter whose rows can be checked; getCheckedItems gives the ids of the checked rows.
 */
public interface ICheckableEntAdapter {

    Collection<Object> getCheckedItems();
}
