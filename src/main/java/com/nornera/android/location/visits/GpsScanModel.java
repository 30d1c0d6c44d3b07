/*
 * Wraps a LocationSample's accuracy, timestamp, optional fix and optional address as JSON-mapped
 * fields, nesting LatLngModel and AddressModel for the optional parts, and rebuilds a
 * LocationSample through its builder.
 */
package com.nornera.android.location.visits;

import android.support.annotation.NonNull;

import com.nornera.android.core.private_.JsonModel;

public class GpsScanModel extends JsonModel
{

	@JsonModel.JsonField(name = "gps_acc")
	private float gpsAccuracy;

	@JsonModel.JsonField(name = "gps_ts")
	private long gpsTimestamp;

	@JsonModel.JsonField(name = "gps_fix")
	private LatLngModel gpsFix;

	@JsonModel.JsonField(name = "address")
	private AddressModel address;

	public GpsScanModel() {}

	public GpsScanModel(@NonNull LocationSample sample)
	{
		gpsAccuracy = sample.getAccuracy();
		gpsTimestamp = sample.getTimestamp();
		// A missing fix or address leaves the nested model null, and toGpsScan then skips the
		// matching builder setter, so absence survives the round trip.
		if (sample.getLatLng() != null)
		{
			gpsFix = new LatLngModel(sample.getLatLng());
		}
		if (sample.getAddress() != null)
		{
			address = new AddressModel(sample.getAddress());
		}
	}

	public LocationSample toGpsScan()
	{
		LocationSample.Builder builder = new LocationSample.Builder()
				.setAccuracy(gpsAccuracy)
				.setTimestamp(gpsTimestamp);
		if (gpsFix != null)
		{
			builder.setLatLng(gpsFix.toLatLng());
		}
		if (address != null)
		{
			builder.setAddress(address.toAddress());
		}
		return builder.build();
	}

}
