package com.sumup.merchant.Models;

import java.util.Locale;

/**
 * The logged-in merchant, as the login reply describes it.
 */
public class UserModel {
    private boolean mPrintingUnavailable;
    private String mBusinessCountryCode;
    private final APIInformation mAPIInformation = new APIInformation();

    public boolean isPrintingUnavailable() {
        return mPrintingUnavailable;
    }

    public APIInformation APIInformation() {
        return mAPIInformation;
    }

    /** ISO code of the business's country, e.g. "GB". */
    public String getBusinessCountryCode() {
        return mBusinessCountryCode;
    }

    /** The business's country named in the device's language, or null when unknown. */
    public String getLocalisedBusinessCountryName() {
        return mBusinessCountryCode == null ? null : new Locale("", mBusinessCountryCode).getDisplayCountry();
    }

    /**
     * Receipt recipients the calling app passed in through the API.
     */
    public static class APIInformation {
        private String mReceiptPhoneNumber;
        private String mReceiptEmailAddress;

        public boolean isApiInformationPopulated() {
            return mReceiptPhoneNumber != null || mReceiptEmailAddress != null;
        }

        public String getReceiptPhoneNumber() {
            return mReceiptPhoneNumber;
        }

        public String getReceiptEmailAddress() {
            return mReceiptEmailAddress;
        }
    }
}
