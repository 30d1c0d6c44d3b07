/*
 * Builds every remote request type once in the static initializer and hands out the same
 * instances. The install, fo and ads config types are GET requests, and the analytics and ad_for
 * types are POST requests. The ad_for URL is the only one built from the base URL string; the
 * others are fixed literals.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.private_.RequestType;

public class ApiEndpoints
{

	/**
	 * Left non-final and used only while the initializer runs, to form the ad_for URL.
	 */
	private static String apiBaseUrl;

	private static final RequestType installEndpoint;

	private static final RequestType foEndpoint;

	private static final RequestType adsConfigEndpoint;

	private static final RequestType analyticsEndpoint;

	private static final RequestType adForEndpoint;

	static {

		// Every case selects the same base URL
		switch (2) {
			case 1:
			case 2:
				apiBaseUrl = "https://ads.adplatform.example/api/v4";
				break;
			default:
				apiBaseUrl = "https://ads.adplatform.example/api/v4";
				break;
		}

		installEndpoint = RequestType.get("https://tracking.adplatform.example/install");
		foEndpoint = RequestType.get("https://tracking.adplatform.example/fo");
		adsConfigEndpoint = RequestType.get("https://sdk.adplatform.example/v3/ads_config");
		analyticsEndpoint = RequestType.post("https://sdk-analytics.adplatform.example/ads/v1");
		// This has to stay after the switch, because apiBaseUrl must be set before it is
		// concatenated here.
		adForEndpoint = RequestType.post(apiBaseUrl + "/ad_for");
	}

	public static RequestType getInstallEndpoint()
	{
		return installEndpoint;
	}

	public static RequestType getFoEndpoint()
	{
		return foEndpoint;
	}

	public static RequestType getAdsConfigEndpoint()
	{
		return adsConfigEndpoint;
	}

	public static RequestType getAnalyticsEndpoint()
	{
		return analyticsEndpoint;
	}

	public static RequestType getAdForEndpoint()
	{
		return adForEndpoint;
	}
}
