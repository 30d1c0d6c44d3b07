package com.nornera.android.location.visits;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.private_.JsonModel;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON model for the visit manager; all fields are boxed so missing keys stay null and
 * VisitManagerConfig applies its own default for each one.
 */
public class VisitManagerConfigModel extends JsonModel
{
	/**
	 * Enables the visit manager
	 */
	@JsonField(name = "vm_enabled")
	private Boolean vmEnabled;

	/**
	 * The default geofence radius.
	 */
	@JsonField(name = "radius")
	private Integer radius;

	/**
	 * The maximum geofence radius.
	 */
	@JsonField(name = "max_radius")
	private Integer maxRadius;

	/**
	 * Default time to wait before requesting a location
	 */
	@JsonField(name = "latency")
	private Long defaultSleepLatency;

	/**
	 * Max time to wait before requesting a location
	 */
	@JsonField(name = "max_latency")
	private Long maxSleepLatency;

	/**
	 * Refresh latency
	 */
	@JsonField(name = "refresh_latency")
	private Long refreshLatency;

	/**
	 * The relevant time
	 */
	@JsonField(name = "relevant_time")
	private Long relevantTime;

	/**
	 * Enables proximity alerts.
	 */
	@JsonField(name = "pa_enabled")
	private Boolean proximityAlertEnabled;

	/**
	 * Enables caching.
	 */
	@JsonField(name = "cache_enabled")
	private Boolean cacheEnabled;

	/**
	 * Set the cache size.
	 */
	@JsonField(name = "cache_size")
	private Integer cacheSize;

	/**
	 * Set the maximum runs per interval.
	 */
	@JsonField(name = "max_runs")
	private Integer maxRunsPerInterval;

	/**
	 * Set the threshold for the exponential backoff.
	 */
	@JsonField(name = "exp_threshold")
	private Integer expThreshold;

	/**
	 * Type of transit backoff policy.
	 */
	@JsonField(name = "transit_backoff")
	private String transitBackoff;

	/**
	 * List of all meaningful times of day that have been specified in the configuration.
	 */
	@JsonField(name = "meaningful_times")
	private List<ScheduleEntry> meaningfulTimes;

	/**
	 * Converts a {@link VisitManagerConfigModel} to {@link VisitManagerConfig}.
	 *
	 * @return {@link VisitManagerConfig}
	 */
	@NonNull
	public VisitManagerConfig toVisitManagerConfig()
	{
		// The list stays null when no meaningful times were sent, which makes the built config
		// fall back to DEFAULT_MEANINGFUL_TIMES; an empty list that was sent stays empty instead.
		List<MeaningfulTime> meaningfulTimesList = null;
		if ( meaningfulTimes != null )
		{
			meaningfulTimesList = new ArrayList<>();
			for ( ScheduleEntry meaningfulTime : meaningfulTimes )
			{
				meaningfulTimesList.add( meaningfulTime.toTimeOfDay() );
			}
		}

		// The string policy name is mapped to the int form the builder expects.
		Integer transitBackoffType = getTransitBackoffType();

		return new VisitManagerConfig.VisitManagerConfigBuilder()
				.setEnabled( vmEnabled )
				.setGeofenceDefaultRadius( radius )
				.setGeofenceMaxRadius( maxRadius )
				.setDefaultSleepLatency( defaultSleepLatency )
				.setMaxSleepLatency( maxSleepLatency )
				.setRefreshLatency( refreshLatency )
				.setRelevantTime( relevantTime )
				.setProximityAlertEnabled( proximityAlertEnabled )
				.setMeaningfulTimes( meaningfulTimesList )
				.setCacheEnabled( cacheEnabled )
				.setCacheSize( cacheSize )
				.setMaxRunsPerInterval( maxRunsPerInterval )
				.setExponentialThreshold( expThreshold )
				.setTransitBackoff( transitBackoffType )
				.build();
	}

	/**
	 * Clear all the values of the model.
	 */
	public void clear()
	{
		vmEnabled = null;
		radius = null;
		maxRadius = null;
		defaultSleepLatency = null;
		maxSleepLatency = null;
		refreshLatency = null;
		relevantTime = null;
		// Clearing the list restores the default meaningful times on the next conversion.
		meaningfulTimes = null;
		proximityAlertEnabled = null;
		cacheEnabled = null;
		cacheSize = null;
		maxRunsPerInterval = null;
		expThreshold = null;
		transitBackoff = null;
	}

	/**
	 * Returns null when no policy was sent, so the built config uses its default of 0.
	 */
	@Nullable
	private Integer getTransitBackoffType()
	{
		Integer transitBackoffType = null;
		if ( transitBackoff != null )
		{
			// 0: constant backoff, 1: linear backoff
			switch ( transitBackoff )
			{
				case "constant":
					transitBackoffType = 0;
					break;
				// Any unrecognised name falls through to linear, so only the exact string
				// "constant" yields 0.
				case "linear":
				default:
					transitBackoffType = 1;
					break;
			}
		}
		return transitBackoffType;
	}
}
