// Stand-in for the PayPal Retail SDK (com.paypal.paypalretailsdk; the parts the taxi app calls, not
// served by any registry here): opens a transaction for an invoice.
package com.paypal.paypalretailsdk;

public class TransactionManager {

    public interface TransactionCallback {
        void transaction(RetailSDKException exception, TransactionContext context);
    }

    TransactionManager() {
    }

    public void createTransaction(Invoice invoice, TransactionCallback callback) {
        if (invoice.getTotal().signum() <= 0) {
            callback.transaction(new RetailSDKException("The invoice total must be above zero"), null);
        } else {
            callback.transaction(null, new TransactionContext(invoice));
        }
    }
}
