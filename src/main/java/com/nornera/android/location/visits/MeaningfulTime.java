/*
 * Hour-and-minute pair with no setters, compared by value; the constructor accepts any ints
 * without range checks.
 */
package com.nornera.android.location.visits;

public class MeaningfulTime
{
	private int hour;
	private int minute;

	public MeaningfulTime(int hour, int minute)
	{
		this.hour = hour;
		this.minute = minute;
	}

	public int getHour()
	{
		return hour;
	}

	public int getMinute()
	{
		return minute;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		MeaningfulTime that = (MeaningfulTime) o;

		if (hour != that.hour) return false;
		return minute == that.minute;

	}

	@Override
	public int hashCode()
	{
		int result = hour;
		// Computes 31*hour+minute, so 8:30 gives 278; different times can share a hash, such as
		// 1:00 and 0:31 (both 31), which equals still tells apart.
		result = 31 * result + minute;
		return result;
	}

	@Override
	public String toString()
	{
		return "MeaningfulTime{" +
				"hour=" + hour +
				", minute=" + minute +
				'}';
	}
}
