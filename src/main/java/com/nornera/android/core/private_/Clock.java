/*
 * Gives the current time corrected by a saved server offset, plus the zone id.
 */
package com.nornera.android.core.private_;

public interface Clock
{

  void setServerTime(long serverResponseTime);

  long getCurrentTime();

  long getAdjustedTime(long localTime);

  String getTimeZoneId();

}
