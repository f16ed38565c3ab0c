/*
 * Callbacks a reader sends to its owner, each naming the device so one listener can serve several
 * readers.
 */
package com.sumup.readerlib.Devices;

import com.sumup.readerlib.model.ChipSigReaderError;
import com.sumup.readerlib.model.UpdateDatecsFirmwareInfo;

/**
 * Reader events; they arrive on the reader's worker thread.
 */
public interface OnCardReaderListener {
    void onStarted(CardReaderDevice device);

    void onReady(CardReaderDevice device);

    void onStopped(CardReaderDevice device);

    void onReadComplete(CardReaderDevice device, CardReaderDevice.CardInfo cardInfo);

    /**
     * Progress is bytesSent of totalBytes, e.g. 512 of 2048 is 25%; a total of 0 must be handled
     * before dividing.
     */
    void onUpdateFirmwareInfo(CardReaderDevice device, UpdateDatecsFirmwareInfo info);

    void onError(CardReaderDevice device, ChipSigReaderError error);
}
