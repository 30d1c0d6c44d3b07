package com.nornera.android.core.profile;

/**
 * The core's profile service.
 */
public interface ProfileManager extends ProfileStore
{
}
