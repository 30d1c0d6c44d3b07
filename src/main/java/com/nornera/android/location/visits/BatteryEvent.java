package com.nornera.android.location.visits;

import com.nornera.android.location.Event;

/**
 * A change of the battery's state, as handed to a {@link LocationSettings}.
 */
public class BatteryEvent implements Event
{
}
