// Stand-in for the PayPal Retail SDK (com.paypal.paypalretailsdk; the parts its files and the taxi
// app call, not served by any registry here): the SDK's entry point: set-up, merchant sign-in, the
// card reader and transactions, the log, and the SDK's script (a small stand-in of its JavaScript
// bundle, run by the Manticore engine over J2V8). The stand-in payment service declines every
// charge unless a test sets approve.
package com.paypal.paypalretailsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.eclipsesource.v8.V8Array;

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

    /**
     * The stand-in of the SDK's script: the constructors of the script-backed objects, and the
     * builder of card readers, which keeps each reader it builds in DeviceBuilder.devices by id.
     */
    static final String SCRIPT = ""
            + "function OfflinePaymentStatus() {}\n"
            + "function ReceiptOptionsViewContent() {}\n"
            + "function DeviceBuilder() {}\n"
            + "DeviceBuilder.devices = {};\n"
            + "DeviceBuilder.prototype.build = function (manufacturer, id, isUsb, nativeReader, model, address) {\n"
            + "  var device = {manufacturer: manufacturer, id: id, isUsb: isUsb, native: nativeReader, model: model,\n"
            + "    address: address, events: []};\n"
            + "  device.received = function (event) { device.events.push(event); };\n"
            + "  device.onDisconnected = function (error) { device.disconnectError = error; };\n"
            + "  device.removed = function () {\n"
            + "    nativeReader.removed(function () { delete DeviceBuilder.devices[id]; });\n"
            + "  };\n"
            + "  DeviceBuilder.devices[id] = device;\n"
            + "  return device;\n"
            + "};\n";

    /** The application the SDK was set up for. */
    public static Context sContext;

    private static AppState appState;
    /** Kept for the SDK's network check; the stand-in never finds a network untrusted. */
    private static final List<UntrusterNetworkObserver> untrustedNetworkObservers = new ArrayList<>();
    private static Merchant merchant;
    private static DeviceManager deviceManager = new DeviceManager();
    private static final TrackingRouter trackingRouter = new TrackingRouter();
    private static final JsSdk jsSdk = new JsSdk();
    private static final TransactionManager transactionManager = new TransactionManager();

    private RetailSDK() {
    }

    public static void initialize(Context context, AppState state, AppInfo info) throws RetailSDKException {
        if (context == null || state == null || info == null) {
            throw new RetailSDKException("Context, app state and app info are required");
        }
        appState = state;
        sContext = context.getApplicationContext();
        // a fresh start: no merchant signed in, no reader connected (before the engine, whose first
        // start is slow, so that a payment begun meanwhile keeps its reader)
        merchant = null;
        deviceManager = new DeviceManager();
        if (PayPalRetailObject.getEngine() == null) {
            try {
                PayPalRetailObject.createManticoreEngine(sContext, SCRIPT);
            } catch (IllegalStateException e) {
                // J2V8's natives are served for x86-64 Linux only: elsewhere the script side is missing
                log(logLevel.warn, "RetailSDK", "No JavaScript engine: " + e.getMessage());
            }
        }
    }

    public static AppState getAppState() {
        return appState;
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

    public static TrackingRouter getTrackingRouter() {
        return trackingRouter;
    }

    public static void log(logLevel level, String tag, String message) {
        Log.println(level == logLevel.error ? Log.ERROR : level == logLevel.warn ? Log.WARN : Log.DEBUG, tag, message);
    }

    /** An empty argument list for a call into the SDK's script. */
    public static V8Array jsArgs() {
        return PayPalRetailObject.getEngine().createJsArray();
    }

    public static JsSdk getJsSdk() {
        return jsSdk;
    }

    /** The SDK's script side, which learns of the readers the native side builds. */
    public static final class JsSdk {

        public void discoveredPaymentDevice(PaymentDevice device) {
        }
    }
}
