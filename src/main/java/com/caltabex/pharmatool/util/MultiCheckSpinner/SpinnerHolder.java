package com.caltabex.pharmatool.util.MultiCheckSpinner;

/**
 * One row of a multi-check spinner: a name, whether it is checked and the id behind it. The
 * report screens use id "-1" for the title row and "-2" for the Apply row.
 */
public class SpinnerHolder {

    private final String name;
    private boolean checked;
    private final String id;

    public SpinnerHolder(String name, boolean checked, String id) {
        this.name = name;
        this.checked = checked;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getID() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
