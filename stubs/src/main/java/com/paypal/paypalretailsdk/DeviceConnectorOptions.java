// Stand-in for the PayPal Retail SDK (com.paypal.paypalretailsdk; the parts its files and the taxi
// app call, not served by any registry here): a connection to the last reader used: its details, and the observers of the result.
package com.paypal.paypalretailsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the last reader's details and hands them to DeviceManager.connect. Each result goes to a
 * copy of the observer list, so an observer may remove itself while being told.
 */
public class DeviceConnectorOptions {

    public interface OnConnectionResultObserver {
        void onConnectionResult(RetailSDKException exception, PaymentDevice device);
    }

    private final String readerId;
    private final String readerAddress;
    private final String readerDescription;
    private final String readerImgId;
    private final List<OnConnectionResultObserver> observers = new ArrayList<>();

    DeviceConnectorOptions(String readerId, String readerAddress, String readerDescription, String readerImgId) {
        this.readerId = readerId;
        this.readerAddress = readerAddress;
        this.readerDescription = readerDescription;
        this.readerImgId = readerImgId;
    }

    public String getReaderId() {
        return readerId;
    }

    public String getReaderDescription() {
        return readerDescription;
    }

    public String getReaderImgId() {
        return readerImgId;
    }

    public void addOnConnectionResultObserver(OnConnectionResultObserver observer) {
        observers.add(observer);
    }

    public void removeOnConnectionResultObserver(OnConnectionResultObserver observer) {
        observers.remove(observer);
    }

    public void connectToLastReader() {
        RetailSDK.getDeviceManager().connect(readerId, readerAddress, readerDescription, readerImgId,
                new DeviceManager.ConnectionCallback() {
                    @Override
                    public void connection(RetailSDKException exception, PaymentDevice device) {
                        for (OnConnectionResultObserver observer : new ArrayList<>(observers)) {
                            observer.onConnectionResult(exception, device);
                        }
                    }
                });
    }
}
