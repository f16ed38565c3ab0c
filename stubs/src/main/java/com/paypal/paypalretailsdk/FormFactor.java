// Stand-in for the PayPal Retail SDK (com.paypal.paypalretailsdk; the parts the taxi app calls, not
// served by any registry here): the ways a card can be presented.
package com.paypal.paypalretailsdk;

public enum FormFactor {
    MagneticCardSwipe, Chip, EmvCertifiedContactless, SecureManualEntry, ManualCardEntry, None
}
