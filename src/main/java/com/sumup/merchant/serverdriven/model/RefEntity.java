package com.sumup.merchant.serverdriven.model;

import java.io.Serializable;
import java.util.List;

/**
 * A server-driven element that others find by its reference name.
 */
public class RefEntity implements Serializable {
    protected String mRef;

    /**
     * Returns the first entity whose reference is ref, or null.
     */
    protected static <T extends RefEntity> T getEntity(List<T> entities, String ref) {
        for (T entity : entities) {
            if (entity.mRef != null && entity.mRef.equals(ref)) {
                return entity;
            }
        }
        return null;
    }
}
