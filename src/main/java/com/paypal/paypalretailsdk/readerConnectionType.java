/*
 * Maps reader connection kinds to the fixed integer codes 0 to 3, and maps codes back to kinds
 * through fromInt.
 */
package com.paypal.paypalretailsdk;

public enum readerConnectionType {
    Unknown(0), AudioJack(1), Bluetooth(2), DockPort(3);

    private final int value;

    private readerConnectionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * For example, fromInt(2) gives Bluetooth, but fromInt(4) or fromInt(-1) gives null, so
     * callers must handle null.
     */
    public static readerConnectionType fromInt(int i) {
        switch (i) {
            case 0:
                return Unknown;
            case 1:
                return AudioJack;
            case 2:
                return Bluetooth;
            case 3:
                return DockPort;
            default:
                return null;
        }
    }
}
