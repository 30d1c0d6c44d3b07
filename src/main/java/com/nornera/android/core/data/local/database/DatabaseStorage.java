/*
 * Stores events in one SQLite table named events, where each row holds an event id, a timestamp
 * and a serialized map of values. It supports insert, trimming to a row limit, deleting
 * everything, and a dump that reads every row and then empties the table. Each database access
 * goes through the open helper as open, use, close, and a Throwable is passed to the helper's
 * onUnexpectedError instead of propagating. The storage operations are synchronized on the
 * instance, so they do not interleave. When a Listener is set, trim reports name, version, entry
 * counts and sizes from before and after as a StorageOperation.
 */
package com.nornera.android.core.data.local.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.VisibleForTesting;
import android.util.SparseArray;

import com.nornera.android.core.communication.util.BinaryUtils;
import com.nornera.android.core.data.local.Storage;
import com.nornera.android.core.data.local.StorageEntry;
import com.nornera.android.core.log.Logger;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class DatabaseStorage implements Storage, SQLiteDatabaseListener
{

    /**
     * Receives a StorageOperation describing counts and sizes around an operation; in this class
     * only trim calls it.
     */
    public interface Listener
    {
        public void onOperationPerformed( StorageOperation storageOperation );
    }

    private static final String LOG_TAG = Logger.makeTag( DatabaseStorage.class );

    private LazyCloseSQLiteOpenHelper openHelper;
    /**
     * Upper bound on rows kept; it is enforced only when trim runs, so inserts can grow the table
     * past it in between.
     */
    private int maxRows;
    /**
     * Optional; when null, trim skips the extra database opens that collect statistics.
     */
    private Listener listener;

    public DatabaseStorage( LazyCloseSQLiteOpenHelper openHelper, int maxRows )
    {
        this( openHelper, maxRows, null );
    }

    public DatabaseStorage( LazyCloseSQLiteOpenHelper openHelper, int maxRows, Listener listener )
    {
        this.openHelper = openHelper;
        // Registers this object with the helper so the helper can reach the table creation and
        // upgrade callbacks below.
        openHelper.setDatabaseListener( this );
        this.maxRows = maxRows;
        this.listener = listener;
    }

    @Override
    public synchronized boolean insert( int event, Map<String, Serializable> values )
    {
        // Wraps the values in a single entry stamped with the current time, then reuses the
        // per-entry insert path.
        StorageEntry storageEntry = new StorageEntry();
        storageEntry.add( System.currentTimeMillis(), values );

        return insertEntry( event, storageEntry );
    }

    @Override
    public synchronized void trim()
    {
        StorageOperation.Builder storageOperationBuilder =
                new StorageOperation.Builder().setOperation( StorageOperation.TRIM );

        if( listener != null )
        {
            recordStatsBefore( storageOperationBuilder );
        }

        try
        {
            SQLiteDatabaseWrapper database = openHelper.openDatabase();
            if( database == null )
            {
                return;
            }

            long queryNumEntries = database.queryNumEntries( "events" );
            // Example: with maxRows 1000 and 1200 rows, 200 rows are deleted; at or below the
            // limit nothing is executed.
            if( queryNumEntries > maxRows )
            {
                long numberOfRowsToDelete = queryNumEntries - maxRows;
                database.execSQL( buildTrimSql( numberOfRowsToDelete ) );
            }
            openHelper.closeDatabase();
        }
        catch( Throwable t )
        {
            openHelper.onUnexpectedError( t );
        }

        // Statistics after the trim are taken even when the trim threw, so the reported counts
        // reflect whatever state the table ended up in.
        if( listener != null )
        {
            recordStatsAfter( storageOperationBuilder );
            listener.onOperationPerformed( storageOperationBuilder.build() );
        }
    }

    @Override
    public synchronized void clean()
    {
        try
        {
            // Deletes every row; failures are reported to the helper and not rethrown.
            clearEvents();
        }
        catch( Throwable t )
        {
            openHelper.onUnexpectedError( t );
        }
    }

    @Override
    public synchronized SparseArray<StorageEntry> dump()
    {
        Cursor cursor = null;
        SparseArray<StorageEntry> eventsMap = new SparseArray<>();

        try
        {
            cursor = queryAllEvents();
            if( cursor != null )
            {
                int idColumnIndex = cursor.getColumnIndex( "event_id" );
                int timestampColumnIndex = cursor.getColumnIndex( "timestamp" );
                int eventValuesColumnIndex = cursor.getColumnIndex( "event_values" );
                // Rows sharing an event_id are collected into one StorageEntry keyed by that id,
                // and each row adds its timestamp and deserialized map in cursor order.
                while( cursor.moveToNext() )
                {
                    int eventId = cursor.getInt( idColumnIndex );
                    long timestamp = cursor.getLong( timestampColumnIndex );
                    byte[] serializedValues = cursor.getBlob( eventValuesColumnIndex );

                    StorageEntry entry = eventsMap.get( eventId );
                    if( entry == null )
                    {
                        entry = new StorageEntry();
                        eventsMap.put( eventId, entry );
                    }
                    Map<String, Serializable> eventValues =
                            (Map<String, Serializable>) BinaryUtils.fromByteArray( serializedValues );
                    entry.add( timestamp, eventValues );
                }
            }

            // Dump removes what it read; the table is emptied only after every row was
            // deserialized, so a failure while reading leaves the rows in place.
            clearEvents();
        }
        catch( Throwable t )
        {
            openHelper.onUnexpectedError( t );
            // Null, not an empty array, signals failure, so callers must tell it apart from a dump
            // of an empty table.
            return null;
        }
        finally
        {
            // Closed on success and failure alike.
            if( cursor != null )
            {
                cursor.close();
            }
        }

        return eventsMap;
    }

    @Override
    public synchronized void onCreate( SQLiteDatabaseWrapper database )
    {
        try
        {
            // Schema: _id is the row id used by trim, timestamp orders rows for trimming, event_id
            // groups rows in dump, and event_values holds the map serialized by BinaryUtils.
            database.execSQL( "CREATE TABLE events(_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, " +
                    "event_id INTEGER NOT NULL, event_values BLOB); " );
        }
        catch( Throwable t )
        {
            openHelper.onUnexpectedError( t );
        }
    }

    @Override
    public synchronized void onUpgrade( SQLiteDatabaseWrapper database, int oldVersion, int newVersion )
    {
        // Upgrades are handled like downgrades: the table is recreated.
        recreateTable( database );
    }

    @Override
    public synchronized void onDowngrade( SQLiteDatabaseWrapper database, int oldVersion, int newVersion )
    {
        // Any version change drops the table, so all stored events are lost.
        recreateTable( database );
    }

    private void recreateTable( SQLiteDatabaseWrapper database )
    {
        try
        {
            database.execSQL( "DROP TABLE IF EXISTS events" );
            // Reuses onCreate for the fresh table; errors from either step go to the helper.
            onCreate( database );
        }
        catch( Throwable t )
        {
            openHelper.onUnexpectedError( t );
        }
    }

    /**
     * Exceptions from the database propagate to the caller, which supplies the error handling; the
     * close is reached even when no database was opened.
     */
    private void clearEvents()
    {
        SQLiteDatabaseWrapper database = openHelper.openDatabase();
        if( database != null )
        {
            database.deleteAll( "events" );
        }
        openHelper.closeDatabase();
    }

    private boolean insertEntry( int event, StorageEntry storageEntry )
    {
        boolean insertSuccessful = true;
        List<Map<String, Serializable>> valuesList = storageEntry.getValuesList();
        for( Map<String, Serializable> values : valuesList )
        {
            long timestamp = storageEntry.getTimestampFromValues( values );
            // The non-short-circuit &= attempts every map even after a failure and returns false
            // if any insert failed.
            insertSuccessful &= insertValues( event, values, timestamp );
        }
        return insertSuccessful;
    }

    private boolean insertValues( int eventId, Map<String, Serializable> eventValues, long timestamp )
    {
        try
        {
            SQLiteDatabaseWrapper database = openHelper.openDatabase();

            if( database == null )
            {
                return false;
            }

            long id;
            try
            {
                id = database.insert( "events",
                        buildContentValues( eventId, eventValues, timestamp ) );
            }
            finally
            {
                // Closed through the helper even when serializing or inserting throws.
                openHelper.closeDatabase();
            }

            // A row id of zero or less is treated as a failed insert.
            return id > 0;
        }
        catch( Throwable t )
        {
            openHelper.onUnexpectedError( t );
            return false;
        }
    }

    private ContentValues buildContentValues( int eventId, Map<String, Serializable> values, long timestamp )
            throws IOException
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put( "event_id", eventId );
        contentValues.put( "timestamp", timestamp );
        // Serialization may throw IOException, which insertValues catches and turns into a false
        // result.
        contentValues.put( "event_values", BinaryUtils.toByteArray( values ) );

        return contentValues;
    }

    private Cursor queryAllEvents()
    {
        Cursor cursor;
        SQLiteDatabaseWrapper database = openHelper.openDatabase();
        if( database == null )
        {
            return null;
        }
        else
        {
            cursor = database.queryAll( "events" );
            openHelper.closeDatabase();
        }
        return cursor;
    }

    /**
     * If the database cannot be opened, the builder's fields stay at their defaults.
     */
    private void recordStatsBefore( StorageOperation.Builder builder )
    {
        SQLiteDatabaseWrapper database = openHelper.openDatabase();

        if( database != null )
        {
            builder.setStorageName( database.getDatabaseName() )
                    .setStorageVersion( database.getDatabaseVersion() )
                    .setEntriesBefore( database.queryNumEntries( "events" ) )
                    .setSizeBefore( database.getDatabaseSize() );
            openHelper.closeDatabase();
        }
    }

    private void recordStatsAfter( StorageOperation.Builder builder )
    {
        SQLiteDatabaseWrapper database = openHelper.openDatabase();

        if( database != null )
        {
            builder.setEntriesAfter( database.queryNumEntries( "events" ) )
                    .setSizeAfter( database.getDatabaseSize() );
            openHelper.closeDatabase();
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    String buildTrimSql( long numberOfRowsToDelete )
    {
        // Rows are selected by their unique row id, so only the oldest rows are removed.
        String subQuery = "SELECT _id FROM events ORDER BY timestamp ASC LIMIT " + numberOfRowsToDelete;

        return String.format( "DELETE FROM %s WHERE %s IN (" + subQuery + ");", "events", "_id" );
    }

    public void setListener( Listener listener )
    {
        this.listener = listener;
    }
}
