package com.nornera.android.location;

/**
 * Marks the data objects that the location SDK's parts hand one another.
 */
public interface Event
{
}
