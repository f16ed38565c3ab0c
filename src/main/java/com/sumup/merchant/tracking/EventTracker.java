package com.sumup.merchant.tracking;

import com.sumup.android.logging.Log;

/**
 * Records what the user does on the SDK's screens.
 */
public class EventTracker {

    public void receiptScreenEvent(String action) {
        receiptScreenEvent(action, null);
    }

    public void receiptScreenEvent(String action, String label) {
        Log.d("receipt_screen " + action + (label == null ? "" : " " + label));
    }
}
