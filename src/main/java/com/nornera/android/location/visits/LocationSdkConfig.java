package com.nornera.android.location.visits;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.private_.CriticalErrorRequests;
import com.nornera.android.core.private_.DataControllerConfig;
import com.nornera.android.core.private_.RequestType;
import com.nornera.android.core.private_.UploadConfig;

/**
 * Configuration object for the LocationSdk.
 */
public class LocationSdkConfig
{
	/**
	 * Never null after either constructor, since both fill a missing part with a default instance,
	 * even though the getters are marked nullable.
	 */
	private ScanConfig scanConfig;
	private ServiceConfig serviceConfig;
	private UploadConfig userApplicationsConfig;
	private VisitManagerConfig visitManagerConfig;

	private static final RequestType ANALYTICS_DEFAULTS = LocationAnalyticsRequests.getRequestType();
	private static final RequestType CRITICAL_ERROR_DEFAULTS = CriticalErrorRequests.getRequestType();
	@VisibleForTesting
	public DataControllerConfig analyticsConfig;
	@VisibleForTesting
	public DataControllerConfig criticalErrorConfig;

	/**
	 * Unset builder parts get default instances; the critical error config is never taken from the
	 * builder and always starts fresh.
	 */
	private LocationSdkConfig(@NonNull LocationSdkConfigBuilder builder)
	{
		scanConfig = builder.scanConfig != null ? builder.scanConfig : new ScanConfig();
		serviceConfig = builder.serviceConfig != null ? builder.serviceConfig : new ServiceConfig();
		userApplicationsConfig = builder.userApplicationsConfig != null ? builder.userApplicationsConfig : new UploadConfig();
		visitManagerConfig = builder.visitManagerConfig != null ? builder.visitManagerConfig : new VisitManagerConfig();
		analyticsConfig = builder.analyticsConfig != null ? builder.analyticsConfig : new DataControllerConfig();
		criticalErrorConfig = new DataControllerConfig();
	}

	/**
	 * Initialize the config with defaults
	 */
	public LocationSdkConfig()
	{
		resetToDefaults();
	}

	/**
	 * Get the currently set {@link ScanConfig}
	 *
	 * @return the currently set {@link ScanConfig}.
	 */
	@Nullable
	public ScanConfig getScanConfig()
	{
		return scanConfig;
	}

	/**
	 * Get the currently set {@link ServiceConfig}
	 *
	 * @return the currently set {@link ServiceConfig}.
	 */
	@Nullable
	public ServiceConfig getServiceConfig()
	{
		return serviceConfig;
	}

	/**
	 * Get the currently set {@link UploadConfig}
	 *
	 * @return the currently set {@link UploadConfig}.
	 */
	@Nullable
	public UploadConfig getUserApplicationsConfig()
	{
		return userApplicationsConfig;
	}

	/**
	 * Get the currently set {@link VisitManagerConfig}
	 *
	 * @return the currently set {@link VisitManagerConfig}.
	 */
	@Nullable
	public VisitManagerConfig getVisitManagerConfig()
	{
		return visitManagerConfig;
	}

	/**
	 * Get the analytics config
	 *
	 * @return the analytics config
	 */
	@NonNull
	public DataControllerConfig getAnalyticsConfig()
	{
		// Missing settings are written into the held config object itself, so the defaults stay
		// after the first call; when analyticsConfig is null the filled object is a new one and is
		// not kept.
		DataControllerConfig config = analyticsConfig != null ? analyticsConfig : new DataControllerConfig();

		if ( config.getService() == null )
		{
			config.setService( ANALYTICS_DEFAULTS );
		}

		if ( config.getDataControllerId() == null )
		{
			config.setDataControllerId( "NorneRaLocationAnalyticsLogs" );
		}

		if ( config.getDatabaseName() == null )
		{
			config.setDatabaseName( "NorneRaLocationAnalyticsLogs" );
		}

		// A database version of 0 counts as unset and becomes 1.
		if ( config.getDatabaseVersion() == 0 )
		{
			config.setDatabaseVersion( 1 );
		}

		return config;
	}

	/**
	 * Get the critical error logging config
	 *
	 * @return the critical error logging config
	 */
	@NonNull
	public DataControllerConfig getCriticalErrorConfig()
	{
		// Same defaulting as getAnalyticsConfig, but with the critical error service, id and
		// database name.
		DataControllerConfig config = criticalErrorConfig != null ? criticalErrorConfig : new DataControllerConfig();

		if ( config.getService() == null )
		{
			config.setService( CRITICAL_ERROR_DEFAULTS );
		}

		if ( config.getDataControllerId() == null )
		{
			config.setDataControllerId( "NorneRaLocationCriticalErrorLogs" );
		}

		if ( config.getDatabaseName() == null )
		{
			config.setDatabaseName( "NorneRaLocationCriticalError" );
		}

		if ( config.getDatabaseVersion() == 0 )
		{
			config.setDatabaseVersion( 1 );
		}

		return config;
	}

	/**
	 * Resets existing parts in place, or creates them when null, so every part is non-null
	 * afterwards.
	 */
	public void resetToDefaults()
	{
		if ( scanConfig != null )
		{
			scanConfig.resetDefaults();
		}
		else
		{
			scanConfig = new ScanConfig();
		}

		if ( serviceConfig != null )
		{
			serviceConfig.resetToDefaults();
		}
		else
		{
			serviceConfig = new ServiceConfig();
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
			visitManagerConfig.resetToDefaults();
		}
		else
		{
			visitManagerConfig = new VisitManagerConfig();
		}

		if ( analyticsConfig != null )
		{
			analyticsConfig.resetDefaults();
		}
		else
		{
			analyticsConfig = new DataControllerConfig();
		}

		if ( criticalErrorConfig != null )
		{
			criticalErrorConfig.resetDefaults();
		}
		else
		{
			criticalErrorConfig = new DataControllerConfig();
		}
	}

	@Override
	public boolean equals(Object o)
	{
		if ( this == o )
		{
			return true;
		}
		if ( o == null || getClass() != o.getClass() )
		{
			return false;
		}

		LocationSdkConfig that = (LocationSdkConfig) o;

		if ( scanConfig != null ? !scanConfig.equals( that.scanConfig ) : that.scanConfig != null )
		{
			return false;
		}
		if ( serviceConfig != null ? !serviceConfig.equals( that.serviceConfig ) : that.serviceConfig != null )
		{
			return false;
		}
		if ( userApplicationsConfig != null ? !userApplicationsConfig.equals( that.userApplicationsConfig ) : that.userApplicationsConfig != null )
		{
			return false;
		}
		if ( visitManagerConfig != null ? !visitManagerConfig.equals( that.visitManagerConfig ) : that.visitManagerConfig != null )
		{
			return false;
		}
		if ( analyticsConfig != null ? !analyticsConfig.equals( that.analyticsConfig ) : that.analyticsConfig != null )
		{
			return false;
		}
		// Compares all six parts with null-safe checks, matching the fields that hashCode uses.
		return criticalErrorConfig != null ? criticalErrorConfig.equals( that.criticalErrorConfig ) : that.criticalErrorConfig == null;

	}

	@Override
	public int hashCode()
	{
		int result = scanConfig != null ? scanConfig.hashCode() : 0;
		result = 31 * result + ( serviceConfig != null ? serviceConfig.hashCode() : 0 );
		result = 31 * result + ( userApplicationsConfig != null ? userApplicationsConfig.hashCode() : 0 );
		result = 31 * result + ( visitManagerConfig != null ? visitManagerConfig.hashCode() : 0 );
		result = 31 * result + ( analyticsConfig != null ? analyticsConfig.hashCode() : 0 );
		result = 31 * result + ( criticalErrorConfig != null ? criticalErrorConfig.hashCode() : 0 );
		return result;
	}

	@Override
	public String toString()
	{
		// Calls toString on each part directly, which relies on all of them being non-null.
		return "LocationSdkConfig{" +
				"scanConfig=" + scanConfig.toString() +
				", serviceConfig=" + serviceConfig.toString() +
				", userApplicationsConfig=" + userApplicationsConfig.toString() +
				", visitManagerConfig=" + visitManagerConfig.toString() +
				", locationAnalyticsConfig=" + analyticsConfig.toString() +
				", criticalErrorConfig=" + criticalErrorConfig.toString() +
				'}';
	}

	/**
	 * Builder used to create an instance of {@link LocationSdkConfig}
	 */
	public static class LocationSdkConfigBuilder
	{
		/**
		 * Builder fields stay null until set; the LocationSdkConfig constructor replaces nulls
		 * with defaults.
		 */
		private ScanConfig scanConfig;
		private ServiceConfig serviceConfig;
		private UploadConfig userApplicationsConfig;
		private VisitManagerConfig visitManagerConfig;
		private DataControllerConfig analyticsConfig;

		/**
		 * Initializes the builder of the Config class.
		 */
		public LocationSdkConfigBuilder()
		{

		}

		/**
		 * Set the {@link ScanConfig} that has been initialized with all the different properties needed
		 * for the scanning.
		 *
		 * @param scanConfig holds all the different properties related with the scanning.
		 * @return the current {@link LocationSdkConfigBuilder}
		 */
		public LocationSdkConfigBuilder setScanConfig(@NonNull ScanConfig scanConfig)
		{
			this.scanConfig = scanConfig;
			return this;
		}

		/**
		 * Set a custom config for the service configuration parameters.
		 *
		 * @param serviceConfig holds all the different properties related with {@link ServiceConfig}.
		 * @return the current {@link LocationSdkConfigBuilder}
		 */
		public LocationSdkConfigBuilder setServiceConfig(@NonNull ServiceConfig serviceConfig)
		{
			this.serviceConfig = serviceConfig;
			return this;
		}

		/**
		 * Set a custom config for the user applications.
		 *
		 * @param usersApplicationsConfig holds all the different properties related with {@link UploadConfig}.
		 * @return the current {@link LocationSdkConfigBuilder}
		 */
		public LocationSdkConfigBuilder setUserApplicationsConfig(@NonNull UploadConfig usersApplicationsConfig)
		{
			this.userApplicationsConfig = usersApplicationsConfig;
			return this;
		}

		/**
		 * Set a custom config for the visit manager.
		 *
		 * @param visitManagerConfig holds all the different properties related with {@link VisitManagerConfig}.
		 * @return the current {@link LocationSdkConfigBuilder}
		 */
		public LocationSdkConfigBuilder setVisitManagerConfig(@NonNull VisitManagerConfig visitManagerConfig)
		{
			this.visitManagerConfig = visitManagerConfig;
			return this;
		}

		/**
		 * Set a config for the location analytics.
		 *
		 * @param locationAnalyticsConfig holds all the different properties relate with {@link DataControllerConfig}.
		 * @return the current {@link LocationSdkConfigBuilder}
		 */
		public LocationSdkConfigBuilder setAnalyticsConfig(@NonNull DataControllerConfig locationAnalyticsConfig)
		{
			this.analyticsConfig = locationAnalyticsConfig;
			return this;
		}

		/**
		 * Builds a {@link LocationSdkConfig} instance containing all the necessary properties.
		 *
		 * @return the {@link LocationSdkConfig} that has been initialized with all the different properties.
		 */
		@NonNull
		public LocationSdkConfig build()
		{
			return new LocationSdkConfig( this );
		}
	}

}
