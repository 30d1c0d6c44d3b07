/*
 * Maps a visit event to JSON-ready form: its Wi-Fi and GPS scan lists become lists of
 * WifiScanModel and GpsScanModel, next to the time zone, event type, timestamp and visit id. It
 * can be built from a VisitEvent, from a JSONObject through parseFromJSON, or empty, and
 * toVisitEvent converts every nested model back and rebuilds the event.
 */
package com.nornera.android.location.visits;

import android.support.annotation.NonNull;

import com.nornera.android.core.private_.ConfigException;
import com.nornera.android.core.private_.JsonModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VisitEventModel extends JsonModel
{

	@JsonModel.JsonField(name = "wifi_scans")
	@NonNull
	private List<WifiScanModel> wifiScans;

	@JsonModel.JsonField(name = "gps_scans")
	@NonNull
	private List<GpsScanModel> gpsScans;

	@JsonModel.JsonField(name = "time_zone")
	private String timeZone;

	@JsonModel.JsonField(name = "event_type")
	private String eventType;

	@JsonModel.JsonField(name = "event_ts")
	private long eventTimestamp;

	@JsonModel.JsonField(name = "visit_id")
	private String visitId;

	public VisitEventModel()
	{
		wifiScans = new ArrayList<>();
		gpsScans = new ArrayList<>();
	}

	public VisitEventModel(@NonNull JSONObject jsonObject) throws ConfigException
	{
		// Runs the no-argument constructor first, so both lists start as empty lists before
		// parseFromJSON is called.
		this();
		parseFromJSON(jsonObject);
	}

	public VisitEventModel(@NonNull VisitEvent visitEvent)
	{
		// Each sample is converted into a new model, keeping list order, and the finished lists
		// are assigned to the fields only after both loops complete.
		List<WifiScanModel> wifiScanModels = new ArrayList<>();
		List<GpsScanModel> gpsScanModels = new ArrayList<>();
		for (WifiScanSample scanSample : visitEvent.getWifiScans())
		{
			wifiScanModels.add(new WifiScanModel(scanSample));
		}

		for (LocationSample sample : visitEvent.getGpsScans())
		{
			gpsScanModels.add(new GpsScanModel(sample));
		}

		wifiScans = wifiScanModels;
		gpsScans = gpsScanModels;
		timeZone = visitEvent.getTimeZone();
		eventType = visitEvent.getEventType();
		eventTimestamp = visitEvent.getEventTimestamp();
		visitId = visitEvent.getVisitId();

	}

	public VisitEvent toVisitEvent()
	{
		List<WifiScanSample> wifiSamples = new ArrayList<>();
		List<LocationSample> gpsSamples = new ArrayList<>();
		for (WifiScanModel wifiScanModel : wifiScans)
		{
			wifiSamples.add(wifiScanModel.toWifiScan());
		}

		for (GpsScanModel gpsScanModel : gpsScans)
		{
			gpsSamples.add(gpsScanModel.toGpsScan());
		}

		return new VisitEvent.Builder()
				.setWifiScans(wifiSamples)
				.setGpsScans(gpsSamples)
				.setEventTimestamp(eventTimestamp)
				.setTimeZone(timeZone)
				.setEventType(eventType)
				.setVisitId(visitId)
				.build();
	}
}
