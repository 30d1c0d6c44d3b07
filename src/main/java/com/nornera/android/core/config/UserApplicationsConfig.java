/*
 * Holds two settings read from JSON keys, an upload interval in milliseconds and a flag for the
 * installed-apps upload, and compares instances by both values. Each constructor calls reset()
 * first, so a default-built instance equals one parsed from JSON that has neither key.
 */
package com.nornera.android.core.config;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.serialization.json.JsonableModel;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class UserApplicationsConfig extends JsonableModel
{
    /**
     * Seven days in milliseconds: 7 × 86,400,000 = 604,800,000.
     */
    private static final long DEFAULT_UPLOAD_INTERVAL = TimeUnit.DAYS.toMillis( 7 );

    @JsonField(key = "inter_upload")
    @VisibleForTesting
    long uploadInterval;

    @JsonField(key = "inst_pkgs_enabled")
    @VisibleForTesting
    boolean installedAppsEnabled;

    /**
     * Starts from the defaults of reset(), so keys absent from the JSON keep the seven day interval
     * and the disabled upload.
     */
    public UserApplicationsConfig( JSONObject jsonObject ) throws InvalidMappingException
    {
        reset();
        parseFromJSON( jsonObject );
    }

    public UserApplicationsConfig()
    {
        reset();
    }

    public long getIntervalBetweenEachUpload()
    {
        return uploadInterval;
    }

    public boolean isInstalledAppsUploadEnabled()
    {
        return installedAppsEnabled;
    }

    /**
     * Public, so calling it after parsing discards any values read from JSON.
     */
    public void reset()
    {
        uploadInterval = DEFAULT_UPLOAD_INTERVAL;
        installedAppsEnabled = false;
    }

    @Override
    public boolean equals( Object obj )
    {
        if( this == obj )
        {
            return true;
        }

        if( null == obj || getClass() != obj.getClass() )
        {
            return false;
        }

        UserApplicationsConfig that = (UserApplicationsConfig) obj;

        return uploadInterval == that.uploadInterval && installedAppsEnabled == that.installedAppsEnabled;

    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit interval into an int by XORing its high half into its low half; the
        // default 604,800,000 fits in 32 bits, so this step leaves it unchanged.
        int result = (int) ( uploadInterval ^ ( uploadInterval >>> 32 ) );
        result = 31 * result + ( installedAppsEnabled ? 1 : 0 );
        return result;
    }
}
