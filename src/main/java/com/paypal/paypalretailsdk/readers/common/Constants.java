/*
 * Holds shared static final string values for reader scanning and connection results and actions,
 * bundle-style names, country codes, and one integer length limit.
 */
package com.paypal.paypalretailsdk.readers.common;

public class Constants {

    /**
     * The value here differs from the constant's name, so code must compare against the constant
     * rather than the name.
     */
    public static final String SCAN_ERROR               = "SCAN_NO_DEVICE_FOUND";
    public static final String SCAN_CONNECT_ERROR = "SCAN_CONNECT_ERROR";
    public static final String CONNECT_DONE = "CONNECTED";
    public static final String CONNECT_ERROR = "CONNECTION_ERROR";
    /**
     * This value is a digit string, unlike the word-style values around it.
     */
    public static final String BLUETOOTH_DISABLED = "8";
    public static final String CONNECT_ACTION           = "CONNECTION_ACTION";
    public static final String SCAN_FOR_MORE_READERS    = "SCAN";
    public static final String SCAN_RETRY_CONNECTION_AFTER_ERROR = "SCAN_RETRY_CONNECTION_AFTER_ERROR";
    public static final String SCAN_CALLBACK = "SCAN_CALLBACK";
    public static final String CONNECT_TO_LAST_KNOWN_READER = "CONNECT_READER";
    /**
     * Declares three separate country-code constants in one statement.
     */
    public static final String US = "US", AU = "AU", GB = "GB";

    public static final String DEVICE_IMAGE_ID = "DEV_IMAGE_ID";
    /**
     * DEVICE_ID holds the text DEVICE_NAME, so its name and its value do not match.
     */
    public static final String DEVICE_ID = "DEVICE_NAME";
    public static final String CONNECT_BUNDLE="CONNECT_BUNDLE";
    public static final String DEVICE_DESCRIPTION = "DEVICE_DESCRIPTION";
    public static final String PRESENTER_TO_OPEN = "PRESENTER_TO_OPEN";
    public static final String ACTION_CONNECT = "ACTION_CONNECT";
    public static final String SCAN_OPTIONS = "SCAN_OPTIONS";

    /**
     * This is the only non-string constant in the class.
     */
    public static final int MAX_SMS_LENGTH = 20;
}
