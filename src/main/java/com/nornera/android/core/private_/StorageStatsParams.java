/*
 * Turns a StorageStats into analytics event fields under fixed names.
 */
package com.nornera.android.core.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One storage operation's figures as analytics event fields.
 */
public final class StorageStatsParams {

    private StorageStatsParams() {
    }

    public static Map<String, Serializable> toStorageParams(StorageStats stats) {
        Map<String, Serializable> map = new HashMap<>();
        map.put("status", stats.getStatus());
        // Only the name is optional; the status, the version and the size and entry counts are
        // always put, whatever their values.
        if (stats.getDatabaseName() != null) {
            map.put("storage_name", stats.getDatabaseName());
        }
        map.put("storage_version", stats.getStorageVersion());
        map.put("size_before", stats.getSizeBefore());
        map.put("size_after", stats.getSizeAfter());
        map.put("entries_before", stats.getEntriesBefore());
        map.put("entries_after", stats.getEntriesAfter());
        return map;
    }
}
