/*
 * Serializable model of an accessory holding image references and an optional regex. The regex is
 * compiled on demand and the compiled form is cached. Equality and hashing use the image, image
 * data and regex strings only.
 */
package com.sumup.merchant.serverdriven.model;

import java.io.Serializable;
import java.util.Map;
import java.util.regex.Pattern;

public class Accessory implements Serializable {
    private String mImage;
    private String mImageData;
    private String mRegex;
    /**
     * Holds the compiled form of mRegex, filled on the first getRegexPattern call and reused
     * afterwards.
     */
    private Pattern mRegexPattern;
    private Map<String, String> mImageMultiRes;

    public String getImage() {
        return mImage;
    }

    public String getImageData() {
        return mImageData;
    }

    public String getRegex() {
        return mRegex;
    }

    public Map<String, String> getImageMultiRes() {
        return mImageMultiRes;
    }

    public Pattern getRegexPattern() {
        // Compiles only when a regex exists and nothing is cached yet; a null regex yields null,
        // and malformed syntax throws PatternSyntaxException from Pattern.compile.
        if (mRegex != null && mRegexPattern == null) {
            mRegexPattern = Pattern.compile(mRegex);
        }
        return mRegexPattern;
    }

    protected void setImage(String image) {
        mImage = image;
    }

    protected void setRegex(String regex) {
        mRegex = regex;
    }

    protected void setImageMultiRes(Map<String, String> imageMultiRes) {
        mImageMultiRes = imageMultiRes;
    }

    @Override
    public String toString() {
        // The multi-resolution map and the compiled pattern are not printed.
        return new StringBuffer("Accessory{")
                .append("image='").append(mImage).append('\'')
                .append(", imageData='").append(mImageData).append('\'')
                .append(", regex='").append(mRegex).append('\'')
                .append('}')
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Accessory accessory = (Accessory) o;

        // Null-safe comparison: two null images match, and null against non-null does not.
        if (mImage != null ? !mImage.equals(accessory.mImage) : accessory.mImage != null) {
            return false;
        }
        if (mImageData != null ? !mImageData.equals(accessory.mImageData) : accessory.mImageData != null) {
            return false;
        }
        if (mRegex != null ? !mRegex.equals(accessory.mRegex) : accessory.mRegex != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals with factor 31, so equal objects hash alike;
        // with all three null the result is 0.
        int result = mImage != null ? mImage.hashCode() : 0;
        result = 31 * result + (mImageData != null ? mImageData.hashCode() : 0);
        result = 31 * result + (mRegex != null ? mRegex.hashCode() : 0);
        return result;
    }
}
