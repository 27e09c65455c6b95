package com.caltabex.pharmatool.objects;

/**
 * A spinner item: an id with the name it shows. The id may be given as text or as a number;
 * getID gives it as text and getIntID as a number. K is the id type the caller works with.
 */
public class Couple<K, V> {

    private final Object id;
    private final V name;

    public Couple(Object id, V name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The id as text, e.g. "-1"; null for a null id.
     */
    public String getID() {
        return id == null ? null : String.valueOf(id);
    }

    /**
     * The id as a number; null when it is null or not a whole number.
     */
    public Integer getIntID() {
        if (id == null)
            return null;
        if (id instanceof Number)
            return ((Number) id).intValue();
        try {
            return Integer.valueOf(id.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return name == null ? "" : name.toString();
    }
}
