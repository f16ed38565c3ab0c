// Stand-in for the Datecs audio reader library (com.datecs.audioreader): a reader failure with
// the reader's status code.
package com.datecs.audioreader;

public class AudioReaderException extends Exception {
    private final int mStatusCode;

    public AudioReaderException(int statusCode, String message) {
        super(message);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
