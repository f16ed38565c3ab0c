// Stand-in for the Ingenico (ROAM) card reader API com.roam.roamreaderunifiedapi (a device library
// not served by any registry here): finds the readers of one model, connects one and passes it
// commands. Results come later on the main thread, as from a Bluetooth device.
package com.roam.roamreaderunifiedapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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

import java.util.EnumMap;
import java.util.Map;

/**
 * In this stub, searchDevices reports the same two built-in readers of the given model, with fixed
 * addresses and signal strengths, and it does not scan over Bluetooth as a reader library would.
 * Whether a reader is found, connects or fails rests only on the static flags readersOn and
 * readersAccept in RoamReaderUnifiedAPI. Raw commands are checked only as hexadecimal and echoed
 * back with 9000 rather than sent to a reader.
 */
public class DeviceManager {

    private static final String NOT_CONNECTED = "CardReaderNotConnected";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Device[] readers;
    private final ConfigurationManager configurationManager = new ConfigurationManager(this);
    private int search;
    private Device connecting;
    private Device connected;
    private ProgressHandler progressHandler;

    DeviceManager(DeviceType type) {
        readers = new Device[]{
                new Device(type, type.getDisplayName() + "-1001", "00:1B:DC:0A:10:01", -52),
                new Device(type, type.getDisplayName() + "-1002", "00:1B:DC:0A:10:02", -71)};
    }

    /** Reports each reader switched on, then the end of the search. */
    public void searchDevices(Context context, boolean lowEnergy, final SearchListener listener) {
        final int thisSearch = ++search;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (thisSearch != search) {
                    return;
                }
                if (RoamReaderUnifiedAPI.readersOn) {
                    for (Device reader : readers) {
                        listener.onDeviceDiscovered(reader);
                    }
                }
                listener.onDiscoveryComplete();
            }
        });
    }

    public void cancelSearch() {
        search++;
    }

    /** Connects the reader with that address; it must be switched on and accept connections. */
    public void initialize(String identifier, final DeviceStatusHandler statusHandler) {
        Device reader = null;
        for (Device each : readers) {
            if (each.getIdentifier().equals(identifier)) {
                reader = each;
            }
        }
        final Device device = reader;
        connecting = device;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connecting != device) {
                    statusHandler.onError("Initialization stopped");
                } else if (device == null || !RoamReaderUnifiedAPI.readersOn || !RoamReaderUnifiedAPI.readersAccept) {
                    connecting = null;
                    statusHandler.onError("Reader " + identifier + " did not answer");
                } else {
                    connecting = null;
                    connected = device;
                    statusHandler.onConnected();
                }
            }
        });
    }

    public void stopInitialization() {
        connecting = null;
    }

    public void registerProgressHandler(ProgressHandler progressHandler) {
        this.progressHandler = progressHandler;
    }

    public void unregisterProgressHandler() {
        progressHandler = null;
    }

    public void release(final ReleaseHandler releaseHandler) {
        connected = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                releaseHandler.done();
            }
        });
    }

    public ConfigurationManager getConfigurationManager() {
        return configurationManager;
    }

    public void enableFirmwareUpdateMode(DeviceResponseHandler responseHandler) {
        respond(responseHandler, Command.EnableFirmwareUpdateMode, connected == null ? NOT_CONNECTED : null, null);
    }

    /** Installs a valid firmware file on the connected reader, reporting progress first. */
    public void updateFirmware(final String path, final DeviceResponseHandler responseHandler) {
        if (connected != null && RoamReaderUnifiedAPI.isValidUnsFile(path)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    responseHandler.onProgress(ProgressMessage.UpdatingFirmware, "100");
                }
            });
        }
        respond(responseHandler, Command.UpdateFirmware,
                connected == null ? NOT_CONNECTED : RoamReaderUnifiedAPI.isValidUnsFile(path) ? null : "InvalidFirmwareFile", null);
    }

    void answerRawCommand(String command, DeviceResponseHandler responseHandler) {
        String error = connected == null ? NOT_CONNECTED
                : command == null || !command.matches("([0-9A-Fa-f]{2})+") ? "InvalidCommand" : null;
        respond(responseHandler, Command.RawCommand, error, error == null ? command.toUpperCase() + "9000" : null);
    }

    private void respond(final DeviceResponseHandler responseHandler, Command command, String error, String rawResponse) {
        final Map<Parameter, Object> response = new EnumMap<>(Parameter.class);
        response.put(Parameter.Command, command);
        response.put(Parameter.ResponseCode, error == null ? ResponseCode.Success : ResponseCode.Error);
        if (error != null) {
            response.put(Parameter.ErrorCode, error);
            response.put(Parameter.ErrorDetails, command + " failed: " + error);
        }
        if (rawResponse != null) {
            response.put(Parameter.RawResponse, rawResponse);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseHandler.onResponse(response);
            }
        });
    }
}
