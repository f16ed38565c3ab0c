/*
 * Maps payment processing states to integer codes shared with the script engine. fromInt reverses
 * getValue and returns null for any code other than 0 to 3.
 */
package com.paypal.paypalretailsdk;

/**
 * Enum type indicating state of the payment processing
 */
public enum PaymentState {
    idle(0),
    inProgress(1),
    retry(2),
    complete(3);

	private final int value;
	PaymentState(int value) {
		this.value = value;
	}
	public int getValue() {
		return value;
	}
	
	public static PaymentState fromInt(int value) {
		switch (value) {
			case 0:
                return idle;

            case 1:
                return inProgress;

            case 2:
                return retry;

            case 3:
                return complete;
		}
		return null;
	}
}
