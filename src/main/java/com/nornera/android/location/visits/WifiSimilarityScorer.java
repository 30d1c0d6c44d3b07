/*
 * Rates two Wi-Fi scans from their access point BSSIDs: 0 when either scan or entry list is
 * missing or both lists are empty, 1 when both scans have the same BSSID from
 * PreferredItemFinder.findFirstEligible or their BSSID sets score above the threshold in
 * MiscUtils.jaccardSimilarity, and 2 otherwise.
 */
package com.nornera.android.location.visits;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.util.MiscUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class WifiSimilarityScorer implements Scorer<WifiScanSample>
{
	private float similarityThreshold;

	public WifiSimilarityScorer(float similarityThreshold)
	{
		this.similarityThreshold = similarityThreshold;
	}

	@Override
	public int getWeight()
	{
		// Weight 3, above GpsDistanceScorer's 1, so a nonzero Wi-Fi score wins in
		// FingerprintClassifier.
		return 3;
	}

	@Override
	public int score(@Nullable WifiScanSample first, @Nullable WifiScanSample second)
	{
		int match;
		if (first == null || second == null)
		{
			match = 0;
		}
		else
		{
			Collection<WifiScanEntry> wifiScanEntries = first.getEntries();
			Collection<WifiScanEntry> otherWifiScanEntries = second.getEntries();
			if (wifiScanEntries == null || otherWifiScanEntries == null)
			{
				match = 0;
			}
			else if (wifiScanEntries.isEmpty() && otherWifiScanEntries.isEmpty())
			{
				match = 0;
			}
			else
			{
				boolean sameStrongestAp = haveSameStrongestAp(wifiScanEntries, otherWifiScanEntries);
				// Strictly greater: with a threshold of 0.5, a similarity of exactly 0.5 alone
				// gives 2.
				boolean similarity = similarity(wifiScanEntries, otherWifiScanEntries) > similarityThreshold;
				boolean similar = sameStrongestAp || similarity;
				match = similar ? 1 : 2;
			}
		}
		return match;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		WifiSimilarityScorer that = (WifiSimilarityScorer) o;

		return Float.compare(that.similarityThreshold, similarityThreshold) == 0;
	}

	@Override
	public int hashCode()
	{
		return (similarityThreshold != +0.0f ? Float.floatToIntBits(similarityThreshold) : 0);
	}

	private boolean haveSameStrongestAp(@NonNull Collection<WifiScanEntry> scanEntry,
										@NonNull Collection<WifiScanEntry> otherScanEntry)
	{
		String strongestId = strongestApId(scanEntry);
		String otherStrongestId = strongestApId(otherScanEntry);
		// A null id on the first side gives false, even when the other side is null too, so two
		// scans with no eligible entry never count as sharing their strongest access point.
		return strongestId != null && strongestId.equals(otherStrongestId);

	}

	private float similarity(Collection<WifiScanEntry> scanEntry, Collection<WifiScanEntry> otherScanEntry)
	{
		return MiscUtils.jaccardSimilarity(apIds(scanEntry), apIds(otherScanEntry));
	}

	@Nullable
	private String strongestApId(@NonNull Collection<WifiScanEntry> set)
	{
		WifiScanEntry strongest = PreferredItemFinder.findFirstEligible(set);
		return strongest != null ? strongest.getBssid() : null;
	}

	private Set<String> apIds(Collection<WifiScanEntry> entries)
	{
		// Collected into a set, so a BSSID seen more than once in a scan counts once.
		Set<String> ids = new HashSet<String>();
		for (WifiScanEntry entry : entries)
		{
			ids.add(entry.getBssid());
		}
		return ids;
	}
}
