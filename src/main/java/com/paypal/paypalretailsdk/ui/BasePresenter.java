package com.paypal.paypalretailsdk.ui;

/**
 * Marks a screen's presenter; each contract names what its presenter does.
 */
public interface BasePresenter {
}
