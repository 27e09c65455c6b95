package com.caltabex.pharmatool.util;

/**
 * The screen answering a DialogCreator dialog.
 */
public interface DialogsCreatorListener {

    /**
     * The OK button of an information dialog (type 1) was pressed.
     */
    void HandleOkBtn();

    /**
     * The Yes button of a confirmation dialog (type 2) was pressed.
     */
    void handleYesBtn();
}
