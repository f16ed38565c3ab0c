/*
 * Exposes one Bluetooth card reader, driven through the RoamReaderUnifiedAPI library, to the SDK's
 * JavaScript engine as a reader object, and runs the static discovery scan for such readers.
 * createJSReader registers Java methods on a V8 object and has the JS DeviceBuilder wrap it. JS
 * then calls connect, send, disconnect, removed and the firmware methods, which reach the reader
 * through the connection manager. Results arrive on library handlers (status, response, progress
 * and release), which update the shared volatile status field and call stored V8 callbacks through
 * the engine executor. A connect requested while a disconnect is under way is parked in
 * mConnectCallback and replayed when the release handler's done() fires.
 */
package com.paypal.paypalretailsdk;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.paypal.paypalretailsdk.readers.common.StringUtil;
import com.roam.roamreaderunifiedapi.RoamReaderUnifiedAPI;
import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.roam.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.roam.roamreaderunifiedapi.callback.ProgressHandler;
import com.roam.roamreaderunifiedapi.callback.ReleaseHandler;
import com.roam.roamreaderunifiedapi.callback.SearchListener;
import com.roam.roamreaderunifiedapi.constants.Command;
import com.roam.roamreaderunifiedapi.constants.DeviceType;
import com.roam.roamreaderunifiedapi.constants.Parameter;
import com.roam.roamreaderunifiedapi.constants.ProgressMessage;
import com.roam.roamreaderunifiedapi.constants.ResponseCode;
import com.roam.roamreaderunifiedapi.data.Device;

import java.util.Locale;
import java.util.Map;

/**
 * Keeps one reader's connection state (None, Connecting, Connected, Disconnecting) and the JS
 * callbacks still waiting on it. Callbacks are held as separate V8 handles, made with twin(), so
 * they outlive the JS call that passed them in.
 */
class IngenicoBluetoothDevice extends PayPalRetailObject implements BluetoothDevice {

    /**
     * Pending connect callback. Non-null means a connect result is still owed; done() also uses it
     * to replay a connect that was asked for during a disconnect. It is cleared after being called
     * in onDeviceConnectionResult.
     */
    private V8Function mConnectCallback;
    /**
     * Set only when disconnect actually starts a release; done() calls it and then clears it.
     */
    private V8Function mDisconnectCallback;
    /**
     * Set by jsRemoved. The constructor parameter with the same name is handed to the connection
     * manager and is not stored in this field.
     */
    private V8Function mRemoveCallback;
    /**
     * Receives raw-command results and every error reply. It is replaced on each jsSend that
     * passes one and is not cleared after a call, so later responses reach the most recent one
     * set.
     */
    private V8Function mSendCallback = null;
    /**
     * Completion callback for both enabling firmware-update mode and the update itself. Both
     * response cases route to it.
     */
    private V8Function mFwUpdateCallback = null;
    /**
     * Per-step firmware progress callback, taken from the progressCallback property of the update
     * config.
     */
    private V8Function mFwUpdateProgressCallback = null;
    /**
     * JS object carrying this device's Java methods. It is passed as the receiver for every
     * callback call made in this class.
     */
    private V8Object nativeReader;
    /**
     * Written from JS-facing methods, library handler callbacks and executor tasks; volatile makes
     * each write visible to other threads.
     */
    private volatile ConnectionStatus status = ConnectionStatus.None;
    private String deviceName;
    private String deviceAddress;
    /**
     * Combined name and address identifier, used in connection-failure and error logs.
     */
    private String deviceLogId;
    private IngenicoDeviceConnectionManager _mIngenicoDeviceConnectionManager;
    /**
     * The handler instances are created once per device and reused for every connect, release and
     * command. As a result, registerProgressHandler and unregisterProgressHandler always receive
     * the same progress handler object.
     */
    private IngenicoReleaseHandler _releaseHandler = new IngenicoReleaseHandler();
    private InegnicoDeviceStatusHandler _deviceStatusHandler = new InegnicoDeviceStatusHandler();
    private IngenicoDeviceResponseHandler _deviceResponseHandler = new IngenicoDeviceResponseHandler();
    private IngenicoProgressHandler _progressHandler = new IngenicoProgressHandler();
    /**
     * Guards ScanForDevices against overlapping scans. It is set there and cleared on discovery
     * complete, on cancel, or in createIngenicoBtDevice.
     */
    private static volatile boolean INGENICO_SCAN_IN_PROGRESS = false;
    /**
     * Shared by all devices; only ScanForDevices reassigns it.
     */
    private static volatile IngenicoDeviceScanner scanner = new IngenicoDeviceScanner();
    private static final String LOG_TAG = "native.ingenico";
    private static final String LOG_SCAN_TAG = LOG_TAG + ".scan";
    /**
     * These error codes are compared against the string form of Parameter.ErrorCode in error
     * replies.
     */
    private static final String CARD_READER_DISCONNECTED_ERROR = "CardReaderNotConnected";
    private static final String COMMAND_CANCELED_ERROR = "CommandCancelledUponReceiptOfACancelWaitCommand";

    /**
     * Transitions in this class: jsConnect or createJSReader set Connecting;
     * onDeviceConnectionResult sets Connected or None; disconnect and jsRemoved move Connected to
     * Disconnecting; done() returns to None. While the status is Disconnecting, jsConnect only
     * queues its callback.
     */
    private enum ConnectionStatus {
        None,
        Connecting,
        Connected,
        Disconnecting
    }

    /**
     * Used for a reader that is already paired. No library DeviceManager is passed, and the JS
     * removal callback goes to the connection manager.
     */
    IngenicoBluetoothDevice(String deviceName, String deviceAddress, V8Function mRemoveCallback) {
        RetailSDK.log(logLevel.debug, LOG_TAG , "IngenicoBluetoothDevice create Paired Device with name " + deviceName + ", address " + deviceAddress);
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
        // The log id is derived once here; name and address are not changed afterwards.
        deviceLogId = NativeInterface.buildDevId(deviceName, deviceAddress);
        _mIngenicoDeviceConnectionManager = new IngenicoDeviceConnectionManager(IngenicoBluetoothDevice.this, deviceName, deviceAddress, null, mRemoveCallback);
    }

    /**
     * Private; only the scanner calls it, passing the DeviceManager that found the reader and no
     * removal callback.
     */
    private IngenicoBluetoothDevice(String deviceName, String deviceAddress, com.roam.roamreaderunifiedapi.DeviceManager ingenicoDeviceManager) {
        RetailSDK.log(logLevel.debug, LOG_TAG , "IngenicoBluetoothDevice create New Device with name " + deviceName + " and address " + deviceAddress);
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
        deviceLogId = NativeInterface.buildDevId(deviceName, deviceAddress);
        _mIngenicoDeviceConnectionManager = new IngenicoDeviceConnectionManager(IngenicoBluetoothDevice.this, deviceName, deviceAddress, ingenicoDeviceManager, null);
    }
    
    /**
     * Builds the JS layer reader object for this device
     * and reports it as a discovered payment device.
     */
    void createJSReader() {
        try {
            RetailSDK.log(logLevel.debug, LOG_TAG, "createJSReader " + deviceName);
            // Status stays Connecting while the JS reader is being built. During that time
            // removePaymentDevice skips this device and jsCancelConnect would stop initialization.
            // The build task resets the status.
            status = ConnectionStatus.Connecting;

            nativeReader = getEngine().createJsObject();
            // Each registration maps a JS method name to a Java method of this object. The Class
            // array must match that method's parameter list; null is used for the methods that
            // take no arguments.
            nativeReader.registerJavaMethod(this, "jsIsConnected", "isConnected", null);
            nativeReader.registerJavaMethod(this, "jsConnect", "connect", new Class[]{V8Function.class});
            nativeReader.registerJavaMethod(this, "jsDisconnect", "disconnect", new Class[]{V8Function.class});
            nativeReader.registerJavaMethod(this, "jsSend", "send", new Class[]{String.class, Object.class, V8Object.class});
            nativeReader.registerJavaMethod(this, "jsEnableFirmwareUpdateMode", "enableFirmwareUpdateMode", new Class[]{Object.class, V8Object.class});
            nativeReader.registerJavaMethod(this, "jsUpdateFirmware", "updateFirmware", new Class[]{V8Object.class, V8Object.class});
            nativeReader.registerJavaMethod(this, "jsIsUnsFileValid", "isUnsFileValid", new Class[]{String.class});
            nativeReader.registerJavaMethod(this, "jsRemoved", "removed", new Class[]{V8Function.class});
            nativeReader.registerJavaMethod(this, "jsCancelConnect", "cancelConnect", null);

            // Builder arguments, in order: the "INGENICO" string, the name reported by the
            // connection manager's device, a boolean false, the native reader, the "RP450" string
            // and the address. The order must match what the JS build function reads.
            final V8Object deviceBuilder = getEngine().createJsObject("DeviceBuilder", RetailSDK.jsArgs());
            final V8Array args = getEngine().createJsArray()
                    .push("INGENICO")
                    .push(_mIngenicoDeviceConnectionManager.getIngenicoDevice().getName())
                    .push(false)
                    .push(nativeReader)
                    .push("RP450")
                    .push(deviceAddress);
            // build and the discovery event run as an executor task, so impl stays null until it
            // has run. removePaymentDevice checks impl for this reason.
            getEngine().getExecutor().runNoWait(new Runnable() {
                @Override
                public void run() {
                    impl = deviceBuilder.executeObjectFunction("build", args);
                    // Built: the reader is idle until a connect starts.
                    status = ConnectionStatus.None;
                    RetailSDK.log(logLevel.debug, LOG_TAG, "Build JS reader...! Emitting card discovered event for " + deviceName);
                    RetailSDK.getJsSdk().discoveredPaymentDevice(new PaymentDevice(impl));
                }
            });
        }
        catch(Exception exception) {
            // A failure while creating the JS objects falls back to None, so removePaymentDevice
            // does not keep treating the device as connecting.
            RetailSDK.log(logLevel.error, LOG_TAG, "Error on provisioning new device " + exception.toString());
            status = ConnectionStatus.None;
        }
    }

    public void jsConnect(V8Function callback) {
        
        // The new callback replaces any earlier one. The old handle is released only after the
        // swap, so the field never points at a released handle.
        V8Function previousConnectCallback = mConnectCallback;
        mConnectCallback = callback.twin();
        if (previousConnectCallback != null) {
            previousConnectCallback.release();
        }
        // While disconnecting, only the callback is stored. done() finds it non-null and calls
        // jsConnect again with it once the status is None.
        if (status.equals(ConnectionStatus.Disconnecting)) {
            RetailSDK.log(logLevel.debug, LOG_TAG, deviceName + " is disconnecting... Will connect once the disconnect is successful");
        }
        else {
            RetailSDK.log(logLevel.debug, LOG_TAG, "Initializing and connecting to the card reader");
            status = ConnectionStatus.Connecting;
            // The connect outcome comes back on the status handler's onConnected or onError, and
            // both feed onDeviceConnectionResult.
            _mIngenicoDeviceConnectionManager.connectToDevice(_deviceStatusHandler);
            _mIngenicoDeviceConnectionManager.registerProgressHandler(_progressHandler);
        }
    }

    /**
     * A null or empty error means success. Example: onConnected passes null, so status becomes
     * Connected and the callback receives (undefined). onError("x") sets None and passes a JS
     * error built from "x".
     */
    private void onDeviceConnectionResult(final String error) {
        if (StringUtil.isEmpty(error)) {
            status = ConnectionStatus.Connected;
        }
        else {
            RetailSDK.log(logLevel.debug, LOG_TAG, deviceLogId +  " connection failed with error - " + error);
            status = ConnectionStatus.None;
        }

        RetailSDK.log(logLevel.debug, LOG_TAG, "Setting status to " + status.name());
        getEngine().getExecutor().runNoWait(new Runnable() {
            @Override
            public void run() {
                V8Array args = RetailSDK.jsArgs();
                if (StringUtil.isNotEmpty(error)) {
                    args.push(getEngine().asJsError(error,"",""));
                }
                else {
                    args.pushUndefined();
                }
                // The callback runs at most once per attempt. Clearing it also stops a later
                // done() from replaying a connect that has already finished.
                if (mConnectCallback != null) {
                    mConnectCallback.call(nativeReader, args);
                    mConnectCallback = null;
                }
            }
        });
    }

    /**
     * Only a Connected reader is released. In any other status, including Connecting, the callback
     * is called with undefined through the executor and the reader is not touched.
     */
    private void disconnect(final V8Function jsCallback) {

        if (jsIsConnected()) {
            status = ConnectionStatus.Disconnecting;
            // The outcome arrives in IngenicoReleaseHandler.done(), which sets None and runs
            // whichever callbacks are stored.
            _mIngenicoDeviceConnectionManager.releaseDevice(_releaseHandler);
            _mIngenicoDeviceConnectionManager.unregisterProgressHandler(_progressHandler);
            // A null callback is accepted; in that case nothing is called back when the release
            // completes.
            if (jsCallback != null) {
                mDisconnectCallback = jsCallback.twin();
            }
        }
        else {
            getEngine().getExecutor().runNoWait(new Runnable() {
                @Override
                public void run() {
                    if (jsCallback != null) {
                        jsCallback.call(nativeReader, RetailSDK.jsArgs().pushUndefined());
                    }
                }
            });
        }
    }

    public boolean jsIsConnected() {
        return status == ConnectionStatus.Connected;
    }

    public void jsCancelConnect() {
        RetailSDK.log(logLevel.debug, LOG_TAG, "cancelConnect called when ConnectionStatus is " + status.toString());
        // Acts only during Connecting; in any other status this call only logs.
        if (status == ConnectionStatus.Connecting) {
            RetailSDK.log(logLevel.debug, LOG_TAG, "Stopping device connection");
            _mIngenicoDeviceConnectionManager.getIngenicoDeviceManager().stopInitialization();
        }
    }

    public void jsDisconnect(V8Function callback) {
        RetailSDK.log(logLevel.debug, LOG_TAG, "Disconnecting card reader");
        disconnect(callback);
    }

    /**
     * Called from JS when the reader is removed. A connected reader is released first
     * and the callback runs once the release is done; otherwise the callback runs right away.
     */
    public void jsRemoved(V8Function callback) {

        RetailSDK.log(logLevel.debug, LOG_TAG, "jsRemoved triggered for : " + deviceName);
        // Stored before the branches below, so both done() and the immediate path can call it.
        mRemoveCallback = callback.twin();
        // A release is already under way, and the existing done() will call this callback.
        if (status == ConnectionStatus.Disconnecting) {
            RetailSDK.log(logLevel.debug, LOG_TAG, "mRemoveCallback will be handled in done() for : " + deviceName);
            return;
        }
        
        // Same release sequence as disconnect, but no disconnect callback is stored; done() calls
        // the removal callback instead.
        if (jsIsConnected()) {
            RetailSDK.log(logLevel.debug, LOG_TAG, "First disconnect and let mRemoveCallback be executed in done() for : " + deviceName);
            status = ConnectionStatus.Disconnecting;
            _mIngenicoDeviceConnectionManager.releaseDevice(_releaseHandler);
            _mIngenicoDeviceConnectionManager.unregisterProgressHandler(_progressHandler);
        }
        else {
            getEngine().getExecutor().runNoWait(new Runnable() {
                @Override
                public void run() {
                    if (mRemoveCallback != null) {
                        mRemoveCallback.call(nativeReader, RetailSDK.jsArgs().pushUndefined());
                        mRemoveCallback = null;
                    }
                }
            });
        }
    }

    /**
     * Skips removal while Connecting, which also covers the window while the JS reader is still
     * being built. Otherwise it asks the built JS reader to run its removed function, and does
     * nothing if impl was never built.
     */
    @Override
    public void removePaymentDevice() {
        if (status == ConnectionStatus.Connecting) {
            RetailSDK.log(logLevel.debug, LOG_TAG, "connecting ingenico device '" + deviceName + "' so do NOT remove");
        }
        else {
            getEngine().getExecutor().run(new Runnable() {
                @Override
                public void run() {
                    if (impl != null) {
                        impl.executeVoidFunction("removed", RetailSDK.jsArgs().pushUndefined());
                    }
                }
            });
        }
    }
    
    private void onDeviceDisconnected() {
        RetailSDK.log(logLevel.debug, LOG_TAG, "Executing js.onDisconnected() for " + deviceName);
    }

    /**
     * Pairs a message and a code, which are turned into a JS error inside executor tasks.
     */
    private class JsError {
        String message;
        String code;
        JsError(String message, String code) {
            this.message = message;
            this.code = code;
        }
    }

    /**
     * Builds a callback-style argument list for the last send callback: the error or undefined
     * first, then the optional data. Example: a raw response "abc" gives (undefined, "abc"), and
     * an error reply gives (error) with no data. The stack text comes from an Exception created
     * inside the task.
     */
    private void invokeRequestCallback(final JsError err, final String data) {
        try {
            getEngine().getExecutor().runNoWait(new Runnable() {
                @Override
                public void run() {
                    V8Array jsResults = RetailSDK.jsArgs();
                    if (err == null) {
                        jsResults.pushUndefined();
                    }
                    else {
                        jsResults.push(getEngine().asJsError(err.message, err.code, Log.getStackTraceString(new Exception())));
                    }
                    if (data != null) {
                        jsResults.push(data);
                    }
                    if (mSendCallback != null) {
                        mSendCallback.call(nativeReader, jsResults);
                    }
                }
            });
        } catch (Exception e) {
            RetailSDK.log(logLevel.error, LOG_TAG, "Error from invoking JS callback: " + e.toString());
        }
    }

    /**
     * Same argument shape as invokeRequestCallback, but it targets the firmware completion
     * callback, which is not cleared after the call.
     */
    private void invokeFwUpdateCallback(final JsError err, final String data) {
        RetailSDK.log(logLevel.debug, LOG_TAG , "invokeFirmwareUpdateCallback");
        try {
            getEngine().getExecutor().runNoWait(new Runnable() {
                @Override
                public void run() {
                    V8Array jsResults = RetailSDK.jsArgs();
                    if (err == null) {
                        jsResults.pushUndefined();
                    } else {
                        jsResults.push(getEngine().asJsError(err.message, err.code, Log.getStackTraceString(new Exception())));
                    }
                    if (data != null) {
                        jsResults.push(data);
                    }
                    if (mFwUpdateCallback != null) {
                        mFwUpdateCallback.call(nativeReader, jsResults);
                    }
                }
            });
        } catch (Exception e) {
            RetailSDK.log(logLevel.error, LOG_TAG, "Error from invoking JS callback: " + e.toString());
        }
    }

    /**
     * Registered on connect and unregistered when a release starts. It turns card-inserted and
     * card-removed progress into unsolicited JS events and only logs other message types.
     */
    private class IngenicoProgressHandler implements ProgressHandler {
        @Override
        public void onProgress(ProgressMessage messageType, String code) {
            RetailSDK.log(logLevel.debug, LOG_TAG, IngenicoBluetoothDevice.this.deviceName + " ProgressMessage: " + messageType + " additional msg: " + code);
            if (messageType == ProgressMessage.CardInserted) {
                pushUnsolicitedResponseToJs(UnsolicitedEvent.CardInserted, null, null);
            } else if (messageType == ProgressMessage.CardRemoved) {
                pushUnsolicitedResponseToJs(UnsolicitedEvent.CardRemoved, null, null);
            }
        }
    }

    /**
     * Sends an event object with event, data and, when given, error to the JS reader's received
     * function. Any exception inside the task, including one caused by impl still being null, is
     * caught and logged there.
     */
    private void pushUnsolicitedResponseToJs(final UnsolicitedEvent eventType, final JsError err, final String data) {
        getEngine().getExecutor().runNoWait(new Runnable() {
            @Override
            public void run() {
                try {
                    V8Object eventObject = getEngine().createJsObject();
                    eventObject.add("event", eventType.toString());
                    eventObject.add("data", data);
                    if (err != null) {
                        eventObject.add("error", getEngine().asJsError(err.message, err.code, Log.getStackTraceString(new Exception())));
                    }
                    impl.executeVoidFunction("received", RetailSDK.jsArgs().push(eventObject));
                } catch (Exception e) {
                    RetailSDK.log(logLevel.error, LOG_TAG, "Error from invoking JS received: " + e.toString());
                }
            }
        });
    }

    /**
     * Flattens a response map into one line per entry: the key's toString, a colon, the value's
     * toString, then a newline. Entries with null values are skipped, lines follow the map's
     * iteration order, and an empty map gives "". Example: key K with value V becomes "K:V\n".
     */
    private String getResponseMap(Map<Parameter, Object> responseData) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<Parameter, Object> entry : responseData.entrySet()) {
            if (entry.getValue() != null) {
                builder.append(entry.getKey().toString());
                builder.append(":");
                builder.append(entry.getValue().toString());
                builder.append("\n");
            }
        }
        return builder.toString();
    }

    /**
     * Handles replies to raw commands and firmware requests. Every error reply goes to the send
     * callback, whichever command it came from; success replies are routed by their
     * Parameter.Command entry.
     */
    private class IngenicoDeviceResponseHandler implements DeviceResponseHandler {
        @Override
        public void onResponse(Map<Parameter, Object> responseData) {
            // The casts expect the library to store a Command and a ResponseCode under these keys;
            // a missing key yields null.
            Command commandType = (Command) responseData.get(Parameter.Command);
            ResponseCode responseCode = (ResponseCode) responseData.get(Parameter.ResponseCode);
            if (responseCode == ResponseCode.Error) {
                // Empty defaults keep the equals checks below away from null, and mean the JS
                // error always gets a message and a code.
                String errorDetails = "";
                String code = "";
                if (responseData.containsKey(Parameter.ErrorCode)) {
                    code = responseData.get(Parameter.ErrorCode).toString();
                }
                if (responseData.containsKey(Parameter.ErrorDetails)) {
                    errorDetails = responseData.get(Parameter.ErrorDetails).toString();
                }

                // Status is set to None before disconnect(null), so disconnect takes its
                // not-connected branch and does not call releaseDevice. JS is informed through the
                // reader's onDisconnected, with an error built from the code string.
                if (code.equals(CARD_READER_DISCONNECTED_ERROR) && jsIsConnected()) {
                    status = ConnectionStatus.None;
                    disconnect(null);
                    getEngine().getExecutor().runNoWait(new Runnable() {
                        @Override
                        public void run() {
                            impl.executeVoidFunction("onDisconnected", RetailSDK.jsArgs().push(getEngine().asJsError(new Exception(CARD_READER_DISCONNECTED_ERROR))));
                        }
                    });
                }

                // Cancelled-command errors are logged at debug level instead of error, but still
                // reach the send callback like any other error.
                if (code.equals(COMMAND_CANCELED_ERROR)) {
                    RetailSDK.log(logLevel.debug, LOG_TAG, "onResponse> Received Error with code: " + code + ", details: " + errorDetails);
                } else {
                    RetailSDK.log(logLevel.error, LOG_TAG, "onResponse> " + deviceLogId + " Received Error with code: " + code + ", details: " + errorDetails);
                }

                invokeRequestCallback(new JsError(errorDetails, code), null);
                return;
            }
            RetailSDK.log(logLevel.debug, LOG_TAG, "onResponse> responseCode: " + responseCode + ", cmd: " + commandType);
            // A success reply without a command entry is logged and dropped, and no callback runs.
            if (commandType == null) {
                return;
            }
            String data;
            // Command values not listed below leave the switch without any callback.
            switch (commandType) {
                case EnableFirmwareUpdateMode: {
                    data = getResponseMap(responseData);
                    RetailSDK.log(logLevel.debug, LOG_TAG, "onResponse> EnableFirmwareUpdateMode: ");
                    invokeFwUpdateCallback(null, data);
                    break;
                }
                case UpdateFirmware: {
                    data = getResponseMap(responseData);
                    RetailSDK.log(logLevel.debug, LOG_TAG, "onResponse> UpdateFirmware: ");
                    invokeFwUpdateCallback(null, data);
                    break;
                }
                case RawCommand: {
                    Object rawResponse = responseData.get(Parameter.RawResponse);
                    // A missing raw response becomes "", so the callback still receives a data
                    // argument.
                    data = rawResponse == null ? "" : rawResponse.toString();
                    RetailSDK.log(logLevel.debug, LOG_TAG, "RAW COMMAND success: " + data);
                    invokeRequestCallback(null, data);
                    break;
                }
            }
        }

        @Override
        public void onProgress(ProgressMessage messageType, String code) {
            RetailSDK.log(logLevel.debug, LOG_TAG, "onProgress> messageType: " + messageType + ", code: " + code);
            if (messageType == null)
                return;

            if (messageType == ProgressMessage.SwipeErrorReswipeMagStripe) {
                RetailSDK.log(logLevel.debug, LOG_TAG, "onProgress> card swiped messageType: " + messageType + "," + "swipe has failed code: " + code);
                // Only a toast is shown here; JS receives no event for this message.
                showSwipeFailedToast();
            } else if (messageType == ProgressMessage.PleaseInsertCard) {
                RetailSDK.log(logLevel.debug, LOG_TAG, "onProgress> card swiped messageType: " + messageType + "," + " code: " + code);
                // Reported to JS as a CardSwiped event with the message name as the error text.
                pushUnsolicitedResponseToJs(UnsolicitedEvent.CardSwiped, new JsError(messageType.toString(), code), null);
            } else if (messageType == ProgressMessage.PleaseRemoveCard) {
                RetailSDK.log(logLevel.debug, LOG_TAG, "Card inserted the wrong way");
                // The remove-card prompt, like the ICC error below, is reported as a CardInserted
                // event carrying an error.
                pushUnsolicitedResponseToJs(UnsolicitedEvent.CardInserted, new JsError(messageType.toString(), code), null);
            }
            else if (messageType == ProgressMessage.MultipleContactlessCardsDetected || messageType == ProgressMessage.ContactlessInterfaceFailedTryContact || messageType == ProgressMessage.PleaseSeePhone) {
                RetailSDK.log(logLevel.debug, LOG_TAG, "onProgress> card tapped messageType: " + messageType + ", code: " + code);
                pushUnsolicitedResponseToJs(UnsolicitedEvent.CardTapped, new JsError(messageType.toString(), code), null);
            }
            else if (messageType == ProgressMessage.ICCErrorSwipeCard) {
                RetailSDK.log(logLevel.debug, LOG_TAG, "ICC Error from card insert");
                pushUnsolicitedResponseToJs(UnsolicitedEvent.CardInserted, new JsError(messageType.toString(), code), null);
            }
            else if (messageType == ProgressMessage.UpdatingFirmware) {
                // The code string is passed on as the progress data.
                invokeFwUpdateProgressCallback(code);
            }
        }
    }

    /**
     * Calls the progress callback with the code as its only argument, or with no arguments when it
     * is null. The callback is kept for later progress messages.
     */
    private void invokeFwUpdateProgressCallback(final String data) {
        try {
            getEngine().getExecutor().runNoWait(new Runnable() {
                @Override
                public void run() {
                    V8Array jsResults = RetailSDK.jsArgs();
                    if (data != null) {
                        jsResults.push(data);
                    }
                    if (mFwUpdateProgressCallback != null) {
                        mFwUpdateProgressCallback.call(nativeReader, jsResults);
                    }
                }
            });
        } catch (Exception e) {
            RetailSDK.log(logLevel.error, LOG_TAG, "Error from invoking JS callback: " + e.toString());
        }
    }

    /**
     * Passed to connectToDevice. onConnected and onError end a connect attempt through
     * onDeviceConnectionResult; onDisconnected only logs.
     */
    private class InegnicoDeviceStatusHandler implements DeviceStatusHandler {
        @Override
        public void onError(String s) {
            RetailSDK.log(logLevel.error, LOG_TAG, "onError - " + s);
            // s is the error text; an empty string is treated as success by
            // onDeviceConnectionResult.
            onDeviceConnectionResult(s);
        }

        @Override
        public void onConnected() {
            RetailSDK.log(logLevel.debug, LOG_TAG, IngenicoBluetoothDevice.this.deviceName + " connected");
            onDeviceConnectionResult(null);
        }

        @Override
        public void onDisconnected() {
            RetailSDK.log(logLevel.debug, LOG_TAG, IngenicoBluetoothDevice.this.deviceName + " disconnected");
            onDeviceDisconnected();
        }
    }

    /**
     * Runs when releaseDevice completes. Status is set to None first, so a queued connect replayed
     * here gets past the Disconnecting check in jsConnect. Each stored callback is then run
     * through the executor.
     */
    private class IngenicoReleaseHandler implements ReleaseHandler {
        @Override
        public void done() {
            status = ConnectionStatus.None;
            RetailSDK.log(logLevel.debug, LOG_TAG, IngenicoBluetoothDevice.this.deviceName + " released");
            
            if (mConnectCallback != null) {
                RetailSDK.log(logLevel.debug, LOG_TAG, IngenicoBluetoothDevice.this.deviceName + " has a queued connection call. Will connect to it now");
                getEngine().getExecutor().runNoWait(new Runnable() {
                    @Override
                    public void run() {
                        // Re-enters jsConnect with the stored callback. Because status is None by
                        // now, this starts a real connection attempt.
                        jsConnect(mConnectCallback);
                    }
                });
            }
            
            if (mDisconnectCallback != null) {
                RetailSDK.log(logLevel.debug, LOG_TAG, "Executing mDisconnectCallback for " + IngenicoBluetoothDevice.this.deviceName);
                getEngine().getExecutor().runNoWait(new Runnable() {
                    @Override
                    public void run() {
                        mDisconnectCallback.call(nativeReader, RetailSDK.jsArgs().pushUndefined());
                        mDisconnectCallback = null;
                    }
                });
            }
            
            if (mRemoveCallback != null) {
                RetailSDK.log(logLevel.debug, LOG_TAG, "Executing mRemoveCallback for " + IngenicoBluetoothDevice.this.deviceName);
                getEngine().getExecutor().runNoWait(new Runnable() {
                    @Override
                    public void run() {
                        mRemoveCallback.call(nativeReader, RetailSDK.jsArgs().pushUndefined());
                        mRemoveCallback = null;
                    }
                });
            }
        }
    }

    /**
     * Sends the string form of the second argument as a raw command; the first argument appears
     * only in logs. The reply arrives later through the response handler and the send callback.
     * The method returns false when not connected, before anything is sent, but the callback has
     * already been stored by then.
     */
    public boolean jsSend(String command, Object callback, V8Object callBackObject) {

        // An absent or undefined callback keeps the previous one.
        if (callBackObject != null && !callBackObject.isUndefined()) {
            V8Function previousSendCallback = mSendCallback;
            mSendCallback = ((V8Function) callBackObject).twin();
            if (previousSendCallback != null) {
                previousSendCallback.release();
            }
        }

        if (!jsIsConnected()) {
            RetailSDK.log(logLevel.error, LOG_TAG, "DEVICE NOT CONNECTED <<<<<<<<<<<<<<<<<<<<");
            return false;
        }

        // Library exceptions are only logged, and the method still returns true.
        try {
            String rawCommand = callback.toString();
            RetailSDK.log(logLevel.debug, LOG_TAG, "Pushing command (" + command + ")");
            _mIngenicoDeviceConnectionManager.getIngenicoDeviceManager().getConfigurationManager().sendRawcommand(rawCommand, _deviceResponseHandler);

        } catch (Exception e) {
            RetailSDK.log(logLevel.error, LOG_TAG, "Error invoking jsSend for ("+command+")" + e.toString());
        }
        return true;
    }

    /**
     * No connection check is made here. The reply comes back through the response handler as an
     * EnableFirmwareUpdateMode response.
     */
    public void jsEnableFirmwareUpdateMode(Object callback, V8Object v8Object) {
        RetailSDK.log(logLevel.debug, LOG_TAG , "jsEnableFirmwareUpdateMode");
        // Without a callback, the earlier firmware callback (if any) stays in place.
        if (v8Object != null && !v8Object.isUndefined()) {
            mFwUpdateCallback = ((V8Function) v8Object).twin();
        }

        _mIngenicoDeviceConnectionManager.getIngenicoDeviceManager().enableFirmwareUpdateMode(_deviceResponseHandler);
    }

    public boolean jsIsUnsFileValid(String filePath) {
        try {
            return RoamReaderUnifiedAPI.isValidUnsFile(filePath);
        }
        catch (Throwable throwable) {
            RetailSDK.log(logLevel.warn, LOG_TAG, "Error on executing jsIsUnsFileValid: " + throwable.toString());
        }
        // "do NOT" block the execution (of flow) if your validation fails.
        return true;
    }

    public void jsUpdateFirmware(V8Object obj, V8Object v8Object) {
        // Works on a twin of the config, so this copy can be released here without affecting the
        // caller's handle. The progress function fetched from it is its own handle and stays held.
        V8Object mFwUpdateConfig = obj.twin();
        String mUnsPath = mFwUpdateConfig.getString("fwFileLocation");
        V8Function previousProgressCallback = mFwUpdateProgressCallback;
        mFwUpdateProgressCallback = (V8Function) mFwUpdateConfig.getObject("progressCallback");
        mFwUpdateConfig.release();
        if (previousProgressCallback != null) {
            previousProgressCallback.release();
        }
        // Unlike jsEnableFirmwareUpdateMode, a callback is required here; a value that is not a
        // function fails this cast.
        mFwUpdateCallback = ((V8Function) v8Object).twin();
        // Progress arrives as UpdatingFirmware messages and the end result as an UpdateFirmware
        // response, both through the same response handler.
        _mIngenicoDeviceConnectionManager.getIngenicoDeviceManager().updateFirmware(mUnsPath, _deviceResponseHandler);
    }

    /**
     * Builds a short toast, centered vertically, from the swipe-failed layout, using the current
     * activity as its context.
     */
    private void showSwipeFailedToast() {
        Context currentActivity = RetailSDK.getAppState().getCurrentActivity();
        Toast toast = new Toast(currentActivity);
        LayoutInflater inflater = (LayoutInflater) currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_swipe_failed, null);
        ImageView image = (ImageView) layout.findViewById(R.id.swipe_failed_image);
        image.setImageResource(R.drawable.ic_swipe_failed);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    private static boolean isIngenicoDeviceFound() {
        return false;
    }
    
    /**
     * Uses the class lock, the same lock as ScanForDevices and StopScanningForDevices.
     */
    private static synchronized void setScanInProgress(boolean inProgress) {
        INGENICO_SCAN_IN_PROGRESS = inProgress;
    }

    /**
     * Search listener for one scan. scanIngenicoDevices starts the library search on the UI
     * thread, onDeviceDiscovered forwards named devices to DeviceScanner, and onDiscoveryComplete
     * clears the scan flag and starts the next scan.
     */
    private static class IngenicoDeviceScanner implements SearchListener {

        /**
         * Created on this scanner's first scan for the RP450c device type, then reused by later
         * scans on the same scanner.
         */
        private com.roam.roamreaderunifiedapi.DeviceManager ingenicoDeviceManager;
        private Device scannerDevice;

        @Override
        public void onDeviceDiscovered(Device device) {

            // RSSI is read only for logging; the int cast expects the library to store it as an
            // Integer.
            if (device != null && device.getDeviceInfo().get(Parameter.BluetoothDeviceRssi) != null) {
                int rssi = (int) device.getDeviceInfo().get(Parameter.BluetoothDeviceRssi);
                RetailSDK.log(logLevel.debug, LOG_SCAN_TAG, String.format(Locale.getDefault(),"onDeviceDiscovered Found Device: %s, RSSI = %d, DeviceType = %s", device.getName(), rssi, device.getDeviceType().getDisplayName()));
            }

            // Any non-null device with a non-empty name is forwarded by name and identifier;
            // signal strength plays no part in this choice.
            if (device != null && StringUtil.isNotEmpty(device.getName())) {
                RetailSDK.log(logLevel.debug, LOG_SCAN_TAG, "onDeviceDiscovered Found ingenico Device: " + device.getName());

                DeviceScanner.getInstance().onDiscovered(device.getName(), device.getIdentifier());
            }
            else {
                RetailSDK.log(logLevel.debug, LOG_SCAN_TAG, String.format("onDeviceDiscovered NOT an ingenico Device: %s or it is too far", (device != null ? device.getName() : "<null>")));
            }
        }

        /**
         * Runs on the UI thread. It creates a device only when scannerDevice has a name, and
         * clears the scan flag either way.
         */
        private void createIngenicoBtDevice() {
            RetailSDK.getAppState().getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (scannerDevice != null && StringUtil.isNotEmpty(scannerDevice.getName())) {
                        RetailSDK.log(logLevel.debug, LOG_SCAN_TAG,"Creating new IngenicoBluetoothDevice: " + scannerDevice.getName());
                        new IngenicoBluetoothDevice(scannerDevice.getName(), scannerDevice.getIdentifier(), ingenicoDeviceManager);
                    }
                    setScanInProgress(false);
                }
            });
        }

        @Override
        public void onDiscoveryComplete() {
            RetailSDK.log(logLevel.debug, LOG_SCAN_TAG, "IngenicoDeviceScanner onDiscoveryComplete");
            // Cleared before the follow-up calls, so ScanForDevices accepts a new request from
            // here on.
            setScanInProgress(false);

            // Continue with a scan for Roam swipers
            DeviceScanner.getInstance().scanRoamSwiper();
            // Let the DeviceScanner know that this scan was complete
            DeviceScanner.getInstance().scanComplete(null, null);
        }

        void scanIngenicoDevices() {
            RetailSDK.log(logLevel.debug, LOG_SCAN_TAG, "scanIngenicoDevices");

            RetailSDK.getAppState().getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ingenicoDeviceManager == null) {
                        ingenicoDeviceManager = RoamReaderUnifiedAPI.getDeviceManager(DeviceType.RP450c);
                    }
                    // Cleared for each new search; results come back on this listener.
                    scannerDevice = null;
                    ingenicoDeviceManager.searchDevices(RetailSDK.sContext, false, IngenicoDeviceScanner.this);
                }
            });
        }

        void cancelIngenicoDevicesSearch() {
            RetailSDK.log(logLevel.debug, LOG_SCAN_TAG, "Cancelling the Ingenico Device Search");
            if (ingenicoDeviceManager != null) {
                // The flag is cleared even when no search was started, because the manager may
                // still be null.
                ingenicoDeviceManager.cancelSearch();
            }
            setScanInProgress(false);
        }
    }

    /**
     * Starts a scan unless one is flagged as in progress. The flag is set before the search is
     * posted to the UI thread, so a second call in between is skipped.
     */
    static synchronized void ScanForDevices() {
        if (INGENICO_SCAN_IN_PROGRESS) {
            RetailSDK.log(logLevel.debug, LOG_SCAN_TAG, "Skip device scan request as either Ingenico device was already found: '" + isIngenicoDeviceFound() + "' or scan is in progress: '" + INGENICO_SCAN_IN_PROGRESS + "'");
            return;
        }

        setScanInProgress(true);
        // scanner starts non-null and is only reassigned here, so each accepted call gets a new
        // scanner, and that scanner looks up its own DeviceManager on first use.
        if (scanner != null) {
            scanner = new IngenicoDeviceScanner();
        }
        scanner.scanIngenicoDevices();
    }

    /**
     * Cancels only when a scan is flagged. The scanner that started last is cancelled, which also
     * clears the flag.
     */
    static synchronized void StopScanningForDevices() {
        if (INGENICO_SCAN_IN_PROGRESS && scanner != null) {
            scanner.cancelIngenicoDevicesSearch();
        }
    }
}
