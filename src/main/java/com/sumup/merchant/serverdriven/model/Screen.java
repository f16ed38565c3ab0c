/*
 * Serializable model of one server-sent screen: type, texts, sections, buttons, images and a
 * free-form supplementary map. List getters never return null, and section and button lookups by
 * key go through the inherited getEntity. getSuppInfo with a class gives typed access to the
 * supplementary map.
 */
package com.sumup.merchant.serverdriven.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Screen extends RefEntity implements Serializable {

    public enum Type {
        GENERIC_TABLE,
        PAYMENT_OPTIONS,
        INFORMATION,
        READ_CARD,
        SMS_ENTRY,
        MANUAL_PAYMENT,
        RECEIPT,
        APP_SELECT,
        TX_FAILED,
        SIGNATURE,
        INSTALLMENTS,
        TRANSACTION_PROGRESS,
        TIPPING,
        STONE_PAYMENT
    }

    private Type mType;
    private String mTitle;
    private String mSubtitle;
    private String mUrl;
    private List<Section> mSections;
    private List<ButtonData> mButtons;
    private Map<String, String> mImage;
    private boolean mSkippable;
    private Map<String, Object> mSuppInfo;
    private SwitchControl mSwitchControl;
    private String mText;
    private String mMessage;
    private Integer mProgress;
    private Animation mAnimation;

    public static final String IMAGES = "images";
    public static final String RECEIPT_URLS = "receipt_urls";

    public Map<String, Object> getSuppInfo() {
        return mSuppInfo;
    }

    /**
     * Returns null when the map is absent, the key is missing, the value is null, or it is of
     * another type. For example, an Integer stored under a key asked for as String.class gives
     * null.
     */
    public <T> T getSuppInfo(final String key, Class<T> c) {
        if (mSuppInfo == null || !mSuppInfo.containsKey(key)) {
            return null;
        }
        Object value = getSuppInfo().get(key);
        if (c.isInstance(value)) {
            return c.cast(value);
        }
        return null;
    }

    public String getMessage() {
        return mMessage;
    }

    public Integer getProgress() {
        return mProgress;
    }

    public boolean isSkippable() {
        return mSkippable;
    }

    public String getText() {
        return mText;
    }

    public SwitchControl getSwitchControl() {
        return mSwitchControl;
    }

    public boolean hasSwitchControl() {
        return mSwitchControl != null;
    }

    public Screen.Type getType() {
        return mType;
    }

    protected void setType(final Screen.Type type) {
        mType = type;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public List<Section> getSections() {
        // A null list becomes the immutable empty list, which is kept for later calls.
        if (mSections == null) {
            mSections = Collections.emptyList();
        }
        return mSections;
    }

    public Section getSection(final String key) {
        // Passes the never-null list from getSections to the inherited getEntity.
        return getEntity(getSections(), key);
    }

    public List<ButtonData> getButtons() {
        if (mButtons == null) {
            mButtons = Collections.emptyList();
        }
        return mButtons;
    }

    public ButtonData getButton(final String key) {
        // Same pattern as getSection, over the never-null button list.
        return getEntity(getButtons(), key);
    }

    public Map<String, String> getImage() {
        return mImage;
    }

    public Animation getAnimation() {
        return mAnimation;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so unset sections or buttons show as null even though the getters
        // return empty lists.
        return "Screen{" +
                "ref='" + mRef + '\'' +
                ", type='" + mType + '\'' +
                ", title='" + mTitle + '\'' +
                ", subtitle='" + mSubtitle + '\'' +
                ", sections=" + mSections +
                ", buttons=" + mButtons +
                '}';
    }
}
