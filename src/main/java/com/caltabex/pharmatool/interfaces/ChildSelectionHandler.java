package com.caltabex.pharmatool.interfaces;

/**
 * A host told that the selection of one of its child views changed; type says which kind of item
 * is now selected.
 */
public interface ChildSelectionHandler {
    void handleChildSelection(int type);
}
