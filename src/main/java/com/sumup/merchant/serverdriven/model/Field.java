package com.sumup.merchant.serverdriven.model;

/**
 * An input field of a section, with its validation rules.
 */
public class Field extends RefEntity {
    private Validation mValidation;

    public Validation getValidation() {
        return mValidation;
    }
}
