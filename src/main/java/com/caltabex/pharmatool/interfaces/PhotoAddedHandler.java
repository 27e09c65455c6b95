package com.caltabex.pharmatool.interfaces;

import com.caltabex.pharmatool.objects.ImageItem;

/**
 * A dialog with a photo grid; the screen that took or picked a photo hands it over here.
 */
public interface PhotoAddedHandler {

    void displayPhoto(ImageItem imageItem);

    void show();
}
