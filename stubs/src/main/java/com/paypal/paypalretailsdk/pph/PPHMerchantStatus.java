// Stand-in for the PayPal Retail SDK (com.paypal.paypalretailsdk; the parts its files and the taxi
// app call, not served by any registry here): a PayPal Here merchant's account status.
package com.paypal.paypalretailsdk.pph;

public class PPHMerchantStatus {
}
