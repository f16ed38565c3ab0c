// Stand-in for the PayPal Retail SDK (com.paypal.paypalretailsdk; the parts the taxi app calls, not
// served by any registry here): a merchant's OAuth credential.
package com.paypal.paypalretailsdk;

public class SdkCredential {

    final String environment;
    final String accessToken;
    String refreshUrl;

    public SdkCredential(String environment, String accessToken) {
        this.environment = environment;
        this.accessToken = accessToken;
    }

    public void setTokenRefreshCredentials(String refreshUrl) {
        this.refreshUrl = refreshUrl;
    }
}
