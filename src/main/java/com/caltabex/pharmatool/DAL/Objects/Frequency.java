package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;

/**
 * A visit-frequency choice for the customer filters; frequency -1 stands for "all".
 */
public class Frequency implements Serializable {

    private static final long serialVersionUID = 1L;
    public Integer frequency;
    public String name;

    public Frequency(Integer frequency, String name) {
        this.frequency = frequency;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
