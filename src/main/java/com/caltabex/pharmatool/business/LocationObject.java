package com.caltabex.pharmatool.business;

/**
 * A customer place with a position, used for the distance check when a call starts. The size
 * value is the radius (in metres) within which the rep counts as being at the place.
 */
public interface LocationObject {

    Double getLatitude();

    Double getLongitude();

    Double getPhysicalSizeCategoryValue();
}
