package com.nornera.android.location.visits;

import android.support.annotation.Nullable;

import java.util.concurrent.TimeUnit;

/**
 * Configuration related to the service.
 */
public final class ServiceConfig
{
	/**
	 * The default lifespan
	 */
	public static final long DEFAULT_IDLE_LIFESPAN = TimeUnit.MINUTES.toMillis( 3 );
	/**
	 * The idle service lifespan in milliseconds.
	 */
	private long idleServiceLifespan;

	/**
	 * Initialize a default {@link ServiceConfig} object.
	 */
	public ServiceConfig()
	{
		// The default lifespan is 3 minutes, which is 180000 ms.
		resetToDefaults();
	}

	/**
	 * Initialize a {@link ServiceConfig} object with custom values.
	 *
	 * @param idleServiceLifespan The idle service lifespan in milliseconds, or null for the default.
	 *
	 */
	public ServiceConfig(@Nullable Long idleServiceLifespan)
	{
		// Null means use DEFAULT_IDLE_LIFESPAN, so a model that was never filled still produces a
		// usable config.
		this.idleServiceLifespan = idleServiceLifespan != null ? idleServiceLifespan : DEFAULT_IDLE_LIFESPAN;
	}

	/**
	 * Get the idle service lifespan in milliseconds.
	 *
	 * @return the idle service lifespan
	 */
	public long getIdleServiceLifespan()
	{
		return idleServiceLifespan;
	}

	/**
	 * Resets the config to default values
	 */
	protected void resetToDefaults()
	{
		this.idleServiceLifespan = DEFAULT_IDLE_LIFESPAN;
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

		ServiceConfig that = (ServiceConfig) o;

		// The only field is compared by exact value, consistent with hashCode.
		return idleServiceLifespan == that.idleServiceLifespan;
	}

	@Override
	public int hashCode()
	{
		// Folds the upper 32 bits into the lower ones, the usual long hash.
		return (int) ( idleServiceLifespan ^ ( idleServiceLifespan >>> 32 ) );
	}

	@Override
	public String toString()
	{
		return "ServiceConfig{" +
				"idleServiceLifespan=" + idleServiceLifespan +
				'}';
	}
}
