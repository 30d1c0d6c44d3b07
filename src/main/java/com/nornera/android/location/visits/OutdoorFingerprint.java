/*
 * Bundles an optional Wi-Fi scan, an optional location sample and an elapsed timestamp into one
 * value object; the four constructors cover each combination, leaving any scan not passed as null.
 * Equality, hashing and the text form take all three fields into account and handle the null
 * scans.
 */
package com.nornera.android.location.visits;

@SuppressWarnings("WeakerAccess")
public class OutdoorFingerprint
{
	private LocationSample gpsScan;
	private WifiScanSample wifiScan;
	private long elapsedTimestamp;

	public OutdoorFingerprint(WifiScanSample wifiScan, LocationSample gpsScan, long elapsedTimestamp)
	{
		this.gpsScan = gpsScan;
		this.wifiScan = wifiScan;
		this.elapsedTimestamp = elapsedTimestamp;
	}

	public OutdoorFingerprint(WifiScanSample wifiScan, long elapsedTimestamp)
	{
		this.wifiScan = wifiScan;
		this.elapsedTimestamp = elapsedTimestamp;
	}

	public OutdoorFingerprint(LocationSample gpsScan, long elapsedTimestamp)
	{
		this.gpsScan = gpsScan;
		this.elapsedTimestamp = elapsedTimestamp;
	}

	/**
	 * With neither scan given, only the timestamp is set, and getGpsScan and getWifiScan then
	 * return null.
	 */
	public OutdoorFingerprint(long elapsedTimestamp)
	{
		this.elapsedTimestamp = elapsedTimestamp;
	}

	public LocationSample getGpsScan()
	{
		return gpsScan;
	}

	public WifiScanSample getWifiScan()
	{
		return wifiScan;
	}

	public long getElapsedTimestamp()
	{
		return elapsedTimestamp;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		OutdoorFingerprint that = (OutdoorFingerprint) o;

		if (elapsedTimestamp != that.elapsedTimestamp) return false;
		// Null-safe comparison: two null scans are equal, and a null on one side only makes the
		// objects unequal.
		if (gpsScan != null ? !gpsScan.equals(that.gpsScan) : that.gpsScan != null) return false;
		return !(wifiScan != null ? !wifiScan.equals(that.wifiScan) : that.wifiScan != null);

	}

	@Override
	public int hashCode()
	{
		int result = gpsScan != null ? gpsScan.hashCode() : 0;
		result = 31 * result + (wifiScan != null ? wifiScan.hashCode() : 0);
		// Folds the 64-bit timestamp into an int by XOR of its high and low halves, the same mix
		// Long.hashCode uses.
		result = 31 * result + (int) (elapsedTimestamp ^ (elapsedTimestamp >>> 32));
		return result;
	}

	@Override
	public String toString()
	{
		return "OutdoorFingerprint{" +
				"gpsScan=" + (gpsScan != null ? gpsScan.toString() : "null") +
				", wifiScan=" + (wifiScan != null ? wifiScan.toString() : "null") +
				", elapsedTimestamp=" + elapsedTimestamp +
				'}';
	}
}
