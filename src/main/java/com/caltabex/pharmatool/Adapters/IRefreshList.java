package com.caltabex.pharmatool.Adapters;

/**
 * Implemented by a screen whose list an adapter changes: it refreshes the list or its count.
 */
public interface IRefreshList {

    void refreshListAfterDelete();

    void updateListCount(int count);
}
