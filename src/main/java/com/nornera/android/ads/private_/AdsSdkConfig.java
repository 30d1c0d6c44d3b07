/*
 * Holds the ads SDK settings read from JSON, namely the analytics log settings, the viewability
 * thresholds and an internal critical error log setting. The two log getters hand out a
 * DataControllerConfig with every unset field filled in. A null service, id or database name, or a
 * database version of 0, gets the built-in value. The analytics service comes from ApiEndpoints
 * and the critical error service from CoreEndpoints. resetState puts the interval and all three
 * nested configs back to defaults, creating any that are missing.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.ControllerConfig;
import com.nornera.android.core.private_.CoreEndpoints;
import com.nornera.android.core.private_.DataControllerConfig;
import com.nornera.android.core.private_.InternalField;
import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.RequestType;

/**
 * Ads SDK configuration: analytics and critical error log settings and viewability parameters.
 */
public class AdsSdkConfig extends ControllerConfig
{

	public static final String logTag = LogTags.getTag(AdsSdkConfig.class);

	/****************************************************/
	/******************     MEMBERS    ******************/
	/****************************************************/

	private static final RequestType criticalErrorEndpoint = CoreEndpoints.getCriticalErrorEndpoint();

	/**
	 * Resolved once, when the class loads, and reused for every default analytics config.
	 */
	private static final RequestType analyticsEndpoint = ApiEndpoints.getAnalyticsEndpoint();

	@JsonModel.JsonField(name = "analytics_config")
	@VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
	DataControllerConfig analyticsConfig;

	/**
	 * Has no JsonField name, unlike the other two configs, so it only gets a value from
	 * resetState.
	 */
	@InternalField
	private DataControllerConfig criticalErrorConfig;

	@JsonModel.JsonField(name = "viewability_config")
	@VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
	ViewabilityConfig viewabilityConfig;

	/****************************************************/
	/***************     INITIALIZATION    **************/
	/****************************************************/

	public AdsSdkConfig(Context context)
	{
		super(context, 0);
	}

	/****************************************************/
	/******************     GETTERS    ******************/
	/****************************************************/

	public DataControllerConfig getCriticalErrorConfig()
	{
		// A stored config is filled in place, so the defaults stick to that object. Without one, a
		// fresh object is built on every call and is never stored back into the field.
		DataControllerConfig config = criticalErrorConfig != null ? criticalErrorConfig : new DataControllerConfig();
		if (config.getService() == null) {
			config.setService(criticalErrorEndpoint);
		}
		if (config.getDataControllerId() == null) {
			config.setDataControllerId("NorneRaAdsCriticalErrorLogs");
		}
		if (config.getDatabaseName() == null) {
			config.setDatabaseName("NorneRaAdsCriticalError");
		}
		// A version of 0 counts as unset. A config that arrives with only a database name keeps
		// that name and gets the critical error endpoint, the fixed controller id and version 1.
		if (config.getDatabaseVersion() == 0) {
			config.setDatabaseVersion(1);
		}
		return config;
	}

	public DataControllerConfig getAnalyticsConfig()
	{
		// Follows the same fill-unset-fields rule as getCriticalErrorConfig, but uses the
		// analytics endpoint and its own id and database name.
		DataControllerConfig config = analyticsConfig != null ? analyticsConfig : new DataControllerConfig();
		if (config.getService() == null) {
			config.setService(analyticsEndpoint);
		}
		if (config.getDataControllerId() == null) {
			config.setDataControllerId("NorneRaAdsAnalyticsLogs");
		}
		if (config.getDatabaseName() == null) {
			config.setDatabaseName("NorneRaAdsAnalyticsLogs");
		}
		if (config.getDatabaseVersion() == 0) {
			config.setDatabaseVersion(1);
		}
		return config;
	}

	/**
	 * Returns the stored object as it is, with no default put in its place, unlike the two log
	 * getters.
	 */
	ViewabilityConfig getViewabilityConfig()
	{
		return viewabilityConfig;
	}

	/****************************************************/
	/****************     PERSISTENCE    ****************/
	/****************************************************/

	@Override
	public String getUniqueName()
	{
		return "AdsSdkConfig";
	}

	@Override
	protected void onUpgrade(int oldVersion, String oldJsonString)
	{

	}

	@Override
	protected void onDowngrade(int oldVersion, String oldJsonString)
	{

	}

	/**
	 * Overridden only to make saving synchronized on this instance; the work itself is done by the
	 * superclass.
	 */
	@Override
	protected synchronized boolean save(Context context)
	{
		return super.save(context);
	}

	@Override
	public void resetState()
	{
		// Reuses existing nested objects through resetDefaults, so anyone already holding them
		// sees the reset values.
		serverUpdateTime = DEFAULT_INTERVAL;
		if (analyticsConfig != null) {
			analyticsConfig.resetDefaults();
		} else {
			analyticsConfig = new DataControllerConfig();
		}
		if (viewabilityConfig != null) {
			viewabilityConfig.resetDefaults();
		} else {
			viewabilityConfig = new ViewabilityConfig();
		}
		if (criticalErrorConfig != null) {
			criticalErrorConfig.resetDefaults();
		} else {
			criticalErrorConfig = new DataControllerConfig();
		}
	}
}
