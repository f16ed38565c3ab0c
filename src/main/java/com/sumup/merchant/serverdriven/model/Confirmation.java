package com.sumup.merchant.serverdriven.model;

import java.io.Serializable;

/**
 * A confirmation to show before a button acts.
 */
public class Confirmation implements Serializable {
    private String mNotification;
    private boolean mShow;

    public String getNotification() {
        return mNotification;
    }

    public boolean isShow() {
        return mShow;
    }
}
