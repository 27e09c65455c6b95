// Stand-in for Telerik UI for Android's com.telerik.android.common.Procedure: an action on a T.
package com.telerik.android.common;

public interface Procedure<T> {
    void apply(T argument);
}
