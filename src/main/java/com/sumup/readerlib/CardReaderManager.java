package com.sumup.readerlib;

import android.content.Context;

import com.sumup.readerlib.Devices.OnCardReaderListener;

/**
 * What the card reader devices are created with: the context they work in and the listener they
 * report to.
 */
public class CardReaderManager {
    private final Context mContext;
    private final OnCardReaderListener mListener;

    public CardReaderManager(Context context, OnCardReaderListener listener) {
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    public Context getContext() {
        return mContext;
    }

    public OnCardReaderListener getListener() {
        return mListener;
    }
}
