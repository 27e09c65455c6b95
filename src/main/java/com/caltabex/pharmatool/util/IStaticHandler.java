package com.caltabex.pharmatool.util;

import android.os.Message;

/**
 * Handles the messages of a StaticHandlerFactory.StaticHandler.
 */
public interface IStaticHandler {
    void handleMessage(Message msg);
}
