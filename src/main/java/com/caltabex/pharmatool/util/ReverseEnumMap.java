package com.caltabex.pharmatool.util;

import android.util.SparseArray;

/**
 * Maps stored codes back to the enum constants that convert to them.
 */
public class ReverseEnumMap<V extends Enum<V> & EnumUtil.EnumConverter> {

    private final SparseArray<V> map = new SparseArray<>();

    public ReverseEnumMap(Class<V> valueType) {
        for (V v : valueType.getEnumConstants()) {
            map.put(v.convert(), v);
        }
    }

    /**
     * Returns null for a null code or a code no constant converts to.
     */
    public V get(Integer code) {
        return code == null ? null : map.get(code);
    }
}
