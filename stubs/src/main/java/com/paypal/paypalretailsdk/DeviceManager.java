// Stand-in for the PayPal Retail SDK (com.paypal.paypalretailsdk; the parts its files and the taxi
// app call, not served by any registry here): finds the card reader and connects to it through the
// SDK's reader screens (DeviceConnectionActivity): "connect to the last reader" when one was used
// before, otherwise a scan.
package com.paypal.paypalretailsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.paypal.paypalretailsdk.readers.common.Constants;
import com.paypal.paypalretailsdk.ui.DeviceConnectionActivity;
import com.paypal.paypalretailsdk.ui.connection.ConnectReaderPresenter;
import com.paypal.paypalretailsdk.ui.scan.ScanReadersPresenter;
import com.roam.roamreaderunifiedapi.callback.DeviceStatusHandler;

public class DeviceManager {

    public interface ConnectionCallback {
        void connection(RetailSDKException exception, PaymentDevice device);
    }

    private PaymentDevice activeReader;
    private ConnectionCallback pendingCallback;

    DeviceManager() {
    }

    /** Connects a reader (the connected one at once); needs a signed-in merchant. */
    public void searchAndConnect(ConnectionCallback callback) {
        if (RetailSDK.getMerchant() == null) {
            callback.connection(new RetailSDKException("No merchant is initialized"), null);
        } else if (activeReader != null) {
            callback.connection(null, activeReader);
        } else {
            pendingCallback = callback;
            openReaderScreen(prefs().contains("readerId") ? Constants.CONNECT_TO_LAST_KNOWN_READER : Constants.SCAN_FOR_MORE_READERS);
        }
    }

    /** Opens the scan; a reader connected there goes to the callback still waiting, if any. */
    public void searchAndConnectWithoutCallback() {
        openReaderScreen(Constants.SCAN_FOR_MORE_READERS);
    }

    public PaymentDevice getActiveReader() {
        return activeReader;
    }

    /** Opens the reader screens with the intent DeviceConnectionProxy.createGenericIntent builds. */
    private void openReaderScreen(String presenter) {
        ScanReadersPresenter.OnScanResult result = new ScanReadersPresenter.OnScanResult() {
            @Override
            public void doAction(String action) {
                readerScreenClosed(action);
            }
        };
        SharedPreferences prefs = prefs();
        DeviceConnectionActivity.setScanJsInterfaces(new CardReaderScanAndDiscoverOptions(), result);
        DeviceConnectionActivity.setConnectJsInterfaces(new DeviceConnectorOptions(prefs.getString("readerId", null),
                prefs.getString("readerAddress", null), prefs.getString("readerDescription", null),
                prefs.getString("readerImgId", null)), new ConnectReaderPresenter.OnActivityResult() {
            @Override
            public void doAction(String action) {
                readerScreenClosed(action);
            }
        });
        Activity activity = RetailSDK.getAppState().getCurrentActivity();
        activity.startActivity(new Intent(activity, DeviceConnectionActivity.class).putExtra(Constants.PRESENTER_TO_OPEN, presenter));
    }

    /** "done": connected; "scan": find another reader; "cancel": no reader. */
    private void readerScreenClosed(String action) {
        if ("scan".equals(action)) {
            searchAndConnectWithoutCallback();
            return;
        }
        ConnectionCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback == null) {
            return;
        }
        if ("done".equals(action) && activeReader != null) {
            callback.connection(null, activeReader);
        } else {
            callback.connection(new RetailSDKException("No card reader was connected"), null);
        }
    }

    /** Connects the reader; once connected it is the active reader and the last reader used. */
    void connect(final String readerId, final String address, final String description, final String imgId,
                 final ConnectionCallback callback) {
        new IngenicoDeviceConnectionManager(null, readerId, address, null, null).connectToDevice(new DeviceStatusHandler() {
            @Override
            public void onConnected() {
                activeReader = new PaymentDevice(readerId);
                prefs().edit().putString("readerId", readerId).putString("readerAddress", address)
                        .putString("readerDescription", description).putString("readerImgId", imgId).apply();
                callback.connection(null, activeReader);
            }

            @Override
            public void onDisconnected() {
                activeReader = null;
            }

            @Override
            public void onError(String error) {
                callback.connection(new RetailSDKException(error), null);
            }
        });
    }

    private static SharedPreferences prefs() {
        return RetailSDK.sContext.getSharedPreferences("RetailSDK.lastReader", Context.MODE_PRIVATE);
    }
}
