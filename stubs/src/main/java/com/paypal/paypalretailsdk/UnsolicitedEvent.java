// Stand-in for the PayPal Retail SDK (com.paypal.paypalretailsdk; the parts its files and the taxi
// app call, not served by any registry here): the card events a reader reports by itself.
package com.paypal.paypalretailsdk;

public enum UnsolicitedEvent {
    CardInserted, CardRemoved, CardSwiped, CardTapped
}
