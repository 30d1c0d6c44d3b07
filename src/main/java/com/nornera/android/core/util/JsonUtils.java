/*
 * Logs, parses and flattens org.json objects. toMap converts a single level: arrays and
 * collections become Object arrays of their raw elements, and every other value becomes its string
 * form.
 */
package com.nornera.android.core.util;

import android.util.Log;

import com.nornera.android.core.log.LogTags;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils
{

  private static final String LOG_TAG = LogTags.getTag(JsonUtils.class);

  private JsonUtils()
  {
  }

  /**
   * If indenting fails, the fallback logs at warn level under this class's tag, not the caller's
   * tag.
   */
  public static void logJson(String tag, JSONObject jsonObject)
  {
    try
    {
      // Print the JSON with indentation of 1 space
      Log.d(tag, jsonObject.toString(1));
    }
    catch (JSONException e)
    {
      // Fall back to the standard JSONObject.toString()
      Log.w(LOG_TAG, jsonObject.toString());
    }
  }

  public static JSONObject parseJson(byte[] jsonData) throws JSONException, UnsupportedEncodingException
  {
    // Bytes are always decoded as UTF-8, whatever encoding the sender used.
    String string = new String(jsonData, "UTF-8");
    return new JSONObject(string);
  }

  public static HashMap<String, Object> toMap(JSONObject json) throws JSONException
  {
    HashMap<String, Object> map = new HashMap<>();
    Iterator<String> keysItr = json.keys();
    while (keysItr.hasNext())
    {
      String key = keysItr.next();
      // A JSONException from here aborts the whole conversion.
      Object value = json.get(key);
      if (value instanceof JSONArray)
      {
        JSONArray jsonArray = (JSONArray) value;
        Object[] valueArray = new Object[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++)
        {
          // Elements are copied as they are, so a nested JSONObject or JSONArray stays
          // unconverted.
          valueArray[i] = jsonArray.get(i);
        }
        map.put(key, valueArray);
      }
      else if (value instanceof java.util.Collection)
      {
        Collection<?> collection = (Collection<?>) value;
        Object[] valueArray = new Object[collection.size()];
        Iterator<?> collectionItr = collection.iterator();
        int i = 0;
        while (collectionItr.hasNext())
        {
          valueArray[i++] = collectionItr.next();
        }
        map.put(key, valueArray);
      }
      else
      {
        // Numbers and booleans become strings such as "42" or "true". A nested JSONObject becomes
        // its JSON text, and JSONObject.NULL becomes "null".
        map.put(key, value.toString());
      }
    }
    return map;
  }

}
