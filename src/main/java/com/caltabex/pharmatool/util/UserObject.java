package com.caltabex.pharmatool.util;

/**
 * Spinner item pairing an id with a display name; items sort by name, with a null name treated
 * via nullToString.
 */
public class UserObject implements Comparable<UserObject> {
    public final Integer id;
    public final String name;

    public UserObject(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public int compareTo(UserObject another) {
        return StringUtil.nullToString(name).compareTo(StringUtil.nullToString(another.name));
    }

    @Override
    public String toString() {
        return name;
    }
}
