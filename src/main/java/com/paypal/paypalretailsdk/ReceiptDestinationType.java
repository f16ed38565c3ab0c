/*
 * Maps receipt destinations to integer codes 0 to 2. fromInt reverses getValue and returns null
 * for any other code.
 */
package com.paypal.paypalretailsdk;

/**
 * Supported receipt destination types
 */
public enum ReceiptDestinationType {
    none(0),
    email(1),
    text(2);

	private final int value;
	ReceiptDestinationType(int value) {
		this.value = value;
	}
	public int getValue() {
		return value;
	}
	
	public static ReceiptDestinationType fromInt(int value) {
		switch (value) {
			case 0:
                return none;

            case 1:
                return email;

            case 2:
                return text;
		}
		return null;
	}
}
