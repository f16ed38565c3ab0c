package com.sumup.readerlib.Devices;

/**
 * A card reader the SDK talks to.
 */
public interface CardReaderDevice {
    /** True when commands can be sent to the reader. */
    boolean isReady();

    void disconnect();

    /** The details of a card read by a reader. */
    interface CardInfo {
        String getCard();

        String getHolder();

        int getMonth();

        int getYear();

        byte[] getData();

        boolean isELV();

        boolean isEncrypted();
    }
}
