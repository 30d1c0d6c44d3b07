package com.nornera.android.core.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Factories registered by class; a class with a registered factory is built by it instead of its
 * own constructor (for example to inject a replacement).
 */
public final class InstanceRegistry
{
    /**
     * ConcurrentHashMap lets registration and lookup run on any thread; it rejects null keys and
     * null values.
     */
    private static final Map<Class<?>, Object> factories = new ConcurrentHashMap<>();

    private InstanceRegistry() {}

    public static void register(Class<?> type, Object factory)
    {
        // A second registration for the same class replaces the first; a null type or factory
        // throws NullPointerException.
        factories.put(type, factory);
    }

    /**
     * @return the factory registered for the class, or null when there is none.
     */
    public static Object getFactory(Class<?> type)
    {
        // The factory comes back as Object, so the caller casts it; a null type throws
        // NullPointerException.
        return factories.get(type);
    }
}
