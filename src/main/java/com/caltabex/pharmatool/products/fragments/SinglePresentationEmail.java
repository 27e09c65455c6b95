package com.caltabex.pharmatool.products.fragments;

import com.caltabex.pharmatool.DAL.Objects.ProductPresentation;

/**
 * Starts the e-mail screen for presentations; single is true when only the given presentation is
 * sent.
 */
public interface SinglePresentationEmail {

    void send(boolean single, ProductPresentation productPresentation);
}
