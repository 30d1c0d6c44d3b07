/*
 * Holds the tuning values of one data controller: nine fields map to JSON keys and are filled
 * either by parseFromJSON or by resetDefaults, while the service, database name and version, and
 * controller id are plain runtime fields set through setters. Callers read the limits through
 * getters; equals, hashCode and toString cover all thirteen fields, so two configs match only when
 * both the JSON-mapped and the runtime values agree.
 */
package com.nornera.android.core.private_;

import android.support.annotation.VisibleForTesting;

import org.json.JSONObject;

public class DataControllerConfig extends JsonModel
{
	private static final long SERIAL_VERSION_UID = -4114341608229322411L;

	private static final int DEFAULT_LIMIT_WWAN = 30 * 1024;
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; the product is computed in int before widening
	 * to long, which fits here but would wrap if a factor pushed it past 2,147,483,647.
	 */
	private static final long DEFAULT_TT_INTERVAL = 24 * 60 * 60 * 1000;
	/**
	 * 10 * 1024 * 1024 = 10,485,760, also int arithmetic widened to long; the file size default
	 * below is 1,048,576.
	 */
	private static final long DEFAULT_MIN_FREE_SPACE = 10 * 1024 * 1024;
	private static final int DEFAULT_MEM_SIZE = 10;
	private static final long DEFAULT_FILE_SIZE = 1024 * 1024;
	private static final int DEFAULT_DB_ROWS = 500;
	private static final boolean DEFAULT_ENABLED = true;
	private static final long DEFAULT_SERVER_TIMESTAMP = 0;
	private static final boolean DEFAULT_SIGNING_ENABLED = false;

	@JsonField(name = "max_transf_3g")
	private int limitWwanSize;

	@JsonField(name = "tt_interval")
	private long tentativeTransmissionsInterval;

	@JsonField(name = "min_space_req")
	private long minimumFreeSpace;

	@JsonField(name = "max_mem_size")
	private int maxMemorySize;

	@JsonField(name = "max_file_size")
	private long maxFileSize;

	@JsonField(name = "max_db_rows")
	private int maxDatabaseRows;

	/**
	 * Public rather than private so tests can set it directly; the annotation records private as
	 * the intended visibility.
	 */
	@JsonField(name = "enabled")
	@VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
	public boolean enabled;

	@JsonField(name = "server_ts")
	private long serverTimestamp;

	@JsonField(name = "se")
	private boolean requestSigningEnabled;

	/**
	 * The four fields below carry no JsonField annotation, so they are set only through the
	 * setters, and resetDefaults leaves them unchanged.
	 */
	private RequestType service;
	private String databaseName;
	private int databaseVersion;
	private String dataControllerId;

	/**
	 * Takes its values from parseFromJSON alone and does not call resetDefaults first; the runtime
	 * fields start as null or 0 until set.
	 */
	public DataControllerConfig(JSONObject jsonObject) throws ConfigException
	{
		parseFromJSON(jsonObject);
	}

	public DataControllerConfig()
	{
		resetDefaults();
	}

	/**
	 * Restores only the nine JSON-mapped fields, e.g. maxDatabaseRows back to 500 and
	 * serverTimestamp to 0; service, database name, database version and controller id keep their
	 * current values.
	 */
	public void resetDefaults()
	{
		limitWwanSize = DEFAULT_LIMIT_WWAN;
		tentativeTransmissionsInterval = DEFAULT_TT_INTERVAL;
		minimumFreeSpace = DEFAULT_MIN_FREE_SPACE;
		maxMemorySize = DEFAULT_MEM_SIZE;
		maxFileSize = DEFAULT_FILE_SIZE;
		maxDatabaseRows = DEFAULT_DB_ROWS;
		enabled = DEFAULT_ENABLED;
		serverTimestamp = DEFAULT_SERVER_TIMESTAMP;
		requestSigningEnabled = DEFAULT_SIGNING_ENABLED;
	}

	public int getLimitWwanSize()
	{
		return limitWwanSize;
	}

	public long getTentativeTransmissionsInterval()
	{
		return tentativeTransmissionsInterval;
	}

	public long getMinimumFreeSpace()
	{
		return minimumFreeSpace;
	}

	public int getMaxMemorySize()
	{
		return maxMemorySize;
	}

	public long getMaxFileSize()
	{
		return maxFileSize;
	}

	public int getMaxDatabaseRows()
	{
		return maxDatabaseRows;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public RequestType getService()
	{
		return service;
	}

	public long getServerTimestamp()
	{
		return serverTimestamp;
	}

	public void setService(RequestType service)
	{
		this.service = service;
	}

	public String getDatabaseName()
	{
		return databaseName;
	}

	public void setDatabaseName(String dbName)
	{
		this.databaseName = dbName;
	}

	public int getDatabaseVersion()
	{
		return databaseVersion;
	}

	public void setDatabaseVersion(int databaseVersion)
	{
		this.databaseVersion = databaseVersion;
	}

	public String getDataControllerId()
	{
		return dataControllerId;
	}

	public void setDataControllerId(String dataControllerId)
	{
		this.dataControllerId = dataControllerId;
	}

	public boolean isRequestSigningEnabled()
	{
		return requestSigningEnabled;
	}

	public void setRequestSigningEnabled(boolean requestSigningEnabled)
	{
		this.requestSigningEnabled = requestSigningEnabled;
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o)
		{
			return true;
		}
		// Requires the exact same class, so a subclass instance never equals a
		// DataControllerConfig.
		if(o == null || getClass() != o.getClass())
		{
			return false;
		}

		DataControllerConfig that = (DataControllerConfig) o;

		if(limitWwanSize != that.limitWwanSize)
		{
			return false;
		}
		if(tentativeTransmissionsInterval != that.tentativeTransmissionsInterval)
		{
			return false;
		}
		if(minimumFreeSpace != that.minimumFreeSpace)
		{
			return false;
		}
		if(maxMemorySize != that.maxMemorySize)
		{
			return false;
		}
		if(maxFileSize != that.maxFileSize)
		{
			return false;
		}
		if(maxDatabaseRows != that.maxDatabaseRows)
		{
			return false;
		}
		if(enabled != that.enabled)
		{
			return false;
		}
		if(databaseVersion != that.databaseVersion)
		{
			return false;
		}
		// Reference fields count as equal when both are null or when equals reports a match.
		if(service != null ?!service.equals(that.service) : that.service != null)
		{
			return false;
		}
		if(databaseName != null ?!databaseName.equals(that.databaseName) : that.databaseName != null)
		{
			return false;
		}
		if(serverTimestamp != that.serverTimestamp)
		{
			return false;
		}
		if(requestSigningEnabled != that.requestSigningEnabled)
		{
			return false;
		}
		return dataControllerId != null ? dataControllerId.equals(that.dataControllerId) : that.dataControllerId == null;
	}

	@Override
	public int hashCode()
	{
		// Combines the same thirteen fields as equals with the 31 multiplier, so equal configs
		// hash alike; each long is folded to an int by xoring its high and low halves, e.g. a
		// serverTimestamp of 0 adds 0.
		int result = limitWwanSize;
		result = 31 * result + (int) (tentativeTransmissionsInterval ^ (tentativeTransmissionsInterval >>> 32));
		result = 31 * result + (int) (minimumFreeSpace ^ (minimumFreeSpace >>> 32));
		result = 31 * result + maxMemorySize;
		result = 31 * result + (int) (maxFileSize ^ (maxFileSize >>> 32));
		result = 31 * result + maxDatabaseRows;
		result = 31 * result + (enabled ? 1 : 0);
		result = 31 * result + (int) (serverTimestamp ^ (serverTimestamp >>> 32));
		result = 31 * result + (service != null ? service.hashCode() : 0);
		result = 31 * result + (databaseName != null ? databaseName.hashCode() : 0);
		result = 31 * result + databaseVersion;
		result = 31 * result + (dataControllerId != null ? dataControllerId.hashCode() : 0);
		result = 31 * result + (requestSigningEnabled ? 1 : 0);
		return result;
	}

	@Override
	public String toString()
	{
		// Labels differ from the field names; databaseName, dataControllerId and the signing flag
		// are wrapped in single quotes.
		return "DataControllerConfig{" +
				"mLimitWWANSize=" + limitWwanSize +
				", mTentativeTransmissionsInterval=" + tentativeTransmissionsInterval +
				", mMinimumFreeSpaceRequired=" + minimumFreeSpace +
				", mMaxMemorySize=" + maxMemorySize +
				", mMaxFileSize=" + maxFileSize +
				", mMaxDatabaseRows=" + maxDatabaseRows +
				", mEnabled=" + enabled +
				", mServerTimestamp=" + serverTimestamp +
				", mService=" + service +
				", mDatabaseName='" + databaseName + '\'' +
				", mDatabaseVersion=" + databaseVersion +
				", mDataControllerId='" + dataControllerId + '\'' +
				", requestSigningEnabled='" + requestSigningEnabled + '\'' +
				'}';
	}
}
