package com.nornera.android.core.private_;

/**
 * Marks a component that ServiceRegistry can hold.
 */
public interface Service
{
}
