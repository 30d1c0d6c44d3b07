/*
 * Advances a value over a short time window. start records a speed and a window that ends
 * transitionTime ms later. Each update adds speed scaled by the elapsed time to the scaler's total
 * and stores the result in accumulated. A new instance starts finished, so update does nothing
 * until start is called.
 */
package com.nornera.android.core.private_;

import android.os.SystemClock;

public class ValueTween
{
  private static final int DEFAULT_DURATION = 80; // ms

  private int duration = DEFAULT_DURATION;
  private final Scalable scaler;

  private float speed;

  private float accumulated, startValue, endValue;

  private long startTime, endTime;

  private boolean finished;

  public ValueTween(Scalable scaler)
  {
    this.scaler = scaler;
    this.finished = true;
  }

  public boolean update()
  {
    boolean changed = false;

    long now = SystemClock.elapsedRealtime();
    long timeElapsed = now - startTime;

    // Never count more time than remains until endTime.
    if(timeElapsed > endTime - startTime)
    {
      timeElapsed = endTime - startTime;
    }

    if(!finished)
    {
      // Animate
      if(now > endTime)
      {
        finished = true;
      }

      // Example: a speed of 40 over the default 80 ms, with 20 ms elapsed, adds 40 / 80 * 20 = 10
      // to the scaler's current total.
      setAccumulated((scaler.getTotalScaled() + ((speed / duration) * timeElapsed)));

      // Moving startTime to now makes the next update measure only the time since this one.
      startTime = now;
      changed = true;
    }

    return changed;
  }

  private void start(float initialSpeed, float minimumValue,
                    float maximumValue, int transitionTime)
  {
    if(transitionTime == -1)
    {
      transitionTime = DEFAULT_DURATION;
    }
    startTime = SystemClock.elapsedRealtime();
    endTime = startTime + transitionTime;
    finished = false;

    duration = transitionTime;
    speed = initialSpeed;
    startValue = minimumValue;
    endValue = maximumValue;
  }

  public void start(float initialSpeed, float minimumValue, float maximumValue)
  {
    start(initialSpeed, minimumValue, maximumValue, -1);
  }

  public void setFinished(boolean finished)
  {
    this.finished = finished;
  }

  public float getAccumulated()
  {
    return accumulated;
  }

  private void setAccumulated(float accumulated)
  {
    this.accumulated = accumulated;
  }

  public float getStartValue()
  {
    return startValue;
  }

  public float getEndValue()
  {
    return endValue;
  }

  public int getDuration()
  {
    return duration;
  }
}
