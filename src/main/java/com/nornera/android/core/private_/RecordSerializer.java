package com.nornera.android.core.private_;

import android.util.SparseArray;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

/**
 * Turns grouped event entries into a payload that can be sent.
 */
public interface RecordSerializer
{
  /**
   * Converts a collection of event entries into a {@link Payload}.
   *
   * @param records The event entries to serialize.
   * @return A payload with the serialized data.
   * @throws IOException If an exception occurs in the serialization process.
   */
  Payload serialize(SparseArray<EventEntry> records) throws IOException;

  /**
   * Adds parameters that are merged into every serialized record.
   *
   * @param commonParams A map with all parameters.
   */
  void addCommonParams(Map<String, Serializable> commonParams);
}
