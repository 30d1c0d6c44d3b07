package com.nornera.android.location.visits;

import com.nornera.android.core.private_.JsonModel;

/**
 * ServiceConfigModel class, marked by {@link JsonField} annotations to store and use within a {@link com.nornera.android.core.private_.JsonModel}
 */
public class ServiceConfigModel extends JsonModel
{
	/**
	 * The idle service lifespan in milliseconds.
	 */
	@JsonField(name = "idle_serv_ls")
	private Long idleServiceLifespan;

	/**
	 * Converts a {@link ServiceConfigModel} to {@link ServiceConfig}.
	 *
	 * @return {@link ServiceConfig}
	 */
	public ServiceConfig toServiceConfig()
	{
		// A null lifespan, such as after clear or when the key is missing, becomes
		// ServiceConfig.DEFAULT_IDLE_LIFESPAN.
		return new ServiceConfig( idleServiceLifespan );
	}

	/**
	 * Clear all the values of the model.
	 */
	public void clear()
	{
		// After this the next conversion yields the default lifespan.
		idleServiceLifespan = null;
	}
}
