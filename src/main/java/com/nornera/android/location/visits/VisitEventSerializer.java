package com.nornera.android.location.visits;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.core.private_.ConfigException;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts the classes relevant to generate a {@link VisitEvent} into the expected JSONObject
 */
public class VisitEventSerializer
{
	/**
	 * Serializes a collection of VisitEvent
	 *
	 * @param context application context
	 * @param visits  visits to be serialized
	 * @return JSON object with the serialized data
	 * @throws ConfigException
	 */
	public static JSONObject visitsToJson(Context context, @NonNull Collection<VisitEvent> visits) throws ConfigException
	{
		// Any JSON failure while building the batch is rethrown as ConfigException, so callers
		// handle a single exception type.
		try
		{
			JSONArray visitsJson = new JSONArray();
			// Visits are serialized in iteration order; one failing visit aborts the whole batch.
			for (VisitEvent visit : visits)
			{
				JSONObject visitJson = visitToJson(context, visit);
				visitsJson.put(visitJson);
			}
			// The array is wrapped under "visits" because the request body is an object rather
			// than a bare array.
			JSONObject visitsRequest = new JSONObject();
			visitsRequest.put("visits", visitsJson);
			return visitsRequest;
		}
		catch (JSONException e)
		{
			throw new ConfigException("VisitEvent Collection server serialization has failed", e);
		}
	}

	/**
	 * Serializes a VisitEvent
	 *
	 * @param context application context
	 * @param visit   visit to be serialized
	 * @return JSON object with the serialized data
	 * @throws ConfigException
	 */
	public static JSONObject visitToJson(Context context, @NonNull VisitEvent visit) throws ConfigException
	{
		try
		{
			// The event fields are written first, then user and app data are added as nested
			// objects.
			VisitEventModel visitEventModel = new VisitEventModel(visit);
			JSONObject visitEventJson = visitEventModel.parseToJSON();
			putUserData(context, visitEventJson);
			putAppData(context, visitEventJson);
			return visitEventJson;
		}
		catch (JSONException e)
		{
			throw new ConfigException("VisitEvent server serialization has failed", e);
		}
	}

	private static void putAppData(Context context, JSONObject visitEvent) throws JSONException
	{
		JSONObject appData = new JSONObject();
		appData.put("app_id", LocationIntentFactory.getAppId(context));
		appData.put("package_name", context.getPackageName());
		visitEvent.put("app_data", appData);
	}

	/**
	 * A fresh profile is created on every call, so serializing many visits repeats this lookup for
	 * each one.
	 */
	private static void putUserData(Context context, JSONObject visitEvent)
			throws JSONException
	{
		LocationProfile profile = LocationProfileFactory.create(context);
		JSONObject userData = new JSONObject();
		userData.put("mad_id", profile.getMadId());
		userData.put("sdk_code_version", profile.getSdkCodeVersion());
		userData.put("ilm_id", profile.getIlmId());
		userData.put("ad_tracking_enabled", profile.isAdTrackingEnabled());
		userData.put("os", profile.getOs());
		userData.put("os_version", profile.getOsVersion());
		userData.put("model", profile.getModel());
		userData.put("manufacturer", profile.getManufacturer());
		visitEvent.put("user_data", userData);
	}
}
