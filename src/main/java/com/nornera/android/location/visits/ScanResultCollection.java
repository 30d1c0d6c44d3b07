/*
 * Wraps a collection of mobile network scan results so it can travel as an Event.
 */
package com.nornera.android.location.visits;

import android.support.annotation.NonNull;

import com.nornera.android.location.Event;

import java.util.Collection;

/**
 * {@link Event} used to hold scan information.
 */
public class ScanResultCollection implements Event
{
	private Collection<MobileNetworkInfo> scanResults;

	public ScanResultCollection(@NonNull Collection<MobileNetworkInfo> scanResults)
	{
		// Keeps the caller's collection by reference, so later changes to it show through
		// getScanResults.
		this.scanResults = scanResults;
	}

	@NonNull
	public Collection<MobileNetworkInfo> getScanResults()
	{
		return scanResults;
	}
}
