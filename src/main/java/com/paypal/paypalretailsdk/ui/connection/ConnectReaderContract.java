package com.paypal.paypalretailsdk.ui.connection;

import android.graphics.drawable.Drawable;

import com.paypal.paypalretailsdk.ui.BasePresenter;
import com.paypal.paypalretailsdk.ui.BaseView;

/**
 * The "connect to the last reader" dialog: its view and presenter.
 */
public interface ConnectReaderContract {
    interface View extends BaseView<Presenter> {

        void setupViewForConnectionAttempt();

        void setupViewForSuccessfulConnection();

        void setupViewForFailedConnection();

        void setCardReaderImage(Drawable drawable);

        void setCardReaderName(String name);

        void setCardReaderId(String cardReaderID);

        void showProgress();

        void showButtons();
    }

    interface Presenter extends BasePresenter {

        void attemptConnectionToLastKnownDevice();

        void dismissActivity(DismissMode result);

        void goToScannerView();

        /**
         * How the dialog closed; the result callback receives the lowercase name.
         */
        enum DismissMode {
            cancel, scan, done
        }
    }
}
