/*
 * Holds the viewability thresholds read from JSON: ad view time, video time and the visible ratio.
 * The constructor applies the defaults, and getViewRatioPercent turns the stored fraction into a
 * whole percent.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.private_.JsonModel;

/**
 * Viewability parameters: minimum ad view time, video time and visible ratio.
 */
public class ViewabilityConfig extends JsonModel
{

	@JsonField(name = "ad_view_time")
	private int adViewTime;

	@JsonField(name = "video_time")
	private int videoTime;

	@JsonField(name = "view_ratio")
	private float viewRatio;

	public ViewabilityConfig()
	{
		resetDefaults();
	}

	public void resetDefaults()
	{
		adViewTime = 1000;
		videoTime = 2000;
		viewRatio = 0.5f;
	}

	public int getAdViewTime()
	{
		return adViewTime;
	}

	public int getVideoTime()
	{
		return videoTime;
	}

	public int getViewRatioPercent()
	{
		// Truncates toward zero, so 0.5 gives 50 and 0.755 gives 75.
		return (int) (viewRatio * 100);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		ViewabilityConfig that = (ViewabilityConfig) o;

		if (adViewTime != that.adViewTime) {
			return false;
		}
		if (videoTime != that.videoTime) {
			return false;
		}
		// Float.compare treats NaN as equal to itself and tells +0.0 and -0.0 apart.
		return Float.compare(that.viewRatio, viewRatio) == 0;

	}

	@Override
	public int hashCode()
	{
		int result = adViewTime;
		result = 31 * result + videoTime;
		// Because -0.0f == +0.0f in Java, both zeros hash to 0, while other ratios hash to their
		// raw bits.
		result = 31 * result + (viewRatio != +0.0f ? Float.floatToIntBits(viewRatio) : 0);
		return result;
	}
}
