package com.paypal.paypalretailsdk.ui.connection.retryAfterScan;

import android.graphics.drawable.Drawable;

import com.paypal.paypalretailsdk.ui.BasePresenter;
import com.paypal.paypalretailsdk.ui.BaseView;

/**
 * The dialog that connects again to a reader chosen in a scan: its view and presenter.
 */
public interface ConnectRetryReaderContract {
    interface View extends BaseView<Presenter> {

        void setCardReaderImage(Drawable drawable);

        void setCardReaderName(String name);

        void setCardReaderId(String cardReaderID);
    }

    interface Presenter extends BasePresenter {

        void dismissActivity(DismissMode result);

        /**
         * How the dialog closed; the result callback receives the lowercase name.
         */
        enum DismissMode {
            cancel, done
        }
    }
}
