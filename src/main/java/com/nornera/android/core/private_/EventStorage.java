package com.nornera.android.core.private_;

import android.support.annotation.IntDef;
import android.util.SparseArray;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

/**
 * Storage for events: saved, trimmed when full, loaded for upload, and deleted once sent.
 */
public interface EventStorage
{

    /**
     * Flag denoting immediate storage mode.
     */
    int MODE_IMMEDIATE = 1;

    /**
     * Flag denoting batch storage mode.
     */
    int MODE_BATCH = 2;

    /**
     * Flag denoting deferred storage mode.
     */
    int MODE_DEFERRED = 3;

    /**
     * With SOURCE retention this check exists only for lint and the compiler. saveEvent takes an
     * event id, not a mode.
     */
    @IntDef({
            MODE_IMMEDIATE, MODE_BATCH, MODE_DEFERRED
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface StorageMode
    {
    }

    int saveEvent(int eventId, Map<String, Serializable> values);

    /**
     * Drops the oldest events when the storage is over its limits.
     */
    void trimEvents();

    /**
     * Deletes the events stored before the last loadEvents.
     */
    void deleteExpired();

    SparseArray<EventEntry> loadEvents();

}
