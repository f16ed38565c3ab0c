package com.paypal.paypalretailsdk.ui.errors.connect;

import android.graphics.drawable.Drawable;

import com.paypal.paypalretailsdk.ui.BasePresenter;
import com.paypal.paypalretailsdk.ui.BaseView;

/**
 * The screen shown when connecting to the last reader failed: its view and presenter.
 */
public interface ConnectErrorContract {
    interface View extends BaseView<Presenter> {

        void setCardReaderId(String id);

        void setCardReaderName(String name);

        void setCardReaderImage(Drawable image);
    }

    interface Presenter extends BasePresenter {

        void cancelClicked();

        void tryConnectingAgain();

        void dismissActivity();
    }
}
