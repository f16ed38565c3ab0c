// Stand-in for the PayPal Retail SDK (com.paypal.paypalretailsdk; the parts the taxi app calls, not
// served by any registry here): how a payment is taken. Only the preferred form factors change what
// the stand-in does.
package com.paypal.paypalretailsdk;

import java.util.ArrayList;
import java.util.List;

public class TransactionBeginOptions {

    boolean showPromptInCardReader;
    boolean showPromptInApp;
    boolean isAuthCapture;
    boolean amountBasedTipping;
    boolean tippingOnReaderEnabled;
    List<FormFactor> preferredFormFactors = new ArrayList<>();

    public void setShowPromptInCardReader(boolean value) {
        showPromptInCardReader = value;
    }

    public void setShowPromptInApp(boolean value) {
        showPromptInApp = value;
    }

    public void setIsAuthCapture(boolean value) {
        isAuthCapture = value;
    }

    public void setAmountBasedTipping(boolean value) {
        amountBasedTipping = value;
    }

    public void setTippingOnReaderEnabled(boolean value) {
        tippingOnReaderEnabled = value;
    }

    public void setPreferredFormFactors(List<FormFactor> formFactors) {
        preferredFormFactors = formFactors;
    }
}
