package com.nornera.android.location.visits;

import android.content.Context;

import com.nornera.android.core.profile.BaseProfile;
import com.nornera.android.core.profile.ProfileFactory;

/**
 * Builds a {@link LocationProfile} and loads its
 * location-related data.
 */

public class LocationProfileFactory extends ProfileFactory
{
    @Override
    public BaseProfile buildProfile(Context context)
    {
        return createProfile(context);
    }

    private LocationProfileFactory()
    {
        super(LocationProfile.class, LocationModuleLocator.getClock(), LocationModuleLocator.getDisplayHelper());
    }

    public LocationProfile createProfile(Context context)
    {
        LocationProfile profile = (LocationProfile) super.buildProfile(context);

        // filterRuntimePermissions reads the list filled by loadPermissions, so this order must be
        // kept.
        LocationProfile.loadPermissions(context, profile);
        LocationProfile.filterRuntimePermissions(context, profile);
        LocationProfile.loadPlayServicesInfo(context, profile);
        LocationProfile.loadWifiState(profile);
        LocationProfile.loadGpsState(context, profile);
        LocationProfile.loadUserProfile(context, profile);

        return profile;
    }

    /**
     * Starts an instance of a new {@link LocationProfileFactory} and
     * builds up a complete LocationProfile.
     *
     * @param context The {@link Context} to use.
     * @return The generated profile.
     */
    public static LocationProfile create(Context context)
    {
        // The constructor is private, so this is the only way to get a profile from outside the
        // class.
        return new LocationProfileFactory().createProfile(context);
    }

}
