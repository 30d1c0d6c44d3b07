package com.nornera.android.core.private_;

import org.json.JSONObject;

/**
 * A model that reads itself from JSON and writes itself to JSON.
 */
public interface Jsonable {

    void parseFromJSON(JSONObject json) throws ConfigException;

    JSONObject parseToJSON() throws ConfigException;
}
