package com.nornera.android.core.profile;

/**
 * Read side of the core's profile service, as the modules hold it.
 */
public interface ProfileStore
{
}
