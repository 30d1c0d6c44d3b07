/*
 * Rates two location samples by the distance between their fixes: 0 when either sample or fix is
 * missing, 1 when within the threshold in meters, 2 when farther.
 */
package com.nornera.android.location.visits;

import android.support.annotation.Nullable;

public class GpsDistanceScorer implements Scorer<LocationSample>
{

	private float threshold;

	public GpsDistanceScorer(float threshold)
	{
		this.threshold = threshold;
	}

	@Override
	public int getWeight()
	{
		// Weight 1, below WifiSimilarityScorer's 3, so when both sit in one FingerprintClassifier
		// a nonzero Wi-Fi score takes precedence over this one.
		return 1;
	}

	@Override
	public int score(@Nullable LocationSample first, @Nullable LocationSample second)
	{
		if (first == null || second == null)
		{
			return 0;
		}

		LatLng firstLatLng = first.getLatLng();
		LatLng secondLatLng = second.getLatLng();
		if (firstLatLng == null || secondLatLng == null)
		{
			return 0;
		}

		double distanceMeters = DistanceCalculator.distanceMeters(firstLatLng.getLatitude(),
				firstLatLng.getLongitude(),
				secondLatLng.getLatitude(),
				secondLatLng.getLongitude());

		// Inclusive: with a threshold of 50, a distance of exactly 50 scores 1 and 50.1 scores 2.
		boolean similar = distanceMeters <= threshold;
		return similar ? 1 : 2;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		GpsDistanceScorer other = (GpsDistanceScorer) o;

		return Float.compare(other.threshold, threshold) == 0;
	}

	@Override
	public int hashCode()
	{
		return (threshold != +0.0f ? Float.floatToIntBits(threshold) : 0);
	}
}
