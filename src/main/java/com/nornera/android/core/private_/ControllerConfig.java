/*
 * Base for a persisted controller configuration built on PersistentModel with its cryptography
 * flag on; construction lets the subclass fill defaults through resetState, then restore loads
 * stored values over them, and clear wipes storage before resetting the fields.
 */
package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.log.LogTags;

import java.util.concurrent.TimeUnit;

public abstract class ControllerConfig extends PersistentModel
{
	private static final long SERIAL_VERSION_UID = -7908965762669227298L;
	public static final String TAG = LogTags.getTag(ControllerConfig.class);

	private static final boolean CRYPTOGRAPHY_ENABLED = true;

	protected static final long DEFAULT_INTERVAL = TimeUnit.DAYS.toMillis(1);

	@JsonModel.JsonField(name = "lst_up_ts") public long lastUpdateTimestamp;
	@JsonModel.JsonField(name = "su_time") public long serverUpdateTime = DEFAULT_INTERVAL;

	public ControllerConfig(Context context, int version)
	{
		super(version, CRYPTOGRAPHY_ENABLED);

		resetState();
		// Runs after resetState so stored values override the defaults.
		restore(context);
	}

	@Override
	public boolean clear(Context context)
	{
		boolean cleared = super.clear(context);
		if(cleared)
		{
			lastUpdateTimestamp = 0;
			resetState();
		}
		return cleared;
	}

	public abstract void resetState();
}
