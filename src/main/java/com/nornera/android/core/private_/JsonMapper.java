package com.nornera.android.core.private_;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conversions between JSON and plain maps.
 */
public final class JsonMapper {

    private JsonMapper() {
    }

    /** Each key of the object with its value as a string. */
    public static HashMap<String, String> jsonToStringMap(JSONObject json) throws JSONException {
        // HashMap keeps no order, so the JSON key order is lost.
        HashMap<String, String> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.getString(key));
        }
        return map;
    }
}
