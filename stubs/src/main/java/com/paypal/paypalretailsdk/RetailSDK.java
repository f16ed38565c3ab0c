// Stand-in for the PayPal Retail SDK (com.paypal.paypalretailsdk; the parts the taxi app calls, not
// served by any registry here): the SDK's entry point: set-up, merchant sign-in, the card reader
// and transactions. The stand-in payment service declines every charge unless a test sets approve.
package com.paypal.paypalretailsdk;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class RetailSDK {

    public interface AppState {
        Activity getCurrentActivity();

        boolean getIsTabletMode();
    }

    public interface UntrusterNetworkObserver {
        void untrustedNetwork(RetailSDKException exception);
    }

    public interface MerchantInitializedCallback {
        void merchantInitialized(RetailSDKException exception, Merchant merchant);
    }

    /** Whether the stand-in payment service approves charges: false (declined) unless a test sets it. */
    public static boolean approve;

    private static AppState appState;
    /** Kept for the SDK's network check; the stand-in never finds a network untrusted. */
    private static final List<UntrusterNetworkObserver> untrustedNetworkObservers = new ArrayList<>();
    private static Merchant merchant;
    private static final DeviceManager deviceManager = new DeviceManager();
    private static final TransactionManager transactionManager = new TransactionManager();

    private RetailSDK() {
    }

    public static void initialize(Context context, AppState state, AppInfo info) throws RetailSDKException {
        if (context == null || state == null || info == null) {
            throw new RetailSDKException("Context, app state and app info are required");
        }
        appState = state;
    }

    public static void addUntrustedNetworkObserver(UntrusterNetworkObserver observer) {
        untrustedNetworkObservers.add(observer);
    }

    /** Signs in the merchant of the credential; needs initialize() first and an access token. */
    public static void initializeMerchant(SdkCredential credential, MerchantInitializedCallback callback) {
        if (appState == null) {
            callback.merchantInitialized(new RetailSDKException("The SDK is not initialized"), null);
        } else if (credential.accessToken == null || credential.accessToken.isEmpty()) {
            callback.merchantInitialized(new RetailSDKException("The credential has no access token"), null);
        } else {
            merchant = new Merchant("GBP");
            callback.merchantInitialized(null, merchant);
        }
    }

    public static Merchant getMerchant() {
        return merchant;
    }

    public static DeviceManager getDeviceManager() {
        return deviceManager;
    }

    public static TransactionManager getTransactionManager() {
        return transactionManager;
    }
}
