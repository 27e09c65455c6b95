// Stand-in for Telerik UI for Android's com.telerik.android.common.Function: a function from T
// to U.
package com.telerik.android.common;

public interface Function<T, U> {
    U apply(T argument);
}
