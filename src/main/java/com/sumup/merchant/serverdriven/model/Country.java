package com.sumup.merchant.serverdriven.model;

import java.io.Serializable;

/**
 * A country's phone rule: its code (e.g. "GB"), its calling code (e.g. "44") and the pattern the
 * national number (without trunk prefix) must match.
 */
public class Country implements Serializable {
    private String mCountryCode;
    private String mCallingCode;
    private String mRegex;

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getCallingCode() {
        return mCallingCode;
    }

    public String getRegex() {
        return mRegex;
    }
}
