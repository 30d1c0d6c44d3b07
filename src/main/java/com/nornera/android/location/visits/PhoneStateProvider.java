package com.nornera.android.location.visits;

/**
 * The location module's view of the phone's state.
 */
public interface PhoneStateProvider
{
}
