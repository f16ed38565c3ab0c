/*
 * Declares the two sides of the reader scan screen: the View that the presenter drives while
 * scanning, and the Presenter that the view calls on user actions.
 */
package com.paypal.paypalretailsdk.ui.scan;

import android.graphics.drawable.Drawable;

import com.paypal.paypalretailsdk.DiscoveredCardReader;
import com.paypal.paypalretailsdk.ui.BasePresenter;
import com.paypal.paypalretailsdk.ui.BaseView;

public interface ScanReadersContract {
    interface View extends BaseView<Presenter> {

        void showScanInProgress();

        void showScanComplete();

        void showScanFailed();

        void activateRefresh();

        void deactiveRefresh();

        void onPaymentDeviceFound(DiscoveredCardReader discoveredCardReader);
    }

    interface Presenter extends BasePresenter {
        void scanForDevices();

        void redoScan();

        Drawable getDrawableForImage(String imgId);

        void connectToReader(DiscoveredCardReader cardReader);

        void dismissActivity(ScanMode scanMode);

        /**
         * ScanMode names how the screen was closed. Its lowercase string from toString is what the
         * presenter hands to the scan result callback.
         */
        enum ScanMode {
            cancel("cancel"), done ("done");

            private final String name;

            ScanMode(String s) {
                name = s;
            }

            /**
             * The match is case-sensitive, so "Done" does not equal done.
             */
            public boolean equalsName(String otherName) {
                return name.equals(otherName);
            }

            public String toString() {
                return this.name;
            }
        }

    }
}
