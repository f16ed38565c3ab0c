// Stand-in for the PayPal Retail SDK (com.paypal.paypalretailsdk; the parts the taxi app calls, not
// served by any registry here): one transaction: charges the invoice total through the card reader.
package com.paypal.paypalretailsdk;

public class TransactionContext {

    public interface TransactionCompletedCallback {
        void transactionCompleted(RetailSDKException exception, TransactionRecord record);
    }

    private final Invoice invoice;
    private TransactionCompletedCallback completedHandler;

    TransactionContext(Invoice invoice) {
        this.invoice = invoice;
    }

    public void setCompletedHandler(TransactionCompletedCallback handler) {
        completedHandler = handler;
    }

    /**
     * Takes the card on the connected reader in one of the preferred form factors and charges the
     * invoice total; the stand-in payment service declines unless RetailSDK.approve is set.
     */
    public void beginPayment(TransactionBeginOptions options) {
        boolean cardAccepted = false;
        for (FormFactor formFactor : options.preferredFormFactors) {
            cardAccepted |= formFactor != FormFactor.None;
        }
        RetailSDKException error = null;
        if (RetailSDK.getDeviceManager().getActiveReader() == null) {
            error = new RetailSDKException("No card reader is connected");
        } else if (!cardAccepted) {
            error = new RetailSDKException("No form factor can take the card");
        } else if (!RetailSDK.approve) {
            error = new RetailSDKException("Payment of " + invoice.getTotal() + " " + invoice.getCurrency() + " declined");
        }
        if (completedHandler != null) {
            completedHandler.transactionCompleted(error, error == null ? new TransactionRecord() : null);
        }
    }
}
