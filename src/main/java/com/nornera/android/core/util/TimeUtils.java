package com.nornera.android.core.util;

import android.os.SystemClock;

import java.util.Calendar;
import java.util.Date;

public final class TimeUtils {

	private TimeUtils() {

	}

	/**
	 * Read the current hour. It is defined as an int value between 0-23 inclusive for 24-hour format.
	 * <p/>
	 * {@link Calendar}
	 *
	 * @return the current hour
	 */
	public static int getCurrentHour() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * Subtracting before comparing stays correct when the values are far apart and the subtraction
	 * wraps.
	 */
	public static boolean isBefore(long afterMillis, long time) {
		return time - afterMillis < 0L;
	}

	/**
	 * A zero last time counts as never run, so the interval counts as elapsed.
	 */
	public static boolean isIntervalElapsed(long lastTimeMillis, long timeMillis, long intervalMs) {
		return (lastTimeMillis == 0) || (timeMillis - lastTimeMillis >= intervalMs);
	}

	/**
	 * Changes an elapsedRealtime timestamp to wall-clock time using the current offset; a clock
	 * change since then shifts the result.
	 */
	public static long elapsedToWallClock(long elapsed) {
		return System.currentTimeMillis() - SystemClock.elapsedRealtime() + elapsed;
	}

	/**
	 * The date is today in the default time zone, even when that time has already passed.
	 */
	public static Calendar getCalendarAt(int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

}
