// Stand-in for the PayPal Retail SDK (com.paypal.paypalretailsdk; the parts its files and the taxi
// app call, not served by any registry here): a card reader found by a scan.
package com.paypal.paypalretailsdk;

public class DiscoveredCardReader {

    private final String readerId;
    private final String address;
    private final String readerDescription;
    private final String readerImgId;

    DiscoveredCardReader(String readerId, String address, String readerDescription, String readerImgId) {
        this.readerId = readerId;
        this.address = address;
        this.readerDescription = readerDescription;
        this.readerImgId = readerImgId;
    }

    public String getReaderId() {
        return readerId;
    }

    String getAddress() {
        return address;
    }

    public String getReaderDescription() {
        return readerDescription;
    }

    /** The name of the reader's image among the app's drawables. */
    public String getReaderImgId() {
        return readerImgId;
    }

    /** Whether this is the reader in use (connected). */
    public boolean getIsConnected() {
        PaymentDevice activeReader = RetailSDK.getDeviceManager().getActiveReader();
        return activeReader != null && readerId.equals(activeReader.getReaderId());
    }
}
