/*
 * Holds a Wi-Fi scan as a list of AccessPointModel entries, a timestamp and an optional
 * ConnectedInfoModel, converting from and back to WifiScanSample.
 */
package com.nornera.android.location.visits;

import android.support.annotation.NonNull;

import com.nornera.android.core.private_.JsonModel;

import java.util.ArrayList;
import java.util.Collection;

public class WifiScanModel extends JsonModel
{

	@JsonModel.JsonField(name = "ap_measures")
	private Collection<AccessPointModel> apMeasures;

	@JsonModel.JsonField(name = "ts")
	private long timestamp;

	@JsonModel.JsonField(name = "connected_info")
	private ConnectedInfoModel connectedInfo;

	public WifiScanModel() {}

	public WifiScanModel(@NonNull WifiScanSample wifiScanSample)
	{
		apMeasures = new ArrayList<>();
		for (WifiScanEntry entry : wifiScanSample.getEntries())
		{
			// Null entries in the scan are dropped here, so the model may hold fewer access points
			// than the sample.
			if (entry != null)
			{
				apMeasures.add(new AccessPointModel(entry));
			}
		}
		timestamp = wifiScanSample.getTimestamp();
		if (wifiScanSample.getConnectionInfo() != null)
		{
			connectedInfo = new ConnectedInfoModel(wifiScanSample.getConnectionInfo());
		}
	}

	public WifiScanSample toWifiScan()
	{
		// A model made with the no-argument constructor can reach this point with no list; the
		// field is replaced by an empty list, so the loop below yields a scan with no entries
		// instead of failing.
		if (apMeasures == null)
		{
			apMeasures = new ArrayList<>();
		}

		Collection<WifiScanEntry> entries = new ArrayList<>();

		for (AccessPointModel apMeasure : apMeasures)
		{
			entries.add(apMeasure.toAccessPoint());
		}

		ConnectionInfo connectionInfo = null;
		if (connectedInfo != null)
		{
			connectionInfo = connectedInfo.toConnectionInfo();
		}

		return new WifiScanSample(entries, connectionInfo, timestamp);
	}
}
