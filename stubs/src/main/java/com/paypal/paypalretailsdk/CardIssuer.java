// Stand-in for the PayPal Retail SDK (com.paypal.paypalretailsdk; the parts its files and the taxi
// app call, not served by any registry here): the card schemes, by the codes the SDK's script uses.
package com.paypal.paypalretailsdk;

public enum CardIssuer {
    Visa(0), Mastercard(1), Amex(2), Discover(3);

    private final int value;

    CardIssuer(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The issuer with that code, or null for an unknown code. */
    public static CardIssuer fromInt(int value) {
        for (CardIssuer issuer : values()) {
            if (issuer.value == value) {
                return issuer;
            }
        }
        return null;
    }
}
