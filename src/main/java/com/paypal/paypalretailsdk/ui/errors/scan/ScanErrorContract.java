package com.paypal.paypalretailsdk.ui.errors.scan;

import com.paypal.paypalretailsdk.ui.BasePresenter;
import com.paypal.paypalretailsdk.ui.BaseView;

/**
 * The screen shown when a scan found no reader: its view and presenter.
 */
public interface ScanErrorContract {
    interface View extends BaseView<Presenter> {
    }

    interface Presenter extends BasePresenter {

        void cancelClicked();

        void scanForMoreReaders();

        void dismissActivity();
    }
}
