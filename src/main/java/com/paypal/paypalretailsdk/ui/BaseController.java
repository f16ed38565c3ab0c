package com.paypal.paypalretailsdk.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

/**
 * The activity that hosts the reader screens: presenters switch screens and look up reader images
 * through it.
 */
public interface BaseController {

    /**
     * Shows the screen named by presenterToShow (for example "SCAN" or "CONNECTION_ERROR"),
     * handing it intentPayLoad, which may be null.
     */
    void replacePresenter(String presenterToShow, Bundle intentPayLoad);

    /** The drawable of the app whose name is iconName. */
    Drawable getDrawableFromText(String iconName);

    /** Forgets the options and callbacks the screens were opened with. */
    void cleanUp();
}
