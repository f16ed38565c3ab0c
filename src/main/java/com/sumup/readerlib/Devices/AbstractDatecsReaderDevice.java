package com.sumup.readerlib.Devices;

import android.content.Context;

import com.sumup.readerlib.CardReaderManager;
import com.sumup.readerlib.model.ChipSigReaderError;

/**
 * A Datecs reader run by a worker thread: start() starts it, stop() ends it; errors and results
 * go to the manager's listener.
 */
public abstract class AbstractDatecsReaderDevice implements CardReaderDevice {
    protected final AudioPlugStateManager mAudioPlugStateManager;
    protected final OnCardReaderListener mListener;
    protected ReaderState mReaderState = ReaderState.STATE_STOPPED;
    private final CardReaderManager mCardReaderManager;

    protected AbstractDatecsReaderDevice(CardReaderManager cardReaderManager, DeviceId deviceId) {
        mCardReaderManager = cardReaderManager;
        mListener = cardReaderManager.getListener();
        mAudioPlugStateManager = new AudioPlugStateManager(getContext());
    }

    protected Context getContext() {
        return mCardReaderManager.getContext();
    }

    public boolean start() {
        boolean started = startReaderThread();
        if (started) {
            mReaderState = ReaderState.STATE_STARTED;
        }
        return started;
    }

    /**
     * The thread is stopped while the state still reads started, so the stop command is queued.
     */
    public boolean stop() {
        boolean stopped = stopReaderThread();
        mReaderState = ReaderState.STATE_STOPPED;
        return stopped;
    }

    protected void onCardReaderError(ChipSigReaderError error) {
        if (mListener != null) {
            mListener.onError(this, error);
        }
    }

    protected abstract boolean startReaderThread();

    protected abstract boolean stopReaderThread();
}
