package com.nornera.android.core.util;

/**
 * Factory types that can be registered in {@link InstanceRegistry} to replace how a class is built.
 */
public final class Factories
{
    /**
     * Not instantiable; the class only groups the factory interfaces.
     */
    private Factories() {}

    /**
     * Builds an instance from the arguments its caller would otherwise pass to the constructor.
     */
    public interface InstanceFactory
    {
        /**
         * Arguments arrive in the constructor's order; the caller casts the result.
         */
        Object create(Object... args);
    }
}
