package com.caltabex.pharmatool.DAL.Objects;

import java.util.ArrayList;
import java.util.Arrays;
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

    public SmartList(T[] items) {
        super(Arrays.asList(items));
    }

    // Returns null for an empty list. The result type follows the caller's target, the way
    // EntObject.get does, since the loaders often cannot infer the element type.
    @SuppressWarnings("unchecked")
    public <R extends T> R first() {
        return isEmpty() ? null : (R) get(0);
    }

    // Returns null for an empty list.
    public T last() {
        return isEmpty() ? null : get(size() - 1);
    }
}
