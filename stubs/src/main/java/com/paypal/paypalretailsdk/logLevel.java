// Stand-in for the PayPal Retail SDK (com.paypal.paypalretailsdk; the parts its files and the taxi
// app call, not served by any registry here): how much a log line matters.
package com.paypal.paypalretailsdk;

public enum logLevel {
    debug, warn, error
}
