/*
 * Stores a coordinate as two doubles under the JSON keys lat and lng and rebuilds a LatLng from
 * them.
 */
package com.nornera.android.location.visits;

import android.support.annotation.NonNull;

import com.nornera.android.core.private_.JsonModel;

public class LatLngModel extends JsonModel
{
	@JsonModel.JsonField(name = "lat")
	private double latitude;

	@JsonModel.JsonField(name = "lng")
	private double longitude;

	public LatLngModel()
	{
	}

	public LatLngModel(@NonNull LatLng latLng)
	{
		latitude = latLng.getLatitude();
		longitude = latLng.getLongitude();
	}

	/**
	 * Returns a new LatLng on each call.
	 */
	public LatLng toLatLng()
	{
		return new LatLng(latitude, longitude);
	}

}
