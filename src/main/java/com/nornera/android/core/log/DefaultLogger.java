/*
 * Every error goes to logcat through LogTags. When reporting is on, it also becomes an event map
 * that is handed to a DataController owned by this logger. The constructor builds that controller
 * from a SQLite event store, a JSON serializer and a byte-array sender, all driven by the given
 * config, and switches it on. Extras added through addExtra go into every later report. All three
 * Logger entry points report.
 */
package com.nornera.android.core.log;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.private_.ByteArrayRequestSender;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.private_.CoreException;
import com.nornera.android.core.private_.DataController;
import com.nornera.android.core.private_.DataControllerConfig;
import com.nornera.android.core.private_.DatabaseManager;
import com.nornera.android.core.private_.ErrorResponseParser;
import com.nornera.android.core.private_.JsonRecordSerializer;
import com.nornera.android.core.private_.SqliteEventStorage;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Logs errors and reports them, with the extras added here, through an event pipeline of their own
 * (the config names its database and endpoint).
 */
public class DefaultLogger implements Logger
{
    private static final String TAG = LogTags.getTag(DefaultLogger.class);
    /**
     * The event type passed with every report to the controller's addEvent.
     */
    static final int ERROR_EVENT = 1;

    private final Clock clock;
    private final DataController reporter;
    /**
     * A ConcurrentHashMap lets addExtra run while logError copies the map on another thread; being
     * a ConcurrentHashMap, it throws on a null key or value.
     */
    private final Map<String, Serializable> extras = new ConcurrentHashMap<>();

    public DefaultLogger(Context context, DataControllerConfig config, Clock clock)
    {
        this.clock = clock;
        // Failures of the reporting itself are only logged, so they cannot loop back here.
        Thread.UncaughtExceptionHandler handler = (thread, error) -> LogTags.error(TAG, "Error reporting failed", error);
        // The database name and version come from the config, and the same handler receives the
        // database's failures.
        DatabaseManager database = new DatabaseManager(context, config.getDatabaseName(), null,
                                                       config.getDatabaseVersion(), handler);
        // Storage caps rows and file size from the config and uses the shared clock; the JSON
        // serializer turns stored records into request bodies for the sender.
        reporter = new DataController.DataControllerBuilder()
                .setContext(context)
                .setConfig(config)
                .setStorage(new SqliteEventStorage(database, config.getMaxDatabaseRows(), config.getMaxFileSize(), clock))
                .setProcessor(new JsonRecordSerializer())
                .setRequestor(new ByteArrayRequestSender.SenderBuilder()
                                      .setContext(context)
                                      .setErrorParser(new ErrorResponseParser())
                                      .build())
                .setExceptionHandler(handler)
                .build();
        // The controller is switched on at once, so reports can be added as soon as the logger
        // exists.
        reporter.setActive(true);
    }

    public void addExtra(String key, Serializable value)
    {
        extras.put(key, value);
    }

    @Override
    public void log(String tag, Throwable error, Object type)
    {
        // Like logError and notifyError, log always asks for the error to be reported, not only
        // written to logcat.
        logError(tag, error, type, true);
    }

    @Override
    public void logError(String tag, Throwable error, Object type)
    {
        logError(tag, error, type, true);
    }

    @Override
    public void notifyError(String tag, Throwable error, Object type)
    {
        logError(tag, error, type, true);
    }

    @Override
    public void logError(String tag, Throwable error, Object type, boolean report)
    {
        // String.valueOf turns a null type into the text "null" rather than failing.
        LogTags.error(tag, String.valueOf(type), error);
        if (report)
        {
            // A copy is taken, so the per-event keys never enter the shared extras and later
            // addExtra calls do not change this event. Because the fixed keys are put after the
            // copy, they replace an extra of the same name, such as "tag".
            HashMap<String, Serializable> event = new HashMap<>(extras);
            event.put("tag", tag);
            event.put("type", String.valueOf(type));
            event.put("error", CoreException.describe(error));
            event.put("stacktrace", Log.getStackTraceString(error));
            // The time comes from the injected clock, the same one the event store was given.
            event.put("timestamp", clock.getCurrentTime());
            reporter.addEvent(ERROR_EVENT, event);
        }
    }
}
