/*
 * Corrects the device wall clock by an offset learned from a server time, and keeps that offset
 * across restarts in a preference bucket. setServerTime records the offset together with snapshots
 * of the wall clock and of elapsedRealtime, then saves all three. The getters load the saved
 * values on first use. computeOffset then uses the snapshots to detect a changed wall clock or a
 * reboot before applying the offset. Offsets of three minutes or less are treated as no
 * difference.
 */
package com.nornera.android.core.private_;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class ServerTimeClock implements Clock
{

  @VisibleForTesting
  /*package*/ final static String timeIntervalKey = "time_interval";
  @VisibleForTesting
  /*package*/ final static String elapsedTimeKey = "system_elapsed_time";
  @VisibleForTesting
  /*package*/ final static String currentTimeKey = "system_current_time";

  /**
   * 180000 ms. It serves both as the drift threshold and as the smallest offset that gets applied.
   */
  private static final long driftLimit = TimeUnit.MINUTES.toMillis(3l);

  private AtomicLong serverOffset;
  private AtomicLong elapsedSnapshot;
  private AtomicLong currentSnapshot;
  private AtomicBoolean loaded;

  public ServerTimeClock(Context context)
  {
    CoreContext.initialize(context);

    serverOffset = new AtomicLong(0l);
    elapsedSnapshot = new AtomicLong(0l);
    currentSnapshot = new AtomicLong(0l);

    loaded = new AtomicBoolean(false);
  }

  @Override
  public void setServerTime(long serverResponseTime)
  {
    long nowElapsed = SystemClock.elapsedRealtime();
    long nowCurrent = System.currentTimeMillis();
    long offsetFromSystem = 0;

    // A zero or negative server time stores offset 0, which computeOffset treats as no offset at
    // all.
    if (serverResponseTime > 0l)
    {
      offsetFromSystem = serverResponseTime - nowCurrent;
    }

    elapsedSnapshot.set(nowElapsed);
    currentSnapshot.set(nowCurrent);
    serverOffset.set(offsetFromSystem);

    loaded.set(true);

    saveState();
  }

  @Override
  public long getCurrentTime()
  {
    // Lazy load: the first call reads the saved state, unless setServerTime has already run on
    // this instance.
    if (!loaded.get())
    {
      loadState();
    }

    long now = System.currentTimeMillis();
    long adjustedTime = computeOffset(now) + now;

    // Falls back to the raw wall clock if the offset would give a time at or below zero.
    if (adjustedTime <= 0)
    {
      return now;
    }

    return adjustedTime;
  }

  @Override
  public long getAdjustedTime(long localTime)
  {
    if (!loaded.get())
    {
      loadState();
    }

    long now = System.currentTimeMillis();
    // The offset is judged at the current moment but added to the given localTime; for example, an
    // offset of 300000 turns localTime 1000 into 301000.
    long adjustedTime = computeOffset(now) + localTime;

    if (adjustedTime > 0)
    {
      return adjustedTime;
    }

    return localTime;
  }

  @Override
  public String getTimeZoneId()
  {
    return TimeZone.getDefault().getID();
  }

  private long computeOffset(long nowCurrent)
  {
    long offset = 0;
    long savedOffset = serverOffset.get();
    long savedElapsed = elapsedSnapshot.get();
    long savedCurrent = currentSnapshot.get();

    // A zero in any of the three values means there is no usable snapshot, so no offset is
    // applied.
    if (savedOffset != 0 && savedElapsed != 0 && savedCurrent != 0)
    {
      long nowElapsed = SystemClock.elapsedRealtime();
      long elapsedDiff = nowElapsed - savedElapsed;

      // How much further the wall clock advanced than the monotonic clock. Example: the wall clock
      // moved 700000 ms and elapsed time moved 100000 ms, so the drift is 600000. That is above
      // the 180000 limit, so it is subtracted from the offset, since the wall clock now runs that
      // much further ahead of server time. The adjusted value is not stored back.
      long systemDrift = (nowCurrent - savedCurrent) - elapsedDiff;
      if (elapsedDiff > 0 && Math.abs(systemDrift) > driftLimit)
      {
        savedOffset -= systemDrift;
      } else if (elapsedDiff <= 0)
      {
        // elapsed time went backwards (e.g. after a reboot), so the saved offset can't be trusted
        return offset;
      }

      // Offsets within the limit are dropped: 120000 gives 0, while 300000 is returned as it is.
      if (isOutOfRange(savedOffset))
      {
        offset = savedOffset;
      }
    }

    return offset;
  }

  private boolean isOutOfRange(long timeInterval)
  {
    return (Math.abs(timeInterval) > driftLimit);
  }

  private void loadState()
  {
    serverOffset.set(getPreferences().getLong(timeIntervalKey, 0l));
    elapsedSnapshot.set(getPreferences().getLong(elapsedTimeKey, 0l));
    currentSnapshot.set(getPreferences().getLong(currentTimeKey, 0l));

    loaded.set(true);
  }

  private void saveState()
  {
    getPreferences()
        .putLong(currentTimeKey, currentSnapshot.get())
        .putLong(timeIntervalKey, serverOffset.get())
        .putLong(elapsedTimeKey, elapsedSnapshot.get())
        .commit();
  }

  @NonNull
  private ConfigManager.PrefsEditor getPreferences()
  {
    return ConfigManager.getInstance(CoreContext.getContext()).getBucket(ClassNames.TimeProviderClass.className);
  }

}
