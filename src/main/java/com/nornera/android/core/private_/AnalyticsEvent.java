/*
 * Holds one analytics event as an integer id plus a map of named values of mixed types, filled
 * through the typed put overloads. Equality, hashing and the printed form all depend on both the
 * id and the map contents.
 */
package com.nornera.android.core.private_;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

class AnalyticsEvent
{
	private int mEventId;
	/**
	 * Each key holds one value; putting an existing key again replaces its value, whatever the
	 * type.
	 */
	private Map<String, Object> mEventValues;

	AnalyticsEvent(int eventId)
	{
		mEventId = eventId;
		mEventValues = new HashMap<>();
	}

	/**
	 * Primitive values are autoboxed, so the map holds Integer, Boolean, Double, Float or Long
	 * objects.
	 */
	public void put(@NonNull String key, int value)
	{
		mEventValues.put(key, value);
	}

	public void put(@NonNull String key, boolean value)
	{
		mEventValues.put(key, value);
	}

	public void put(@NonNull String key, double value)
	{
		mEventValues.put(key, value);
	}

	public void put(@NonNull String key, float value)
	{
		mEventValues.put(key, value);
	}

	public void put(@NonNull String key, long value)
	{
		mEventValues.put(key, value);
	}

	public void put(@NonNull String key, String value)
	{
		mEventValues.put(key, value);
	}

	int getEventId()
	{
		return mEventId;
	}

	Map<String, Object> getValues()
	{
		return mEventValues;
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		AnalyticsEvent that = (AnalyticsEvent) o;
		if(mEventId != that.mEventId) return false;
		return mEventValues != null ? mEventValues.equals(that.mEventValues) : that.mEventValues == null;
	}

	@Override
	public int hashCode()
	{
		int result = mEventId;
		result = 31 * result + (mEventValues != null ? mEventValues.hashCode() : 0);
		return result;
	}

	@Override
	public String toString()
	{
		return "AnalyticsEvent{" +
				"mEventId='" + mEventId + '\'' +
				", mEventValues=" + formatValues() +
				'}';
	}

	/**
	 * Writes every entry followed by a comma, so {a=1} prints as "{a: 1,}"; entry order follows
	 * HashMap iteration.
	 */
	private String formatValues()
	{
		StringBuilder formattedValues = new StringBuilder();
		formattedValues.append("{");
		for(String key : mEventValues.keySet())
		{
			formattedValues.append(key)
					.append(": ")
					.append(mEventValues.get(key))
					.append(",");
		}
		return formattedValues.append("}").toString();
	}
}
