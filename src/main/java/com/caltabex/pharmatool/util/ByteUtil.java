package com.caltabex.pharmatool.util;

/**
 * Converts between primitive byte arrays and the boxed Byte[] used by entity fields.
 */
public class ByteUtil {

    /**
     * A null array gives null; null elements become 0.
     */
    public static byte[] toPrimitives(Byte[] bytes) {
        if (bytes == null)
            return null;
        byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[i] = bytes[i] == null ? 0 : bytes[i];
        }
        return result;
    }

    public static Byte[] toObjects(byte[] bytes) {
        if (bytes == null)
            return null;
        Byte[] result = new Byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[i] = bytes[i];
        }
        return result;
    }
}
