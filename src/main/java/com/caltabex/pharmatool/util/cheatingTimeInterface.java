package com.caltabex.pharmatool.util;

/**
 * Receives the result of CheatingTimeUtil.isThereTimecheatingAsync on the UI thread.
 */
public interface cheatingTimeInterface {

    /**
     * timeIsOatOfSync is true when the device clock disagrees with the reference times.
     */
    void checkDone(Boolean timeIsOatOfSync);
}
