package com.caltabex.pharmatool.util;

/**
 * Helpers for enums whose constants carry a stored numeric code.
 */
public class EnumUtil {

    /**
     * An enum constant that converts to the code stored in the database.
     */
    public interface EnumConverter {
        int convert();
    }
}
