/*
 * Converts a StorageOperation into a map of Serializable values under fixed snake_case keys,
 * writing the numeric operation code as a word; the class keeps no state between calls.
 */
package com.nornera.android.core.serialization;

import com.nornera.android.core.data.local.database.StorageOperation;
import com.nornera.android.core.util.HashUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class StorageOperationSerialization
{
    private static final String STORAGE_NAME = "storage_name";
    private static final String STORAGE_VERSION = "storage_version";
    private static final String SIZE_BEFORE = "size_before";
    private static final String SIZE_AFTER = "size_after";
    private static final String ENTRIES_BEFORE = "entries_before";
    private static final String ENTRIES_AFTER = "entries_after";
    private static final String OPERATION = "operation";

    public static Map<String, Serializable> toMap(StorageOperation storageOperation)
    {
        Map<String, Serializable> map = new HashMap<>();
        // The storage name goes through HashUtils.putOpt, while the numeric fields below are put
        // directly, so this is the one value whose insertion depends on that helper.
        HashUtils.putOpt(map, STORAGE_NAME, storageOperation.getStorageName());
        map.put(STORAGE_VERSION, storageOperation.getStorageVersion());
        map.put(SIZE_BEFORE, storageOperation.getSizeBefore());
        map.put(SIZE_AFTER, storageOperation.getSizeAfter());
        map.put(ENTRIES_BEFORE, storageOperation.getEntriesBefore());
        map.put(ENTRIES_AFTER, storageOperation.getEntriesAfter());
        // Codes 1 to 4 map to insert, trim, dump and clean; any other code leaves the operation
        // key out of the map, so code 0 yields a map without "operation".
        switch (storageOperation.getOperation())
        {
            case 1:
                map.put(OPERATION, "insert");
                break;
            case 2:
                map.put(OPERATION, "trim");
                break;
            case 3:
                map.put(OPERATION, "dump");
                break;
            case 4:
                map.put(OPERATION, "clean");
                break;
            default:
                break;
        }
        // A new HashMap is built on every call, so changing the returned map affects no other
        // caller.
        return map;
    }
}
