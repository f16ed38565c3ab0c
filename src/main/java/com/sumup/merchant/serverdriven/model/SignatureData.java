/*
 * Serializable model of the signature screen's texts, card details, images and signature type. It
 * has plain accessors plus three derived reads: the legal text with a fallback, the tail of the
 * card number, and a nested map of card scheme logos. The type can be set from an enum or from a
 * string in any case.
 */
package com.sumup.merchant.serverdriven.model;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

public class SignatureData extends RefEntity implements Serializable {
    public static final String SIGNATURE_SCREEN_TYPE = "signature_screen_type";

    private Type mType;
    private String mToBusiness;
    private String mAmount;
    private String mCardholderName;
    private String mCardSchemeLogo;
    private String mCardNumber;
    private String mLegalText;
    private String mShortLegalText;
    private String mLongLegalText;
    private String mPayButtonText;
    private String mCancelButtonText;
    /**
     * Mixed-value map; getCardSchemeLogos reads a nested map from it.
     */
    private Map<String, Object> mImages;

    public enum Type {
        SIGNATURE_CREDIT,
        SIGNATURE_ELV,
        SIGNATURE_ELV_LONG
    }

    public String getShortLegalText() {
        return mShortLegalText;
    }

    public void setShortLegalText(String shortLegalText) {
        mShortLegalText = shortLegalText;
    }

    public String getLegalText() {
        // Falls back to the long text only when mLegalText is null; an empty legal text is still
        // returned.
        if (mLegalText != null) {
            return mLegalText;
        } else {
            return mLongLegalText;
        }
    }

    public void setLegalText(String legalText) {
        mLegalText = legalText;
    }

    public void setLongLegalText(String longLegalText) {
        mLongLegalText = longLegalText;
    }

    public String getToBusiness() {
        return mToBusiness;
    }

    public void setToBusiness(String toBusiness) {
        mToBusiness = toBusiness;
    }

    public String getAmount() {
        return mAmount;
    }

    public void setAmount(String amount) {
        mAmount = amount;
    }

    public String getCardholderName() {
        return mCardholderName;
    }

    public void setCardholderName(String cardholderName) {
        mCardholderName = cardholderName;
    }

    public String getCardSchemeLogo() {
        return mCardSchemeLogo;
    }

    public void setCardSchemeLogo(String cardSchemeLogo) {
        mCardSchemeLogo = cardSchemeLogo;
    }

    public String getCardNumber() {
        return mCardNumber;
    }

    public String getSubstringOfCardNumber(int length) {
        // Returns the last length characters, e.g. "1234567890123456" with 4 gives "3456". length
        // must be between 0 and the card number's length, and the card number must be set,
        // otherwise substring throws.
        return mCardNumber.substring(mCardNumber.length() - length, mCardNumber.length());
    }

    public void setCardNumber(String cardNumber) {
        mCardNumber = cardNumber;
    }

    public String getPayButtonText() {
        return mPayButtonText;
    }

    public void setPayButtonText(String payButtonText) {
        mPayButtonText = payButtonText;
    }

    public String getCancelButtonText() {
        return mCancelButtonText;
    }

    public void setCancelButtonText(String cancelButtonText) {
        mCancelButtonText = cancelButtonText;
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        mType = type;
    }

    public void setType(String type) {
        // Uppercases with Locale.US so "signature_elv" maps to SIGNATURE_ELV whatever the device
        // locale. A name outside Type throws IllegalArgumentException from valueOf, and null
        // throws NullPointerException.
        mType = Type.valueOf(type.toUpperCase(Locale.US));
    }

    public void setImages(Map<String, Object> images) {
        this.mImages = images;
    }

    public Map<String, String> getCardSchemeLogos() {
        // Returns null when no images are set or the "card_scheme_logo" key is absent; otherwise
        // it returns that entry as a string map.
        if (mImages != null && mImages.containsKey("card_scheme_logo")) {
            return (Map<String, String>) mImages.get("card_scheme_logo");
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return "SignatureData{" +
                "mType=" + mType +
                ", mToBusiness='" + mToBusiness + '\'' +
                ", mAmount='" + mAmount + '\'' +
                ", mCardholderName='" + mCardholderName + '\'' +
                ", mCardSchemeLogo='" + mCardSchemeLogo + '\'' +
                ", mCardNumber='" + mCardNumber + '\'' +
                ", mLegalText='" + mLegalText + '\'' +
                ", mShortLegalText='" + mShortLegalText + '\'' +
                ", mLongLegalText='" + mLongLegalText + '\'' +
                ", mPayButtonText='" + mPayButtonText + '\'' +
                ", mCancelButtonText='" + mCancelButtonText + '\'' +
                ", mImages=" + mImages +
                '}';
    }
}
