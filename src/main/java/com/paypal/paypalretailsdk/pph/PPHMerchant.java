/*
 * Bundles a merchant's credential, status, user info and an access token into one object. The
 * constructor sets every field and the getters only read them, with no setters.
 */
package com.paypal.paypalretailsdk.pph;

import com.paypal.paypalretailsdk.SdkCredential;

public class PPHMerchant {

    private SdkCredential credential;
    private PPHMerchantStatus status;
    private PPHMerchantUserInfo userInfo;
    private String logglyAccessToken;

    /**
     * The arguments come in the order credential, userInfo, status, token, which is not the field
     * order. Values, including nulls, are stored as given without checks.
     */
    public PPHMerchant(SdkCredential credential, PPHMerchantUserInfo userInfo,
                       PPHMerchantStatus status, String logglyAccessToken) {
        this.credential = credential;
        this.status = status;
        this.userInfo = userInfo;
        this.logglyAccessToken = logglyAccessToken;
    }

    public SdkCredential getCredential() {
        return credential;
    }

    public PPHMerchantStatus getStatus() {
        return status;
    }

    public PPHMerchantUserInfo getUserInfo() {
        return userInfo;
    }

    public String getLogglyAccessToken() {
        return logglyAccessToken;
    }
}
