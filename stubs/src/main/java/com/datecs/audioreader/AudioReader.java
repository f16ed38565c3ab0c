// Stand-in for the Datecs audio reader library (com.datecs.audioreader): an audio-jack card reader
// that reads the card inserted into it (test code inserts one with insertCard) and takes firmware
// in blocks.
package com.datecs.audioreader;

import java.io.IOException;
import java.io.InputStream;

public class AudioReader {
    /** Status code of a read with no card in the reader. */
    public static final int STATUS_NO_CARD = 3;
    private static final int FIRMWARE_BLOCK = 1024;
    private static FinancialCard sInsertedCard;
    private boolean mPowered;

    public static class FinancialCard {
        public String number;
        public String holder;
        public int month;
        public int year;
        public byte[] data;
    }

    public static class FirmwareInformation {
        public byte[] firmware;
    }

    public interface OnUpdateFirmwareListener {
        /** Called after each block; returning true cancels the update. */
        boolean onDataSend(int bytesSent, int totalBytes);
    }

    /** Puts a card into the reader, as a cardholder would; its data is its track 2 text. */
    public static void insertCard(String number, String holder, int month, int year) {
        FinancialCard card = new FinancialCard();
        card.number = number;
        card.holder = holder;
        card.month = month;
        card.year = year;
        card.data = String.format("%s=%02d%02d", number, year % 100, month).getBytes();
        sInsertedCard = card;
    }

    public void powerOn() throws AudioReaderException {
        mPowered = true;
    }

    public void powerOff() throws AudioReaderException {
        mPowered = false;
    }

    public void close() {
        mPowered = false;
    }

    public FinancialCard getFinancialCard() throws AudioReaderException {
        checkPowered();
        if (sInsertedCard == null) {
            throw new AudioReaderException(STATUS_NO_CARD, "No card");
        }
        return sInsertedCard;
    }

    public void updateFirmware(FirmwareInformation info, OnUpdateFirmwareListener listener) throws AudioReaderException {
        checkPowered();
        int total = info.firmware.length;
        for (int sent = Math.min(FIRMWARE_BLOCK, total); ; sent = Math.min(sent + FIRMWARE_BLOCK, total)) {
            if (listener.onDataSend(sent, total) || sent == total) {
                return;
            }
        }
    }

    /** Reads a firmware file whole. */
    public static FirmwareInformation getFirmwareFileInformation(InputStream is) throws IOException {
        FirmwareInformation info = new FirmwareInformation();
        info.firmware = is.readAllBytes();
        return info;
    }

    private void checkPowered() throws AudioReaderException {
        if (!mPowered) {
            throw new AudioReaderException(1, "Reader is off");
        }
    }
}
