/*
 * Serializable model of one field validation rule: type, optional flag, final and while-typing
 * regexes with their error texts, an equality target and a phone spec. Both regexes are compiled
 * on first request and cached in separate fields.
 */
package com.sumup.merchant.serverdriven.model;

import java.io.Serializable;
import java.util.regex.Pattern;

public class Validation implements Serializable {

    public enum Type {
        PHONE, // Validation over phone number field
        LUHN // Validation to card number field
    }

    /**
     * Boxed, so isOptional returns null until setOptional is called.
     */
    private Boolean mOptional;
    private Type mType;
    private String mRegex;
    private String mRegexDuringTyping;
    private String mErrorDuringTyping;
    private String mErrorMessage;
    private String mMatches;
    private PhoneSpec mPhoneSpec;

    /**
     * Compiled form of mRegex, filled by getRegexPattern.
     */
    private Pattern mRegexPattern;
    /**
     * Compiled form of mRegexDuringTyping, filled by getRegexWhileTypingPattern.
     */
    private Pattern mRegexTypingPattern;

    @Override
    public String toString() {
        // The typing error text and the phone spec are not printed.
        return new StringBuffer("Validation{")
                .append("optional='").append(mOptional).append('\'')
                .append(", type='").append(mType).append('\'')
                .append(", regex='").append(mRegex).append('\'')
                .append(", regexDuringTyping='").append(mRegexDuringTyping).append('\'')
                .append(", errorMessage='").append(mErrorMessage).append('\'')
                .append(", matches='").append(mMatches).append('\'')
                .append('}')
                .toString();
    }

    public String getErrorDuringTyping() {
        return mErrorDuringTyping;
    }

    public Boolean isOptional() {
        return mOptional;
    }

    protected void setOptional(final boolean optional) {
        mOptional = optional;
    }

    public Type getType() {
        return mType;
    }

    protected void setType(final Type type) {
        mType = type;
    }

    public String getRegex() {
        return mRegex;
    }

    protected void setRegex(final String regex) {
        mRegex = regex;
    }

    public String getRegexDuringTyping() {
        return mRegexDuringTyping;
    }

    protected void setRegexDuringTyping(final String regexDuringTyping) {
        mRegexDuringTyping = regexDuringTyping;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public PhoneSpec getPhoneSpec() {
        return mPhoneSpec;
    }

    protected void setErrorMessage(final String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getMatches() {
        return mMatches;
    }

    protected void setMatches(final String matches) {
        mMatches = matches;
    }

    public Pattern getRegexPattern() {
        // Compiles once when a regex exists; a null regex gives null, and invalid syntax throws
        // PatternSyntaxException.
        if (mRegex != null && mRegexPattern == null) {
            mRegexPattern = Pattern.compile(mRegex);
        }
        return mRegexPattern;
    }

    public Pattern getRegexWhileTypingPattern() {
        // Same caching as getRegexPattern, applied to the while-typing regex.
        if (mRegexDuringTyping != null && mRegexTypingPattern == null) {
            mRegexTypingPattern = Pattern.compile(mRegexDuringTyping);
        }
        return mRegexTypingPattern;
    }
}
