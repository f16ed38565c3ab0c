// Stand-in for the PayPal Retail SDK (com.paypal.paypalretailsdk; the parts the taxi app calls, not
// served by any registry here): the record of a completed payment.
package com.paypal.paypalretailsdk;

import java.util.UUID;

public class TransactionRecord {

    private final String transactionNumber = UUID.randomUUID().toString();

    public String getTransactionNumber() {
        return transactionNumber;
    }
}
