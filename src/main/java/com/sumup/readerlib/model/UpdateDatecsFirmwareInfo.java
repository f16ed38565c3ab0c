package com.sumup.readerlib.model;

/**
 * Firmware update progress; 0 of 0 means the update was cancelled.
 */
public class UpdateDatecsFirmwareInfo {
    private final int mBytesSent;
    private final int mTotalBytes;

    public UpdateDatecsFirmwareInfo(int bytesSent, int totalBytes) {
        mBytesSent = bytesSent;
        mTotalBytes = totalBytes;
    }

    public int getBytesSent() {
        return mBytesSent;
    }

    public int getTotalBytes() {
        return mTotalBytes;
    }
}
