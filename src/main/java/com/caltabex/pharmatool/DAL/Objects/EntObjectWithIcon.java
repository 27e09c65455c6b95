package com.caltabex.pharmatool.DAL.Objects;

/**
 * An entity shown in a list with an icon resource.
 */
public interface EntObjectWithIcon {
    int getIcon();
}
