/*
 * Persists geofences in one SQLite table, with one row per geofence plus the class name of the
 * listener owner that added it. It answers the lookups the module needs: all rows, rows by id,
 * rows by owner name, and owner name by id. DatabaseManager calls back into onCreate, onUpgrade
 * and onDowngrade to build the table. Every operation acquires the database through getDatabase
 * and releases it in a finally block, and writes run inside a transaction. Errors of any kind go
 * to the manager's handleError instead of propagating; reads then return an empty collection or a
 * null owner name. Lookups put values into SQL IN lists made of quote-escaped strings.
 */
package com.nornera.android.location.visits;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.nornera.android.core.private_.DatabaseCallback;
import com.nornera.android.core.private_.DatabaseManager;
import com.nornera.android.core.private_.DatabaseWrapper;
import com.nornera.android.core.util.Factories;
import com.nornera.android.core.util.InstanceRegistry;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.geofencing.GeofenceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Local database storage for Geofences.
 *
 */
public class GeofenceStorage implements DatabaseCallback
{
    /*
    Model
    */
    static final String GEOFENCE_TABLE = "inloco_geofences";

    /**
     * Nothing makes this column unique, so saving an id twice stores two rows. A delete by id
     * removes all of them, and getListenerName reads only the first.
     */
    static final String GEOFENCE_ID = "geofence_id";
    static final String LATITUDE = "latitude";
    static final String LONGITUDE = "longitude";
    static final String RADIUS = "radius";
    static final String EXPIRATION_DATE = "expiration_date";
    static final String TRANSITION_TYPES = "transition_types";
    /**
     * Existing databases depend on the string value, so changing it needs a version bump.
     */
    static final String INITIAL_TRIGGER = "initial_trigger";
    static final String LOITERING_DELAY = "loitering_delay";
    static final String MONITORED_TRANSITION = "monitored_transition";
    static final String RESP_DELAY = "resp_delay";
    /**
     * Filled only by saveGeofences, not by toContentValues, and readGeofences does not read it
     * back into Geofence objects.
     */
    static final String LISTENER_NAME = "listener_name";

    @VisibleForTesting
    DatabaseManager dbHelper;

    /*
    Constructors
    */
    @VisibleForTesting
    GeofenceStorage(Context context, Thread.UncaughtExceptionHandler uncaughtExceptionHandler)
    {
        // Uses a fixed database name and schema version 1. Raising the version leads to onUpgrade,
        // which drops every stored geofence.
        this(context, "nornera_byyuif", 1,
                uncaughtExceptionHandler);
    }

    @VisibleForTesting
    GeofenceStorage(Context context, String databaseName, int databaseVersion,
                    Thread.UncaughtExceptionHandler uncaughtExceptionHandler)
    {
        dbHelper = new DatabaseManager(context, databaseName, null, databaseVersion,
                uncaughtExceptionHandler);
        // This registration is how the manager reaches onCreate, onUpgrade and onDowngrade below.
        dbHelper.setCallback(this);
    }

    /*
    DatabaseCallback
    */
    @Override
    public void onCreate(DatabaseWrapper database)
    {
        try
        {
            // _id is the only key and geofence_id is plain TEXT. Column order here does not affect
            // reads, because readGeofences looks every column up by name.
            database.execSql("CREATE TABLE " + GEOFENCE_TABLE + "(" +
                    "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " +
                    GEOFENCE_ID + " TEXT" + ", " +
                    LATITUDE + " REAL" + ", " +
                    LONGITUDE + " REAL" + ", " +
                    RADIUS + " REAL" + ", " +
                    EXPIRATION_DATE + " INTEGER" + ", " +
                    TRANSITION_TYPES + " INTEGER" + ", " +
                    INITIAL_TRIGGER + " INTEGER" + ", " +
                    MONITORED_TRANSITION + " INTEGER" + ", " +
                    LOITERING_DELAY + " INTEGER" + ", " +
                    RESP_DELAY + " INTEGER" + "," +
                    LISTENER_NAME + " TEXT" +
                    ");");
        }
        catch(Throwable ex)
        {
            dbHelper.handleError(ex);
        }
    }

    @Override
    public void onUpgrade(DatabaseWrapper database, int oldVersion, int newVersion)
    {
        try
        {
            // Any version change throws away every stored geofence and recreates the table empty;
            // a failure in either step goes to handleError.
            database.execSql("DROP TABLE IF EXISTS " + GEOFENCE_TABLE);
            onCreate(database);
        }
        catch(Throwable ex)
        {
            dbHelper.handleError(ex);
        }
    }

    @Override
    public void onDowngrade(DatabaseWrapper database, int oldVersion, int newVersion)
    {
        try
        {
            // Same drop and recreate as onUpgrade, used when the version goes down.
            database.execSql("DROP TABLE IF EXISTS " + GEOFENCE_TABLE);
            onCreate(database);
        }
        catch(Throwable ex)
        {
            dbHelper.handleError(ex);
        }
    }

    /*
    Public Methods
    */
    public void saveGeofences(Collection<Geofence> geofences, String listenerName)
    {
        try
        {
            DatabaseWrapper database = getDatabase();

            database.beginTransaction();
            try
            {
                // A null collection throws here, which ends the transaction uncommitted and then
                // lands in handleError; an empty collection commits an empty transaction.
                for(Geofence geofence : geofences)
                {
                    ContentValues values = toContentValues(geofence);
                    // Every row in the batch gets the same owner name, which is what later links
                    // the rows to a trigger callback.
                    values.put(LISTENER_NAME, listenerName);

                    database.insert(GEOFENCE_TABLE, values);
                }
                database.setTransactionSuccessful();
            }
            finally
            {
                // Also ends the transaction when an insert throws, which rolls the batch back.
                database.endTransaction();
            }
        }
        catch(Throwable ex)
        {
            dbHelper.handleError(ex);
        }
        finally
        {
            // Runs whether the write succeeded or failed, matching the acquire inside getDatabase.
            dbHelper.release();
        }
    }

    protected void removeGeofences(Collection<Geofence> geofences)
    {
        try
        {
            DatabaseWrapper database = getDatabase();
            database.beginTransaction();
            try
            {
                // For ids a and o'b this runs a DELETE with the condition geofence_id IN ('a',
                // 'o''b'). Every row with a listed id is removed, whichever listener it belongs
                // to.
                database.execSql(String.format("DELETE FROM %s WHERE %s IN ('%s');",
                        GEOFENCE_TABLE, GEOFENCE_ID, TextUtils.join("', '",
                                escapeValues(GeofenceUtils.getIds(geofences)))));
                database.setTransactionSuccessful();
            }
            finally
            {
                database.endTransaction();
            }
        }
        catch(Throwable ex)
        {
            dbHelper.handleError(ex);
        }
        finally
        {
            dbHelper.release();
        }
    }

    @NonNull
    Collection<Geofence> getAllGeofences()
    {
        Collection<Geofence> allGeofences;

        Cursor cursor = null;
        try
        {
            DatabaseWrapper database = getDatabase();

            cursor = database.queryTable(GEOFENCE_TABLE);
            allGeofences = readGeofences(cursor);
        }
        catch(Throwable ex)
        {
            dbHelper.handleError(ex);

            // A failed read leaves null here, which is replaced below by an empty list so the
            // @NonNull contract holds.
            allGeofences = null;
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }

            dbHelper.release();
        }

        if(allGeofences == null)
        {
            allGeofences = new ArrayList<>();
        }

        return allGeofences;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    protected Map<String, Collection<String>> groupIdsByListener(Collection<String> geofenceIds)
    {
        Map<String, Collection<String>> map = new HashMap<>();
        // Runs one query per id. Example: ids a, b and x, with a and b stored under Foo and x not
        // stored, give {Foo: [a, b]}. An id repeated in the input is added to its group again.
        for(String geofenceId : geofenceIds)
        {
            String listenerName = getListenerName(geofenceId);

            if(listenerName != null)
            {
                if(!map.containsKey(listenerName))
                {
                    map.put(listenerName, new ArrayList<String>());
                }

                map.get(listenerName).add(geofenceId);
            }
        }

        return map;
    }

    public String getListenerName(String geofenceId)
    {
        String listenerName = null;

        Cursor cursor = null;
        try
        {
            DatabaseWrapper database = getDatabase();

            cursor = database.rawQuery(String.format("SELECT * FROM %s WHERE %s IN ('%s');",
                    GEOFENCE_TABLE, GEOFENCE_ID, TextUtils.join("', '",
                            escapeValues(Collections.singletonList(geofenceId)))));

            // Only the first matching row counts; null is returned when no row matches or when the
            // query fails.
            if(cursor.moveToFirst())
            {
                listenerName = cursor.getString(cursor.getColumnIndex(LISTENER_NAME));
            }
        }
        catch(Throwable ex)
        {
            dbHelper.handleError(ex);
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }

            dbHelper.release();
        }

        return listenerName;
    }

    public Collection<Geofence> getGeofencesForListener(String listenerName)
    {
        // Matches the full owner class name exactly.
        return queryGeofences(LISTENER_NAME, Collections.singletonList(listenerName));
    }

    public Collection<Geofence> getGeofencesByIds(Collection<String> ids)
    {
        return queryGeofences(GEOFENCE_ID, ids);
    }

    /*
    Internal Methods
    */
    private Collection<Geofence> queryGeofences(String column, Collection<?> values)
    {
        Collection<Geofence> geofences = null;

        Cursor cursor = null;
        try
        {
            DatabaseWrapper database = getDatabase();

            // The column name is put into the SQL unescaped, so it must be one of this class's
            // constants. Only the values are escaped.
            cursor = database.rawQuery(String.format("SELECT * FROM %s WHERE %s IN ('%s');",
                    GEOFENCE_TABLE, column, TextUtils.join("', '", escapeValues(values))));

            // With no matching rows, geofences stays null and becomes an empty list below, as it
            // also does after an error.
            if(cursor.moveToFirst())
            {
                geofences = readGeofences(cursor);
            }
        }
        catch(Throwable ex)
        {
            dbHelper.handleError(ex);
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }

            dbHelper.release();
        }

        if(geofences == null)
        {
            geofences = new ArrayList<>();
        }

        return geofences;
    }

    // Doubles single quotes so the values can be embedded in quoted SQL literals
    private static Collection<String> escapeValues(Iterable<?> values)
    {
        Collection<String> escaped = new ArrayList<>();
        for(Object value : values)
        {
            // String.valueOf turns a null value into the text null. Example: o'b becomes o''b,
            // which SQL reads back as o'b inside quotes.
            escaped.add(String.valueOf(value).replace("'", "''"));
        }

        return escaped;
    }

    @VisibleForTesting
    protected DatabaseWrapper getDatabase()
    {
        // Each acquire made here is paired with dbHelper.release() in the caller's finally block,
        // so every caller must release, even on failure.
        DatabaseWrapper database = dbHelper.acquire();
        assert database != null;
        Validator.notNull(database.getDatabase(), "InLocoGeofence Database");

        return database;
    }

    private static Collection<Geofence> readGeofences(Cursor cursor)
    {
        Collection<Geofence> geofences = new ArrayList<>();

        // Moves to the first row itself, so the result does not depend on where the caller left
        // the cursor; an empty cursor gives an empty list.
        if(cursor.moveToFirst())
        {
            // Column positions are resolved once, by name, and reused for every row.
            final int geofenceIdIndex = cursor.getColumnIndex(GEOFENCE_ID);
            final int latitudeIndex = cursor.getColumnIndex(LATITUDE);
            final int longitudeIndex = cursor.getColumnIndex(LONGITUDE);
            final int radiusIndex = cursor.getColumnIndex(RADIUS);
            final int expirationDateIndex = cursor.getColumnIndex(EXPIRATION_DATE);
            final int transitionTypesIndex = cursor.getColumnIndex(TRANSITION_TYPES);
            final int initialTriggerIndex =
                    cursor.getColumnIndex(INITIAL_TRIGGER);
            final int monitoredTransitionIndex = cursor.getColumnIndex(MONITORED_TRANSITION);
            final int loiteringDelayIndex = cursor.getColumnIndex(LOITERING_DELAY);
            final int respDelayIndex = cursor.getColumnIndex(RESP_DELAY);

            do
            {
                Geofence.GeofenceBuilder builder = Geofence.builder();
                builder.setRequestId(cursor.getString(geofenceIdIndex));
                builder.setLatitude(cursor.getDouble(latitudeIndex));
                builder.setLongitude(cursor.getDouble(longitudeIndex));
                builder.setRadius(cursor.getDouble(radiusIndex));
                builder.setExpirationTime(cursor.getLong(expirationDateIndex));
                builder.setTransitionTypes(cursor.getInt(transitionTypesIndex));
                builder.setInitialTrigger(cursor.getInt(initialTriggerIndex));
                builder.setDwellFlag(cursor.getInt(monitoredTransitionIndex));
                builder.setLoiteringDelay(cursor.getInt(loiteringDelayIndex));
                builder.setNotificationResponsiveness(cursor.getInt(respDelayIndex));

                geofences.add(builder.build());
            }
            while(cursor.moveToNext());
        }

        return geofences;
    }

    @VisibleForTesting
    static ContentValues toContentValues(Geofence geofence)
    {
        // Neither the owner name nor _id is set here: saveGeofences adds the first and the
        // database assigns the second.
        ContentValues values = new ContentValues();
        values.put(GEOFENCE_ID, geofence.getRequestId());
        values.put(LATITUDE, geofence.getLatitude());
        values.put(LONGITUDE, geofence.getLongitude());
        values.put(RADIUS, geofence.getRadius());
        values.put(EXPIRATION_DATE, geofence.getExpirationTime());
        values.put(TRANSITION_TYPES, geofence.getTransitionTypes());
        values.put(INITIAL_TRIGGER, geofence.getInitialTrigger());
        values.put(MONITORED_TRANSITION, geofence.getDwellFlag());
        values.put(LOITERING_DELAY, geofence.getLoiteringDelay());
        values.put(RESP_DELAY, geofence.getNotificationResponsiveness());

        return values;
    }

    /*
    Factory
    */
    public static GeofenceStorage getInstance(
            Context context, Thread.UncaughtExceptionHandler uncaughtExceptionHandler)
    {
        // A registered InstanceFactory takes precedence; without one, each call builds a new
        // manager with the default database name and version.
        Factories.InstanceFactory factory =
                (Factories.InstanceFactory) InstanceRegistry.getFactory(GeofenceStorage.class);

        return factory == null ?
                new GeofenceStorage(context, uncaughtExceptionHandler) :
                (GeofenceStorage)factory.create(context, uncaughtExceptionHandler);
    }
}
