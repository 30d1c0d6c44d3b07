/*
 * Holds one Wi-Fi access point reading as JSON-mapped fields and converts it both ways: the
 * WifiScanEntry constructor copies an entry in, and toAccessPoint rebuilds a new entry through
 * WifiScanEntry.Builder.
 */
package com.nornera.android.location.visits;

import android.support.annotation.NonNull;

import com.nornera.android.core.private_.JsonModel;

public class AccessPointModel extends JsonModel
{
	@JsonModel.JsonField(name = "bssid")
	private String bssid;

	@JsonModel.JsonField(name = "ssid")
	private String ssid;

	@JsonModel.JsonField(name = "level")
	private int level;

	@JsonModel.JsonField(name = "con")
	private boolean connected;

	@JsonModel.JsonField(name = "auth")
	private boolean authenticated;

	/**
	 * Boxed, so this field can hold null, unlike level and the two flags, which default to 0 and
	 * false when unset.
	 */
	@JsonModel.JsonField(name = "ap_ts")
	private Long apTimestamp;

	@JsonModel.JsonField(name = "venue_name")
	private String venueName;

	public AccessPointModel()
	{
	}

	public AccessPointModel(@NonNull WifiScanEntry entry)
	{
		bssid = entry.getBssid();
		ssid = entry.getSsid();
		level = entry.getLevel();
		connected = entry.isConnected();
		authenticated = entry.isAuthenticated();
		apTimestamp = entry.getApTimestamp();
		venueName = entry.getVenueName();
	}

	public WifiScanEntry toAccessPoint()
	{
		return new WifiScanEntry.Builder()
				.setBssid(bssid)
				.setSsid(ssid)
				.setLevel(level)
				.setConnected(connected)
				.setAuthenticated(authenticated)
				.setApTimestamp(apTimestamp)
				.setVenueName(venueName)
				.build();
	}
}
