// Stand-in for the PayPal Retail SDK (com.paypal.paypalretailsdk; the parts its files and the taxi
// app call, not served by any registry here): a scan for card readers: tells its observers of each reader found, of the end of the
// scan and of the connection to a chosen reader.
package com.paypal.paypalretailsdk;

import java.util.ArrayList;
import java.util.List;

public class CardReaderScanAndDiscoverOptions {

    public interface OnCardReaderDiscoveredObserver {
        void onCardReaderDiscovered(DiscoveredCardReader reader);
    }

    public interface OnScanCompleteObserver {
        void onScanComplete(RetailSDKException exception);
    }

    public interface OnConnectionStatusObserver {
        void onConnectionStatus(RetailSDKException exception, DiscoveredCardReader reader);
    }

    private final List<OnCardReaderDiscoveredObserver> discoveredObservers = new ArrayList<>();
    private final List<OnScanCompleteObserver> scanCompleteObservers = new ArrayList<>();
    private final List<OnConnectionStatusObserver> connectionStatusObservers = new ArrayList<>();

    CardReaderScanAndDiscoverOptions() {
    }

    public void addOnCardReaderDiscoveredObserver(OnCardReaderDiscoveredObserver observer) {
        discoveredObservers.add(observer);
    }

    public void removeOnCardReaderDiscoveredObserver(OnCardReaderDiscoveredObserver observer) {
        discoveredObservers.remove(observer);
    }

    public void addOnScanCompleteObserver(OnScanCompleteObserver observer) {
        scanCompleteObservers.add(observer);
    }

    public void removeOnScanCompleteObserver(OnScanCompleteObserver observer) {
        scanCompleteObservers.remove(observer);
    }

    public void addOnConnectionStatusObserver(OnConnectionStatusObserver observer) {
        connectionStatusObservers.add(observer);
    }

    public void removeOnConnectionStatusObserver(OnConnectionStatusObserver observer) {
        connectionStatusObservers.remove(observer);
    }

    /** The observers are in place: the scan starts. */
    public void onAddedObserver() {
        DeviceScanner.getInstance().scan(this);
    }

    /** Connects the reader of that id found by the scan; the connection observers get the result. */
    public void connectToCardReader(String readerId) {
        final DiscoveredCardReader reader = DeviceScanner.getInstance().getDiscovered(readerId);
        if (reader == null) {
            connectionStatus(new RetailSDKException("No card reader " + readerId + " was found"), null);
            return;
        }
        RetailSDK.getDeviceManager().connect(reader.getReaderId(), reader.getAddress(), reader.getReaderDescription(),
                reader.getReaderImgId(), new DeviceManager.ConnectionCallback() {
                    @Override
                    public void connection(RetailSDKException exception, PaymentDevice device) {
                        connectionStatus(exception, reader);
                    }
                });
    }

    void discovered(DiscoveredCardReader reader) {
        for (OnCardReaderDiscoveredObserver observer : new ArrayList<>(discoveredObservers)) {
            observer.onCardReaderDiscovered(reader);
        }
    }

    void scanComplete(RetailSDKException exception) {
        for (OnScanCompleteObserver observer : new ArrayList<>(scanCompleteObservers)) {
            observer.onScanComplete(exception);
        }
    }

    private void connectionStatus(RetailSDKException exception, DiscoveredCardReader reader) {
        for (OnConnectionStatusObserver observer : new ArrayList<>(connectionStatusObservers)) {
            observer.onConnectionStatus(exception, reader);
        }
    }
}
