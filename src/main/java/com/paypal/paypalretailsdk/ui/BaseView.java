package com.paypal.paypalretailsdk.ui;

/**
 * A screen's view; it talks to its screen's presenter only.
 */
public interface BaseView<P> {

    void setPresenter(P presenter);
}
