/*
 * Maps offline transaction states to the integer codes the script engine stores. getValue gives
 * the code to write, and fromInt turns a stored code back into a constant, returning null for any
 * code outside 0 to 4.
 */
package com.paypal.paypalretailsdk;

/**
 * State of offline payment transaction
 */
public enum OfflineTransactionState {
    Deleted(0),
    Completed(1),
    Failed(2),
    Active(3),
    Declined(4);

	private final int value;
	OfflineTransactionState(int value) {
		this.value = value;
	}
	public int getValue() {
		return value;
	}
	
	public static OfflineTransactionState fromInt(int value) {
		switch (value) {
			case 0:
                return Deleted;

            case 1:
                return Completed;

            case 2:
                return Failed;

            case 3:
                return Active;

            case 4:
                return Declined;
		}
		return null;
	}
}
