/*
 * Holds a batch of events as two parallel lists, where the timestamp at each index belongs to the
 * event map at the same index. add appends to both lists so that they stay aligned. getTimestamp
 * looks an event up by map equality.
 */
package com.nornera.android.core.private_;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventEntry
{

    private List<Long> timestamps;

    private List<Map<String, Serializable>> values;

    public EventEntry()
    {
        timestamps = new ArrayList<>();
        values = new ArrayList<>();
    }

    public void add(long timestamp, Map<String, Serializable> event)
    {
        timestamps.add(timestamp);
        values.add(event);
    }

    /**
     * Returns the live list, so changes made by a caller affect this entry and can break the
     * alignment with the timestamps.
     */
    public List<Map<String, Serializable>> getValues()
    {
        return values;
    }

    public List<Long> getTimestamps()
    {
        return timestamps;
    }

    /**
     * indexOf matches by map equality, so for two equal events this returns the earlier timestamp,
     * and for an event that is not present it returns -1.
     */
    public long getTimestamp(Map<String, Serializable> event)
    {
        long timestamp = -1;
        int position = values.indexOf(event);
        if (position > -1)
        {
            timestamp = timestamps.get(position);
        }

        return timestamp;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        EventEntry that = (EventEntry) o;

        // Two entries are equal only when both lists are equal element by element, in the same
        // order.
        return !(timestamps != null ? !timestamps.equals(that.timestamps) : that.timestamps != null)
                && !(values != null ? !values.equals(that.values) : that.values != null);
    }

    @Override
    public int hashCode()
    {
        int result = timestamps != null ? timestamps.hashCode() : 0;
        result = 31 * result + (values != null ? values.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "StorageEntry{" +
                "mTimestampsList=" + timestamps +
                ", mValuesList=" + values +
                '}';
    }
}
