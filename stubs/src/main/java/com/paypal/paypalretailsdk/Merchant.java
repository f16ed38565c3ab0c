// Stand-in for the PayPal Retail SDK (com.paypal.paypalretailsdk; the parts the taxi app calls, not
// served by any registry here): the merchant a credential signed in.
package com.paypal.paypalretailsdk;

public class Merchant {

    private final String currency;

    Merchant(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return currency;
    }
}
