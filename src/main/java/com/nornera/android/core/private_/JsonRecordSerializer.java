/*
 * Turns grouped event records into one JSON document of the form {"records":[...]} and wraps its
 * bytes in a Payload. serialize writes the wrapper by hand and writes each record through
 * toJsonObject, which recursively turns nested lists, sets and maps into JSON arrays and objects.
 * Parameters from addCommonParams accumulate in a map that is merged into every record when it is
 * serialized.
 */
package com.nornera.android.core.private_;

import android.support.annotation.VisibleForTesting;
import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.log.LogTags;

public class JsonRecordSerializer
  implements RecordSerializer
{
  private static final String logTag = LogTags.getTag(JsonRecordSerializer.class);
  private Map<String, Serializable> commonParams = new HashMap<>();

  @Override
  public Payload serialize(SparseArray<EventEntry> records) throws IOException
  {
    ByteArrayOutputStream output = new ByteArrayOutputStream();

    output.write("{\"records\":[".getBytes());

    int recordsSize = records.size();
    boolean firstRecord = true;
    for(int i = 0; i < recordsSize; i++)
    {
      EventEntry recordsForSubtype = records.get(records.keyAt(i));

      int recordSize = recordsForSubtype.getValues().size();
      for(int j = 0; j < recordSize; j++)
      {
        Map<String, Serializable> record = recordsForSubtype.getValues().get(j);
        // putAll writes into the caller's record map, and a common parameter replaces a record
        // field with the same key.
        record.putAll(commonParams);
        // A separator goes before every record except the first written, so empty subtypes leave
        // none behind.
        if(!firstRecord)
        {
          output.write(", ".getBytes());
        }
        firstRecord = false;
        // With two records {a:1} and {b:2} the output is {"records":[{"a":1}, {"b":2}]}; with no
        // records at all it is {"records":[]}.
        output.write(toJsonObject(record).toString().getBytes());
      }
    }

    output.write("]}".getBytes());

    // Type 1 makes ByteArrayRequestSender send these bytes with a JSON content type, and subtype
    // 100 adds no gzip headers there.
    return new Payload(output.toByteArray(), 1, 100);
  }

  @Override
  public void addCommonParams(Map<String, Serializable> commonParams)
  {
    // Merges rather than replaces, so repeated calls add keys and a later value wins for a
    // repeated key.
    this.commonParams.putAll(commonParams);
  }

  private Object convertValue(Serializable value)
  {
    Object val = value;

    if(value instanceof List)
    {
      val = convertList((List<Serializable>) value);
    }
    else if(value instanceof Map)
    {
      val = toJsonObject((Map<String, Serializable>) value);
    }
    else if(value instanceof Set)
    {
      val = convertSet((Set<Serializable>) value);
    }

    return val;
  }

  private JSONArray convertList(List<Serializable> value)
  {
    JSONArray array = new JSONArray();
    Object valObj = null;
    for(Serializable val : value)
    {
      valObj = convertValue(val);
      // convertValue returns null only for a null element, so null elements are dropped and the
      // array can be shorter than the list.
      if(valObj != null)
      {
        array.put(valObj);
      }
    }
    return array;
  }

  private <T extends Serializable> JSONArray convertSet(Set<T> values)
  {
    JSONArray array = new JSONArray();
    Object valObj = null;
    for(T val : values)
    {
      valObj = convertValue(val);
      if(valObj != null)
      {
        array.put(valObj);
      }
    }
    return array;
  }

  @VisibleForTesting
  JSONObject toJsonObject(Map<String, Serializable> record)
  {
    JSONObject object = new JSONObject();

    if(record.size() > 0)
    {
      Iterator<Map.Entry<String, Serializable>> iterator = record.entrySet().iterator();
      while(iterator.hasNext())
      {
        Map.Entry<String, Serializable> entry = iterator.next();
        Object value = convertValue(entry.getValue());
        try
        {
          // putOpt skips an entry whose key or value is null; an entry it rejects with
          // JSONException, such as a non-finite number, is left out while the rest of the record
          // is kept.
          object.putOpt(entry.getKey(), value);
        }
        catch(JSONException e)
        {
        }
      }
    }

    return object;
  }

}
