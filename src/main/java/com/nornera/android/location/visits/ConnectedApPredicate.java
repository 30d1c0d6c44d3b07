/*
 * Matches two Wi-Fi scans when the first has no connected access point and the second has one, so
 * argument order matters; a null sample or entry list never matches.
 */
package com.nornera.android.location.visits;

import android.support.annotation.Nullable;

import java.util.Collection;

public class ConnectedApPredicate implements Matcher<WifiScanSample>
{

	@Override
	public boolean matches(@Nullable WifiScanSample first, @Nullable WifiScanSample second)
	{
		if (first == null || second == null)
		{
			return false;
		}
		Collection<WifiScanEntry> begin = first.getEntries();
		Collection<WifiScanEntry> end = second.getEntries();
		if(begin == null || end == null)
		{
			return  false;
		}
		// An empty first list counts as having no connected entry, so it can still match.
		return !hasConnectedAp(begin) && hasConnectedAp(end);
	}

	private boolean hasConnectedAp(Collection<WifiScanEntry> entries)
	{
		for (WifiScanEntry entry : entries)
		{
			if(entry.isConnected())
			{
				return true;
			}
		}
		return false;
	}
}
