package com.nornera.android.location.visits;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Configuration related to the visit manager.
 */
public class VisitManagerConfig
{
	/**
	 * Default time to wait before polling for a location
	 */
	public static final long DEFAULT_SLEEP_LATENCY = TimeUnit.MINUTES.toMillis( 10 );

	/**
	 * Default max time to wait before polling for a location.
	 */
	public static final long DEFAULT_MAX_SLEEP_LATENCY = TimeUnit.HOURS.toMillis( 3 );

	/**
	 * Default refresh latency
	 */
	public static final long DEFAULT_REFRESH_LATENCY = TimeUnit.HOURS.toMillis( 8 );

	/**
	 * Default relevant time in millis
	 */
	public static final long DEFAULT_RELEVANT_TIME = TimeUnit.MINUTES.toMillis( 3 );

	/**
	 * Default value for the meaningful times configuration.
	 */
	public static final List<MeaningfulTime> DEFAULT_MEANINGFUL_TIMES = createDefaultMeaningfulTimes();

	/**
	 * Boolean which controls the functionality of the visit manager.
	 */
	private boolean enabled;

	/**
	 * The default geofence radius.
	 */
	private int geofenceDefaultRadius;

	/**
	 * The geofence max radius.
	 */
	private int geofenceMaxRadius;

	/**
	 * Default time to wait before polling for a location
	 */
	private long defaultSleepLatency;

	/**
	 * Max time to wait before polling for a location
	 */
	private long maxSleepLatency;

	/**
	 * Refresh latency
	 */
	private long refreshLatency;

	/**
	 * The relevant time in millis
	 */
	private long relevantTime;

	/**
	 * Boolean which controls whether proximity alerts are enabled.
	 */
	private boolean proximityAlertEnabled;

	/**
	 * List of meaningful times of day that have been set by the config request or the default values.
	 */
	private List<MeaningfulTime> meaningfulTimes;

	/**
	 * Boolean which controls whether caching is enabled.
	 */
	private boolean cacheEnabled;

	/**
	 * The cache size.
	 */
	private int cacheSize;

	/**
	 * The maximum runs per interval.
	 */
	private int maxRunsPerInterval;

	/**
	 * The exponential backoff threshold.
	 */
	private int expThreshold;

	/**
	 * The type of the transit backoff policy that will be used.
	 */
	private int transitBackoff;

	/**
	 * Defaults: disabled, radius 500 up to 4000, sleep 10 min (600000 ms) up to 3 h (10800000 ms),
	 * refresh 8 h (28800000 ms), relevant time 3 min, cache size 10, 10 runs, threshold 6 and
	 * constant backoff (0).
	 */
	public VisitManagerConfig()
	{
		resetToDefaults();
	}

	/**
	 * Each null builder value takes the same default that resetToDefaults assigns; the two places
	 * must be changed together or built and reset configs will differ.
	 */
	private VisitManagerConfig(@NonNull VisitManagerConfigBuilder builder)
	{
		this.enabled = builder.enabled != null ? builder.enabled : false;
		this.geofenceDefaultRadius = builder.geofenceDefaultRadius != null ? builder.geofenceDefaultRadius : 500;
		this.geofenceMaxRadius = builder.geofenceMaxRadius != null ? builder.geofenceMaxRadius : 4000;
		this.defaultSleepLatency = builder.defaultSleepLatency != null ? builder.defaultSleepLatency : DEFAULT_SLEEP_LATENCY;
		this.maxSleepLatency = builder.maxSleepLatency != null ? builder.maxSleepLatency : DEFAULT_MAX_SLEEP_LATENCY;
		this.refreshLatency = builder.refreshLatency != null ? builder.refreshLatency : DEFAULT_REFRESH_LATENCY;
		this.relevantTime = builder.relevantTime != null ? builder.relevantTime : DEFAULT_RELEVANT_TIME;
		this.proximityAlertEnabled = builder.proximityAlertEnabled != null ? builder.proximityAlertEnabled : false;
		// A null list takes the shared default list object, so every instance without its own list
		// holds the same list.
		this.meaningfulTimes = builder.meaningfulTimes != null ? builder.meaningfulTimes : DEFAULT_MEANINGFUL_TIMES;
		this.cacheEnabled = builder.cacheEnabled != null ? builder.cacheEnabled : false;
		this.cacheSize = builder.cacheSize != null ? builder.cacheSize : 10;
		this.maxRunsPerInterval = builder.maxRunsPerInterval != null ? builder.maxRunsPerInterval : 10;
		this.expThreshold = builder.expThreshold != null ? builder.expThreshold : 6;
		// 0 is constant and 1 is linear, as produced by the model's getTransitBackoffType.
		this.transitBackoff = builder.transitBackoff != null ? builder.transitBackoff : 0;
	}

	/**
	 * Returns whether the visit manager functionality is enabled or not.
	 *
	 * @return true if it is enabled or false if is not.
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Returns the geofence radius size.
	 *
	 * @return the geofence radius size.
	 */
	public int getGeofenceDefaultRadius()
	{
		return geofenceDefaultRadius;
	}

	/**
	 * Returns the max geofence size.
	 *
	 * @return the max geofence size.
	 */
	public int getGeofenceMaxRadius()
	{
		return geofenceMaxRadius;
	}

	/**
	 * Returns the default time to wait before polling for a location in millis.
	 *
	 * @return default time to wait before polling for a location in millis.
	 */
	public long getDefaultSleepLatency()
	{
		return defaultSleepLatency;
	}

	/**
	 * Returns the max time to wait before polling for a location in millis.
	 *
	 * @return max time to wait before polling for a location in millis.
	 */
	public long getMaxSleepLatency()
	{
		return maxSleepLatency;
	}

	/**
	 * Returns the refresh latency.
	 *
	 * @return the refresh latency.
	 */
	public long getRefreshLatency()
	{
		return refreshLatency;
	}

	/**
	 * Returns the relevant time in millis.
	 *
	 * @return the relevant time in millis.
	 */
	public long getRelevantTime()
	{
		return relevantTime;
	}

	/**
	 * Returns whether proximity alerts are enabled or not.
	 *
	 * @return true if it is enabled or false if is not.
	 */
	public boolean isProximityAlertEnabled()
	{
		return proximityAlertEnabled;
	}

	/**
	 * Returns the list of all the meaningful times of day that have been set by the config or the default values.
	 *
	 * @return the list of {@link MeaningfulTime}.
	 */
	@NonNull
	public List<MeaningfulTime> getMeaningfulTimes()
	{
		// Can be the shared DEFAULT_MEANINGFUL_TIMES list, so a caller that changes it changes the
		// default for every instance.
		return meaningfulTimes;
	}

	/**
	 * Returns whether the caching mechanism will be enabled or not.
	 *
	 * @return true if it will be enabled, false otherwise.
	 */
	public boolean isCacheEnabled()
	{
		return cacheEnabled;
	}

	/**
	 * Returns the size of the cache.
	 *
	 * @return cache size.
	 */
	public int getCacheSize()
	{
		return cacheSize;
	}

	/**
	 * Returns the maximum runs per interval.
	 *
	 * @return maximum runs.
	 */
	public int getMaxRunsPerInterval()
	{
		return maxRunsPerInterval;
	}

	/**
	 * Returns the exponential backoff threshold.
	 *
	 * @return the exponential threshold
	 */
	public int getExponentialThreshold()
	{
		return expThreshold;
	}

	/**
	 * Returns the type of the transit backoff policy.
	 *
	 * @return the backoff type
	 */
	public int getTransitBackoff()
	{
		return transitBackoff;
	}

	/**
	 * Reset the values of the config to the defaults ones.
	 */
	public void resetToDefaults()
	{
		this.enabled = false;
		this.geofenceDefaultRadius = 500;
		this.geofenceMaxRadius = 4000;
		this.defaultSleepLatency = DEFAULT_SLEEP_LATENCY;
		this.maxSleepLatency = DEFAULT_MAX_SLEEP_LATENCY;
		this.refreshLatency = DEFAULT_REFRESH_LATENCY;
		this.relevantTime = DEFAULT_RELEVANT_TIME;
		this.proximityAlertEnabled = false;
		// Points to the shared default list rather than a copy.
		this.meaningfulTimes = DEFAULT_MEANINGFUL_TIMES;
		this.cacheEnabled = false;
		this.cacheSize = 10;
		this.maxRunsPerInterval = 10;
		this.expThreshold = 6;
		this.transitBackoff = 0;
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

		VisitManagerConfig that = (VisitManagerConfig) o;

		// Every field takes part, the list included with a null-safe check, matching hashCode.
		return enabled == that.enabled &&
				proximityAlertEnabled == that.proximityAlertEnabled &&
				cacheEnabled == that.cacheEnabled &&
				cacheSize == that.cacheSize &&
				geofenceDefaultRadius == that.geofenceDefaultRadius &&
				geofenceMaxRadius == that.geofenceMaxRadius &&
				defaultSleepLatency == that.defaultSleepLatency &&
				maxSleepLatency == that.maxSleepLatency &&
				refreshLatency == that.refreshLatency &&
				relevantTime == that.relevantTime &&
				maxRunsPerInterval == that.maxRunsPerInterval &&
				expThreshold == that.expThreshold &&
				transitBackoff == that.transitBackoff &&
				( meaningfulTimes != null ? meaningfulTimes.equals( that.meaningfulTimes ) : that.meaningfulTimes == null );

	}

	@Override
	public int hashCode()
	{
		// Hash fields follow a fixed order; a field added to equals must be added here too.
		int result = ( enabled ? 1 : 0 );
		result = 31 * result + ( proximityAlertEnabled ? 1 : 0 );
		result = 31 * result + ( cacheEnabled ? 1 : 0 );
		result = 31 * result + cacheSize;
		result = 31 * result + geofenceDefaultRadius;
		result = 31 * result + geofenceMaxRadius;
		result = 31 * result + (int) ( defaultSleepLatency ^ ( defaultSleepLatency >>> 32 ) );
		result = 31 * result + (int) ( maxSleepLatency ^ ( maxSleepLatency >>> 32 ) );
		result = 31 * result + (int) ( refreshLatency ^ ( refreshLatency >>> 32 ) );
		result = 31 * result + (int) ( relevantTime ^ ( relevantTime >>> 32 ) );
		result = 31 * result + maxRunsPerInterval;
		result = 31 * result + expThreshold;
		result = 31 * result + transitBackoff;
		result = 31 * result + ( meaningfulTimes != null ? meaningfulTimes.hashCode() : 0 );
		return result;
	}

	@Override
	public String toString()
	{
		return "VisitManagerConfig{" +
				"enabled=" + enabled +
				", proximityAlertEnabled=" + proximityAlertEnabled +
				", cacheEnabled=" + cacheEnabled +
				", cacheSize=" + cacheSize +
				", geofenceDefaultRadius=" + geofenceDefaultRadius +
				", geofenceMaxRadius=" + geofenceMaxRadius +
				", defaultSleepLatency=" + defaultSleepLatency +
				", maxSleepLatency=" + maxSleepLatency +
				", refreshLatency=" + refreshLatency +
				", relevantTime=" + relevantTime +
				", maxRunsPerInterval=" + maxRunsPerInterval +
				", exponentialThreshold=" + expThreshold +
				", transitBackoff=" + transitBackoff +
				", meaningfulTimesList=" + meaningfulTimes +
				'}';
	}

	/**
	 * Default meaningful times are 12:00, 12:30 and 13:00.
	 */
	@NonNull
	private static List<MeaningfulTime> createDefaultMeaningfulTimes()
	{
		List<MeaningfulTime> meaningfulTimes = new ArrayList<>();
		meaningfulTimes.add( new MeaningfulTime( 12, 0 ) );
		meaningfulTimes.add( new MeaningfulTime( 12, 30 ) );
		meaningfulTimes.add( new MeaningfulTime( 13, 0 ) );
		return meaningfulTimes;
	}

	/**
	 * Builder used to create an instance of {@link VisitManagerConfig}
	 */
	public static class VisitManagerConfigBuilder
	{
		/**
		 * Every field is boxed so null marks it unset and the config constructor applies the
		 * default.
		 */
		private Boolean enabled;
		private Integer geofenceDefaultRadius;
		private Integer geofenceMaxRadius;
		private Long defaultSleepLatency;
		private Long maxSleepLatency;
		private Long refreshLatency;
		private Long relevantTime;
		private Boolean proximityAlertEnabled;
		private List<MeaningfulTime> meaningfulTimes;
		private Boolean cacheEnabled;
		private Integer cacheSize;
		private Integer maxRunsPerInterval;
		private Integer expThreshold;
		private Integer transitBackoff;

		/**
		 * Initializes the builder of the Config class.
		 */
		public VisitManagerConfigBuilder()
		{

		}

		/**
		 * Enables or disables the visit manager functionality. Set it to true or false.
		 *
		 * @param enabled make the visit manager enabled(true) or disabled(false).
		 * @return the current {@link VisitManagerConfigBuilder}.
		 */
		public VisitManagerConfigBuilder setEnabled(@Nullable Boolean enabled)
		{
			this.enabled = enabled;
			return this;
		}

		/**
		 * Sets the geofence size.
		 *
		 * @param geofenceDefaultRadius sets the default geofence radius.
		 * @return the current {@link VisitManagerConfigBuilder}.
		 */
		public VisitManagerConfigBuilder setGeofenceDefaultRadius(@Nullable Integer geofenceDefaultRadius)
		{
			this.geofenceDefaultRadius = geofenceDefaultRadius;
			return this;
		}

		/**
		 * Sets the max geofence size.
		 *
		 * @param geofenceMaxRadius sets the max geofence radius.
		 * @return the current {@link VisitManagerConfigBuilder}.
		 */
		public VisitManagerConfigBuilder setGeofenceMaxRadius(@Nullable Integer geofenceMaxRadius)
		{
			this.geofenceMaxRadius = geofenceMaxRadius;
			return this;
		}

		/**
		 * Sets the default time to wait before polling for a location in millis.
		 *
		 * @param defaultSleepLatency the time in millis to wait before polling for a location.
		 * @return the current {@link VisitManagerConfigBuilder}.
		 */
		public VisitManagerConfigBuilder setDefaultSleepLatency(@Nullable Long defaultSleepLatency)
		{
			this.defaultSleepLatency = defaultSleepLatency;
			return this;
		}

		/**
		 * Sets the max time in millis to wait between location polls.
		 *
		 * @param maxSleepLatency the time in millis to wait between location polls.
		 * @return the current {@link VisitManagerConfigBuilder}.
		 */
		public VisitManagerConfigBuilder setMaxSleepLatency(@Nullable Long maxSleepLatency)
		{
			this.maxSleepLatency = maxSleepLatency;
			return this;
		}

		/**
		 * Sets the refresh latency in millis.
		 *
		 * @param refreshLatency the refresh latency.
		 * @return the current {@link VisitManagerConfigBuilder}.
		 */
		public VisitManagerConfigBuilder setRefreshLatency(@Nullable Long refreshLatency)
		{
			this.refreshLatency = refreshLatency;
			return this;
		}

		/**
		 * Sets the relevant time in millis.
		 *
		 * @param relevantTime the relevant time in millis.
		 * @return the current {@link VisitManagerConfigBuilder}.
		 */
		public VisitManagerConfigBuilder setRelevantTime(@Nullable Long relevantTime)
		{
			this.relevantTime = relevantTime;
			return this;
		}

		/**
		 * Enables or disables proximity alerts.
		 *
		 * @param proximityAlertEnabled true or false.
		 * @return the current {@link VisitManagerConfigBuilder}.
		 */
		public VisitManagerConfigBuilder setProximityAlertEnabled(@Nullable Boolean proximityAlertEnabled)
		{
			this.proximityAlertEnabled = proximityAlertEnabled;
			return this;
		}

		/**
		 * Set a list with all the meaningful times of day.
		 *
		 * @param meaningfulTimes list of type {@link MeaningfulTime}.
		 * @return the current {@link VisitManagerConfigBuilder}.
		 */
		public VisitManagerConfigBuilder setMeaningfulTimes(@Nullable List<MeaningfulTime> meaningfulTimes)
		{
			this.meaningfulTimes = meaningfulTimes;
			return this;
		}

		/**
		 * Enables or disables the caching mechanism.
		 *
		 * @param cacheEnabled true or false.
		 * @return the current {@link VisitManagerConfigBuilder}.
		 */
		public VisitManagerConfigBuilder setCacheEnabled(@Nullable Boolean cacheEnabled)
		{
			this.cacheEnabled = cacheEnabled;
			return this;
		}

		/**
		 * Sets the cache size.
		 *
		 * @param cacheSize the size of the cache
		 * @return the current {@link VisitManagerConfigBuilder}.
		 */
		public VisitManagerConfigBuilder setCacheSize(@Nullable Integer cacheSize)
		{
			this.cacheSize = cacheSize;
			return this;
		}

		/**
		 * Sets the maximum number of runs per interval.
		 *
		 * @param maxRunsPerInterval maximum runs per interval.
		 * @return the current {@link VisitManagerConfigBuilder}.
		 */
		public VisitManagerConfigBuilder setMaxRunsPerInterval(@Nullable Integer maxRunsPerInterval)
		{
			this.maxRunsPerInterval = maxRunsPerInterval;
			return this;
		}

		/**
		 * Set the exponential backoff threshold.
		 *
		 * @param expThreshold the exponential backoff threshold.
		 * @return the current {@link VisitManagerConfigBuilder}.
		 */
		public VisitManagerConfigBuilder setExponentialThreshold(@Nullable Integer expThreshold)
		{
			this.expThreshold = expThreshold;
			return this;
		}

		/**
		 * Set the type of the transit backoff policy.
		 *
		 * @param transitBackoff the backoff type.
		 * @return the current {@link VisitManagerConfigBuilder}.
		 */
		public VisitManagerConfigBuilder setTransitBackoff(@Nullable Integer transitBackoff)
		{
			this.transitBackoff = transitBackoff;
			return this;
		}

		/**
		 * Builds a {@link VisitManagerConfig} instance containing all the necessary properties.
		 *
		 * @return the {@link VisitManagerConfig} that has been initialized with all the different properties.
		 */
		@NonNull
		public VisitManagerConfig build()
		{
			return new VisitManagerConfig( this );
		}
	}
}
