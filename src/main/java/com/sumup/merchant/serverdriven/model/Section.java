package com.sumup.merchant.serverdriven.model;

import java.util.Collections;
import java.util.List;

/**
 * A part of a screen holding input fields.
 */
public class Section extends RefEntity {
    private List<Field> mFields;

    public Field getField(final String key) {
        return getEntity(mFields == null ? Collections.<Field>emptyList() : mFields, key);
    }
}
