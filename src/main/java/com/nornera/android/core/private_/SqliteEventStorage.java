/*
 * Stores events as rows of one SQLite table and enforces entry-count and file-size limits.
 * saveEvent stamps each event with the injected clock and reports whether the limits are reached.
 * loadEvents reads all rows, groups them by event id and records a cutoff time; deleteExpired
 * later deletes rows stamped before that cutoff. trimEvents removes the oldest rows when a limit
 * is exceeded and can report before-and-after StorageStats to a listener. Every operation acquires
 * the DatabaseManager and releases it afterwards, and the public operations are synchronized on
 * this storage.
 */
package com.nornera.android.core.private_;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.VisibleForTesting;
import android.util.SparseArray;

import com.nornera.android.core.log.LogTags;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

public class SqliteEventStorage implements EventStorage, DatabaseCallback
{

  @VisibleForTesting
  public static final String TABLE_NAME = "events";

  /**
   * Starts at Long.MAX_VALUE and is replaced only by a loadEvents call that succeeds; a failed
   * load leaves the previous cutoff in place.
   */
  @VisibleForTesting
  long cutoffTimestamp;

  @VisibleForTesting
  public DatabaseManager database;

  @VisibleForTesting
  static final String COLUMN_TIMESTAMP = "timestamp";

  @VisibleForTesting
  static final String COLUMN_EVENT_ID = "event_id";

  @VisibleForTesting
  static final String COLUMN_EVENT_VALUES = "event_values";

  /**
   * The qualified name makes it legal to refer to COLUMN_ID before its declaration. Because it is
   * a compile-time constant, its value is inlined into the SQL string.
   */
  @VisibleForTesting
  static final String CREATE_TABLE_SQL = "CREATE TABLE " +
          TABLE_NAME + "(" +
          SqliteEventStorage.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
          COLUMN_TIMESTAMP + " INTEGER, " +
          COLUMN_EVENT_ID + " INTEGER NOT NULL, " +
          COLUMN_EVENT_VALUES + " BLOB); ";


  @VisibleForTesting
  static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
  private static final String TAG = LogTags.getTag(SqliteEventStorage.class);
  private static final String COLUMN_ID = "_id";
  private int maxEntries;
  private long maxSize;
  private Clock clock;

  private OnTrimCompleteListener listener;

  public SqliteEventStorage(final DatabaseManager database,
                            int maxEntries,
                            long maxSize,
                            Clock clock)
  {
    this(database, maxEntries, maxSize, clock, null);
  }

  public SqliteEventStorage(final DatabaseManager database,
                            int maxEntries,
                            long maxSize,
                            Clock clock,
                            OnTrimCompleteListener listener)
  {
    this.database = database;
    // Registering as the callback lets this class create or rebuild the events table when the
    // helper opens the database.
    this.database.setCallback(this);
    this.maxEntries = maxEntries;
    this.maxSize = maxSize;
    this.listener = listener;
    this.cutoffTimestamp = Long.MAX_VALUE;
    this.clock = clock;
  }

  /**
   * Counting happens after the insert, so the event that reaches the limit already gets status 2.
   * For example, with maxEntries 100 and 99 rows stored, the next save returns 2.
   */
  @Override
  public synchronized int saveEvent(int eventId, Map<String, Serializable> eventValues)
  {
    EventEntry event = new EventEntry();
    // Uses the injected clock, the time base of the cutoff that loadEvents sets.
    event.add(clock.getCurrentTime(), eventValues);
    if (!saveAll(eventId, event))
    { // In case of writing error
      return 3;
    }
    else if (countEvents() >= maxEntries || getDatabaseSize() >= maxSize)
    { // If max entries or max size was reached
      return 2;
    }
    else
    { // If storage not full
      return 1;
    }
  }

  /**
   * Trims only when a limit is exceeded. When a listener is set, it also gathers statistics and
   * reports them in the finally block, so the listener is called on success, on failure and on the
   * early return.
   */
  @Override
  public synchronized void trimEvents()
  {
    StorageStats.StorageStatsBuilder statsBuilder = new StorageStats.StorageStatsBuilder()
            .setStatus(StorageStats.STATUS_STARTED);

    if (listener != null)
      recordStatsBefore(statsBuilder);

    try
    {
      DatabaseWrapper db = database.acquire();
      if (db == null)
      {
        return;
      }

      long rowCount = db.countRows(TABLE_NAME);
      long storageSize = db.getSize();

      if (rowCount > maxEntries || storageSize > maxSize)
      {
        // Deletes whichever is larger: enough rows to leave half of maxEntries, or half of the
        // current rows. With 1200 rows and maxEntries 1000, max(700, 600) deletes the 700 oldest
        // and leaves 500. With 300 rows but the size exceeded, max(-200, 150) deletes 150.
        String trimQuery = buildTrimQuery(Math.max(rowCount - (maxEntries / 2), rowCount / 2));
        db.execSql(trimQuery);
      }
      database.release();
    }
    catch (Throwable throwable)
    {
      if (listener != null)
        statsBuilder.setStatus(StorageStats.STATUS_FAILED);

      database.handleError(throwable);
    }
    finally
    {
      if (listener != null)
      {
        recordStatsAfter(statsBuilder);
        listener.onComplete(statsBuilder.build());
      }
    }
  }

  @Override
  public synchronized void deleteExpired()
  {
    try
    {
      deleteBeforeCutoff();
    }
    catch (Throwable throwable)
    {
      database.handleError(throwable);
    }
  }

  /**
   * Groups rows by event id. Each EventEntry collects its rows' timestamps and value maps in
   * cursor order. Returns null on any error, and the cursor is closed in every case.
   */
  @Override
  public synchronized SparseArray<EventEntry> loadEvents()
  {
    Cursor cursor = null;
    try
    {
      SparseArray<EventEntry> eventMap = new SparseArray<>();
      cursor = queryEvents();
      if (cursor != null)
      {
        final int eventIdIndex = cursor.getColumnIndex(COLUMN_EVENT_ID);
        final int timestampIndex = cursor.getColumnIndex(COLUMN_TIMESTAMP);
        final int eventValuesIndex = cursor.getColumnIndex(COLUMN_EVENT_VALUES);

        while (cursor.moveToNext())
        {
          int eventId = cursor.getInt(eventIdIndex);
          long timestamp = cursor.getLong(timestampIndex);

          Map<String, Serializable> eventValues = (Map<String, Serializable>) EventSerializer.deserialize(cursor.getBlob(eventValuesIndex));

          EventEntry entry = eventMap.get(eventId);
          if (entry == null)
          {
            entry = new EventEntry();
            eventMap.put(eventId, entry);
          }
          entry.add(timestamp, eventValues);
        }
      }
      // The cutoff is taken after the rows have been read, so a later deleteExpired covers every
      // row loaded here that is stamped before this moment.
      this.cutoffTimestamp = clock.getCurrentTime();
      return eventMap;
    }
    catch (Throwable throwable)
    {
      database.handleError(throwable);
      return null;
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
    }
  }

  @Override
  public synchronized void onCreate(DatabaseWrapper db)
  {
    try
    {
      db.execSql(CREATE_TABLE_SQL);
    }
    catch (Throwable throwable)
    {
      database.handleError(throwable);
    }
  }

  /**
   * Upgrades and downgrades both drop the table and recreate it, which discards every stored
   * event.
   */
  @Override
  public synchronized void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion)
  {
    dropAndCreateTable(db);
  }

  @Override
  public synchronized void onDowngrade(DatabaseWrapper db, int oldVersion, int newVersion)
  {
    dropAndCreateTable(db);
  }

  private void dropAndCreateTable(DatabaseWrapper db)
  {
    try
    {
      db.execSql(DROP_TABLE_SQL);
      onCreate(db);
    }
    catch (Throwable throwable)
    {
      database.handleError(throwable);
    }
  }

  private void deleteBeforeCutoff()
  {
    final DatabaseWrapper db = database.acquire();
    if (db != null)
    {
      db.execSql(buildDeleteBeforeQuery(cutoffTimestamp));
    }
    database.release();
  }

  /**
   * The &= keeps inserting after a failure, so every value map is attempted, and the result is
   * false if any one insert failed.
   */
  private boolean saveAll(int eventId, EventEntry eventEntry)
  {
    boolean result = true;

    for (Map<String, Serializable> eventValues : eventEntry.getValues())
    {
      long timestamp = eventEntry.getTimestamp(eventValues);
      result &= insertEvent(eventId, eventValues, timestamp);
    }

    return result;
  }

  /**
   * SQLite's insert returns the new row id, or -1 on failure, so any positive value counts as
   * success.
   */
  private boolean insertEvent(int eventId, Map<String, Serializable> eventValues, long timestamp)
  {
    try
    {
      DatabaseWrapper db = database.acquire();
      if (db != null)
      {
        long result = db.insert(TABLE_NAME, buildContentValues(eventId, eventValues, timestamp));
        database.release();
        return result > 0;
      }
    }
    catch (Throwable throwable)
    {
      database.handleError(throwable);
    }

    return false;
  }

  private long countEvents()
  {
    try
    {
      DatabaseWrapper db = database.acquire();
      if (db != null)
      {
        long result = db.countRows(TABLE_NAME);
        database.release();
        return result;
      }
    }
    catch (Throwable throwable)
    {
      database.handleError(throwable);
    }
    return -1L;
  }

  long getDatabaseSize()
  {
    try
    {
      DatabaseWrapper db = database.acquire();
      if (db != null)
      {
        long result = db.getSize();
        database.release();
        return result;
      }
    }
    catch (Throwable throwable)
    {
      database.handleError(throwable);
    }
    return -1L;
  }

  private ContentValues buildContentValues(int eventId, Map<String, Serializable> eventValues, long timestamp) throws IOException
  {
    ContentValues values = new ContentValues();
    values.put(COLUMN_EVENT_ID, eventId);
    values.put(COLUMN_TIMESTAMP, timestamp);
    values.put(COLUMN_EVENT_VALUES, EventSerializer.serialize(eventValues));
    return values;
  }

  private Cursor queryEvents()
  {
    DatabaseWrapper db = database.acquire();
    final Cursor cursor;
    if (db == null)
    {
      cursor = null;
    }
    else
    {
      cursor = db.queryTable(TABLE_NAME);
      database.release();
    }
    return cursor;
  }

  private void recordStatsBefore(StorageStats.StorageStatsBuilder builder)
  {
    try
    {
      final DatabaseWrapper databaseWrapper = database.acquire();
      if (databaseWrapper != null)
      {
        builder
                .setDatabaseName(databaseWrapper.getDatabaseName())
                .setStorageVersion(databaseWrapper.getVersion())
                .setEntriesBefore(databaseWrapper.countRows(TABLE_NAME))
                .setSizeBefore(databaseWrapper.getSize());
        database.release();

      }
    }
    catch (Throwable e)
    {
      // Stats are optional, failures are ignored
    }
  }

  private void recordStatsAfter(StorageStats.StorageStatsBuilder builder)
  {
    try
    {
      final DatabaseWrapper databaseWrapper = database.acquire();
      if (databaseWrapper != null)
      {
        builder.setEntriesAfter(databaseWrapper.countRows(TABLE_NAME))
                .setSizeAfter(databaseWrapper.getSize());
        database.release();
      }
    }
    catch (Throwable e)
    {
      // Stats are optional, failures are ignored
    }
  }

  /**
   * Builds a DELETE for the given number of rows with the lowest timestamps, selected by ROWID.
   * The value is the count of rows to remove, not the count to keep.
   */
  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  String buildTrimQuery(long remaining)
  {
    String selectId = "SELECT ROWID FROM " + TABLE_NAME + " ORDER BY " + COLUMN_TIMESTAMP + " ASC LIMIT " + remaining;
    String format = "DELETE FROM %s WHERE ROWID IN (" + selectId + ");";
    return String.format(format, TABLE_NAME, COLUMN_EVENT_ID);
  }

  /**
   * Uses a strict less-than, so rows stamped exactly at the cutoff remain.
   */
  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  String buildDeleteBeforeQuery(long cutoffTimestamp)
  {
    return "DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_TIMESTAMP + " < " + Long.toString(cutoffTimestamp) + ";";
  }

  public void setListener(OnTrimCompleteListener listener)
  {
    this.listener = listener;
  }

  public interface OnTrimCompleteListener
  {
    void onComplete(StorageStats stats);
  }

}
