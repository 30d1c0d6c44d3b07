/*
 * Flattens a NetworkRequestInfo into analytics field names and values, and leaves out null fields
 * other than the timestamp.
 */
package com.nornera.android.core.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One request's metrics as analytics event fields; missing parts are left out.
 */
public final class NetworkRequestParams {

    private NetworkRequestParams() {
    }

    public static Map<String, Serializable> toRequestParams(NetworkRequestInfo info) {
        Map<String, Serializable> map = new HashMap<>();
        // The timestamp goes in directly, without the null check, so its key is present even when
        // the value is null.
        map.put("ts", info.getTimestamp());
        put(map, "request_duration", info.getElapsedMs());
        put(map, "request_body_size", info.getRequestBodySize());
        put(map, "service_url", info.getServiceUrl());
        put(map, "status_code", info.getStatusCode());
        put(map, "content_type", info.getContentType());
        put(map, "connection_type", info.getConnectionType());
        put(map, "connection_subtype", info.getConnectionSubtype());
        put(map, "request_error_message", info.getErrorMessage());
        return map;
    }

    private static void put(Map<String, Serializable> map, String key, Serializable value) {
        // Skipping nulls means a metric the info lacks produces no key at all, rather than a key
        // with a null value.
        if (value != null) {
            map.put(key, value);
        }
    }
}
