/*
 * Gives reader worker threads a listener fixed at construction and a sendError helper for
 * reporting failures to it.
 */
package com.sumup.readerlib.Devices;

import com.sumup.readerlib.model.ChipSigReaderError;

/**
 * Worker thread of a reader device, reporting to the device's listener.
 */
public abstract class BaseReaderThread extends Thread {
    protected final OnCardReaderListener mCardReaderListener;

    public BaseReaderThread(OnCardReaderListener cardReaderListener) {
        mCardReaderListener = cardReaderListener;
    }

    /**
     * With a null listener the error is dropped instead of throwing; the device argument tells the
     * listener which reader failed.
     */
    protected void sendError(CardReaderDevice device, ChipSigReaderError error) {
        if (mCardReaderListener != null) {
            mCardReaderListener.onError(device, error);
        }
    }
}
