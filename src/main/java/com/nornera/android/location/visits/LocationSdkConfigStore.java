/*
 * Stores the location SDK settings as JSON through ControllerConfig, keeping each section as a
 * model of nullable values under a short key. toLocationSdkConfig turns those models into a
 * LocationSdkConfig. resetState clears the models in place, so a later conversion fills null
 * fields with the defaults of ServiceConfig and VisitManagerConfig. No critical-error section is
 * stored here, and the built LocationSdkConfig always creates a new one of its own.
 */
package com.nornera.android.location.visits;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.ControllerConfig;
import com.nornera.android.core.private_.DataControllerConfig;
import com.nornera.android.core.private_.JsonModel.JsonField;
import com.nornera.android.core.private_.UploadConfig;

public class LocationSdkConfigStore extends ControllerConfig
{
	public static final String TAG = LogTags.getTag( LocationSdkConfig.class );

	@JsonField(name = "scan_config")
	ScanConfigModel scanConfig;

	@JsonField(name = "serv_config")
	ServiceConfigModel serviceConfig;

	@JsonField(name = "ua_config")
	UploadConfig userApplicationsConfig;

	@JsonField(name = "vm_config")
	VisitManagerConfigModel visitManagerConfig;

	@JsonField(name = "analytics_config")
	DataControllerConfig analyticsConfig;

	public LocationSdkConfigStore(@NonNull Context context)
	{
		super( context, 0 );
	}

	@Override
	public String getUniqueName()
	{
		return "LocationSdkConfig";
	}

	@NonNull
	public LocationSdkConfig toLocationSdkConfig()
	{
		// scanConfig, serviceConfig and visitManagerConfig are dereferenced here, so they must be
		// non-null. The two raw configs may be null, because LocationSdkConfig replaces a null
		// section with a new instance.
		return new LocationSdkConfig.LocationSdkConfigBuilder()
				.setScanConfig( scanConfig.toScanConfig() )
				.setServiceConfig( serviceConfig.toServiceConfig() )
				.setUserApplicationsConfig( userApplicationsConfig )
				.setVisitManagerConfig( visitManagerConfig.toVisitManagerConfig() )
				.setAnalyticsConfig( analyticsConfig )
				.build();
	}

	@Override
	protected void onUpgrade(int oldVersion, @NonNull String oldModelString)
	{
		// No upgrades
	}

	@Override
	protected void onDowngrade(int newVersion, @NonNull String newerVersionString)
	{
		// No downgrades
	}

	@Override
	public void resetState()
	{
		// Models are cleared rather than replaced, and their all-null fields select defaults on
		// conversion; for example, a null idle lifespan becomes 180000 ms, which is three minutes,
		// in ServiceConfig.
		this.serverUpdateTime = DEFAULT_INTERVAL;

		if ( scanConfig != null )
		{
			scanConfig.clear();
		}
		else
		{
			scanConfig = new ScanConfigModel();
		}

		if ( serviceConfig != null )
		{
			serviceConfig.clear();
		}
		else
		{
			serviceConfig = new ServiceConfigModel();
		}

		if ( userApplicationsConfig != null )
		{
			userApplicationsConfig.resetDefaults();
		}
		else
		{
			userApplicationsConfig = new UploadConfig();
		}

		if ( visitManagerConfig != null )
		{
			visitManagerConfig.clear();
		}
		else
		{
			visitManagerConfig = new VisitManagerConfigModel();
		}

		if ( analyticsConfig != null )
		{
			analyticsConfig.resetDefaults();
		}
		else
		{
			analyticsConfig = new DataControllerConfig();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized boolean save(@NonNull Context context)
	{
		// Synchronized on this store, so concurrent saves through one instance run one at a time.
		return super.save( context );
	}
}
