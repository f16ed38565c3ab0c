/*
 * Serializable model of one button: its name, flags, directives, optional confirmation and
 * accessories, and a display size. Setters are protected and getters public. A few query helpers
 * turn null or empty fields into booleans for callers.
 */
package com.sumup.merchant.serverdriven.model;

import java.io.Serializable;
import java.util.List;

public class ButtonData extends RefEntity implements Serializable{
    private String mName;
    private Confirmation mConfirmation;
    /**
     * Independent of mAllowed: both flags are kept and read separately.
     */
    private boolean mDisabled;
    private boolean mAllowed;
    private boolean mPrimary;
    private Directive mDirective;
    private String mAction;
    private Directive mCancelDirective;
    private String mAttachTo;
    private List<Accessory> mAccessories;
    private String mKeepHistory;
    private Skip mSkip;
    /**
     * A button that never gets setSize is MEDIUM.
     */
    private Size mSize = Size.MEDIUM;
    private boolean mProminent;

    private boolean mApplyValidation;

    public boolean isAllowed() {
        return mAllowed;
    }

    public boolean getProminent() {
        return mProminent;
    }

    public enum Size {
        LARGE,
        MEDIUM,
        SMALL
    }

    protected void setName(final String name) {mName = name;}

    protected void setConfirmation(final Confirmation confirmation) {
        mConfirmation = confirmation;
    }

    protected void setDisabled(final boolean disabled) {
        mDisabled = disabled;
    }

    public boolean isPrimary() {
        return mPrimary;
    }

    protected void setPrimary(final boolean primary) {
        mPrimary = primary;
    }

    protected void setDirective(final Directive directive) {
        mDirective = directive;
    }

    public String getAction() {
        return mAction;
    }

    protected void setAction(final String action) {
        mAction = action;
    }

    public String getAttachTo() {
        return mAttachTo;
    }

    protected void setAttachTo(final String attachTo) {
        mAttachTo = attachTo;
    }

    public boolean hasAccesories() {
        // Same check as hasAccessories: false for both a null and an empty list.
        return mAccessories != null && !mAccessories.isEmpty();
    }

    public List<Accessory> getAccessories() {
        return mAccessories;
    }

    protected void setAccessories(final List<Accessory> accessories) {
        mAccessories = accessories;
    }

    public String getKeepHistory() {
        return mKeepHistory;
    }

    protected void setKeepHistory(final String keepHistory) {
        mKeepHistory = keepHistory;
    }

    public Skip getSkip() {
        return mSkip;
    }

    protected void setSkip(final Skip skip) {
        mSkip = skip;
    }

    public String getName() {
        return mName;
    }

    public Confirmation getConfirmation() {
        return mConfirmation;
    }

    public boolean isDisabled() {
        return mDisabled;
    }

    public Directive getDirective() {
        return mDirective;
    }

    public Size getSize() {
        return mSize;
    }

    protected void setSize(final Size size) {
        mSize = size;
    }

    public Directive getCancelDirective() {
        return mCancelDirective;
    }

    public boolean hasAccessories() {
        return mAccessories != null && !mAccessories.isEmpty();
    }

    public boolean hasCancelDirective() {
        // True only when a cancel directive was set.
        return mCancelDirective != null;
    }

    public boolean hasValidConfirmation() {
        // Dereferences mConfirmation, so a confirmation must be set before calling; it is true
        // only when a notification exists and the show flag is on.
        return mConfirmation.getNotification() != null && mConfirmation.isShow();
    }

    public boolean isApplyValidation() {
        return mApplyValidation;
    }

    @Override
    public String toString() {
        // Size, the allowed, prominent and validation flags, and the cancel directive are not
        // printed.
        return new StringBuffer("Button{")
                .append("name='").append(mName).append('\'')
                .append(", confirmation=").append(mConfirmation)
                .append(", disabled=").append(mDisabled)
                .append(", primary=").append(mPrimary)
                .append(", directive=").append(mDirective)
                .append(", action='").append(mAction).append('\'')
                .append(", attachTo='").append(mAttachTo).append('\'')
                .append(", accessories=").append(mAccessories)
                .append(", keepHistory='").append(mKeepHistory).append('\'')
                .append(", skip=").append(mSkip)
                .append('}').toString();
    }
}
