package com.caltabex.pharmatool.DAL.Objects;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The list type returned by the entity loaders.
 */
public class SmartList<T> extends ArrayList<T> {

    private static final long serialVersionUID = 1L;

    public SmartList() {
        super();
    }

    public SmartList(Collection<? extends T> c) {
        super(c);
    }

    // Returns null for an empty list.
    public T first() {
        return isEmpty() ? null : get(0);
    }

    // Returns null for an empty list.
    public T last() {
        return isEmpty() ? null : get(size() - 1);
    }
}
