package com.paypal.paypalretailsdk.ui.errors.connectafterscan;

import android.graphics.drawable.Drawable;

import com.paypal.paypalretailsdk.ui.BasePresenter;
import com.paypal.paypalretailsdk.ui.BaseView;

/**
 * The screen shown when connecting to a reader chosen in a scan failed: its view and presenter.
 */
public interface ScanConnectErrorContract {
    interface View extends BaseView<Presenter> {

        void setCardReaderId(String cardReaderId);

        void setCardReaderName(String name);

        void setCardReaderImage(Drawable image);
    }

    interface Presenter extends BasePresenter {

        void cancelClicked();

        void retryConnection();

        void dismissActivity();
    }
}
