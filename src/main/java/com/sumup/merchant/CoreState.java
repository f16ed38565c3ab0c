package com.sumup.merchant;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * The SDK's shared state: the event bus its parts talk over and one instance of each injected
 * model or service.
 */
public class CoreState {
    private static final CoreState sInstance = new CoreState();
    /** Receipt printing is part of this SDK build. */
    private static final boolean PRINTING_ENABLED = true;

    private final Map<Class<?>, Object> mInstances = new HashMap<>();

    public static CoreState Instance() {
        return sInstance;
    }

    public static EventBus getBus() {
        return EventBus.getDefault();
    }

    public static boolean isPrintingEnabled() {
        return PRINTING_ENABLED;
    }

    /**
     * Fills each @Inject field of target with the shared instance of the field's type, created
     * on first use.
     */
    public synchronized void inject(Object target) {
        try {
            for (Field field : target.getClass().getDeclaredFields()) {
                if (field.isAnnotationPresent(Inject.class)) {
                    Object instance = mInstances.get(field.getType());
                    if (instance == null) {
                        instance = field.getType().getDeclaredConstructor().newInstance();
                        mInstances.put(field.getType(), instance);
                    }
                    field.setAccessible(true);
                    field.set(target, instance);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot inject " + target, e);
        }
    }
}
