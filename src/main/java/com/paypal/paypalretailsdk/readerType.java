/*
 * Maps reader kinds to the integer codes 0 to 2 and back.
 */
package com.paypal.paypalretailsdk;

public enum readerType {
    Unknown(0), Magstripe(1),Emv(2);
    private final int value;
    private readerType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Any other code, such as fromInt(3), returns null rather than Unknown, so callers must check
     * the result.
     */
    public static readerType fromInt(int i) {
        switch (i) {
            case 0:
                return Unknown;
            case 1:
                return Magstripe;
            case 2:
                return Emv;
            default:
                return null;
        }
    }
}
