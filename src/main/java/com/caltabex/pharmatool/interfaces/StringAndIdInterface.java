package com.caltabex.pharmatool.interfaces;

/**
 * Marks entities listed by name with an id behind them (e.g. Employee), so lists of them can be
 * passed around without naming the entity.
 */
public interface StringAndIdInterface {
}
