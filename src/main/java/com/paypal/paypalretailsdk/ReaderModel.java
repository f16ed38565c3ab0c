/*
 * Maps card reader models to integer codes shared with the script engine. getValue gives a model's
 * code and fromInt reverses it. For example, 4 gives Moby3000, while any code below 0 or above 5
 * gives null.
 */
package com.paypal.paypalretailsdk;

/**
 * Supported card reader models
 */
public enum ReaderModel {
    Unknown(0),
    Swiper(1),
    M003(2),
    M010(3),
    Moby3000(4),
    RP450(5);

	private final int value;
	ReaderModel(int value) {
		this.value = value;
	}
	public int getValue() {
		return value;
	}
	
	public static ReaderModel fromInt(int value) {
		switch (value) {
			case 0:
                return Unknown;

            case 1:
                return Swiper;

            case 2:
                return M003;

            case 3:
                return M010;

            case 4:
                return Moby3000;

            case 5:
                return RP450;
		}
		return null;
	}
}
