/*
 * Holds upload settings mapped to the JSON keys inter_upload and inst_pkgs_enabled, filled either
 * from a JSONObject or from defaults of a seven-day interval with the package flag off; equals and
 * hashCode compare both fields.
 */
package com.nornera.android.core.private_;

import android.support.annotation.VisibleForTesting;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class UploadConfig extends JsonModel
{
	private static final boolean DEFAULT_INST_PKGS_ENABLED = false;
	private static final long SERIAL_VERSION_UID = -7053347521090266038L;
	/**
	 * 7 days = 604,800,000 ms.
	 */
	public static final long DEFAULT_UPLOAD_INTERVAL = TimeUnit.DAYS.toMillis(7);


	@JsonField(name = "inter_upload")
	@VisibleForTesting
	long uploadInterval;

	@JsonField(name = "inst_pkgs_enabled")
	@VisibleForTesting
	boolean instrumentedPackagesEnabled;

	/**
	 * Does not apply the defaults first; the values come from parseFromJSON.
	 */
	public UploadConfig(JSONObject jsonObject) throws ConfigException
	{
		parseFromJSON(jsonObject);
	}

	public UploadConfig()
	{
		resetDefaults();
	}

	public long getUploadInterval()
	{
		return uploadInterval;
	}

	public boolean isInstrumentedPackagesEnabled()
	{
		return instrumentedPackagesEnabled;
	}

	public void resetDefaults()
	{
		uploadInterval = DEFAULT_UPLOAD_INTERVAL;
		instrumentedPackagesEnabled = DEFAULT_INST_PKGS_ENABLED;
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o)
		{
			return true;
		}
		if(o == null || getClass() != o.getClass())
		{
			return false;
		}

		UploadConfig that = (UploadConfig) o;

		if(uploadInterval != that.uploadInterval)
		{
			return false;
		}
		return instrumentedPackagesEnabled == that.instrumentedPackagesEnabled;
	}

	@Override
	public int hashCode()
	{
		// Folds the long interval into an int by xoring its halves, then mixes in the flag as 1 or
		// 0 with the 31 multiplier.
		int result = (int) (uploadInterval ^ (uploadInterval >>> 32));
		result = 31 * result + (instrumentedPackagesEnabled ? 1 : 0);
		return result;
	}
}
