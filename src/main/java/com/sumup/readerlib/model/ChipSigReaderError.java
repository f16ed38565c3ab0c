package com.sumup.readerlib.model;

/**
 * A reader error: 1 = generic failure, 2 = result arrived while stopping, otherwise the reader's
 * own status code.
 */
public class ChipSigReaderError {
    private final int mCode;

    public ChipSigReaderError(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
