// Stand-in for the PayPal Retail SDK (com.paypal.paypalretailsdk; the parts its files and the taxi
// app call, not served by any registry here): finds card readers for a scan: Ingenico Bluetooth
// readers through IngenicoBluetoothDevice, which also builds each on the script's side where the
// script runs (the stand-in has no audio-jack swipers).
package com.paypal.paypalretailsdk;

import android.bluetooth.BluetoothAdapter;

import com.paypal.paypalretailsdk.readers.common.Constants;

import java.util.ArrayList;
import java.util.List;

class DeviceScanner {

    private static final DeviceScanner instance = new DeviceScanner();

    private final List<DiscoveredCardReader> discovered = new ArrayList<>();
    private CardReaderScanAndDiscoverOptions options;

    static DeviceScanner getInstance() {
        return instance;
    }

    /** Starts a scan that reports to options; with Bluetooth off it ends at once (code 8). */
    void scan(CardReaderScanAndDiscoverOptions options) {
        this.options = options;
        discovered.clear();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            options.scanComplete(new RetailSDKException(Constants.BLUETOOTH_DISABLED, "Bluetooth is off"));
        } else {
            IngenicoBluetoothDevice.ScanForDevices();
        }
    }

    void onDiscovered(String name, String identifier) {
        DiscoveredCardReader reader = new DiscoveredCardReader(name, identifier, "Chip Card Reader", "img_reader_rp450c");
        discovered.add(reader);
        if (PayPalRetailObject.getEngine() != null) {
            // the reader's script side is built on the engine's thread, where J2V8 lets it run
            PayPalRetailObject.getEngine().getExecutor().run(() -> new IngenicoBluetoothDevice(name, identifier, null).createJSReader());
        }
        if (options != null) {
            options.discovered(reader);
        }
    }

    /** The audio-jack swipers: the stand-in has none plugged in. */
    void scanRoamSwiper() {
    }

    /** The scan has ended; a scan that found no reader ends with an error. */
    void scanComplete(RetailSDKException exception, String scannerName) {
        if (exception == null && discovered.isEmpty()) {
            exception = new RetailSDKException("1", "No card reader was found");
        }
        if (options != null) {
            options.scanComplete(exception);
        }
    }

    DiscoveredCardReader getDiscovered(String readerId) {
        for (DiscoveredCardReader reader : discovered) {
            if (reader.getReaderId().equals(readerId)) {
                return reader;
            }
        }
        return null;
    }
}
