/*
 * Assembles the analytics pipeline by hand, the way AdAnalyticsTracker does: a DataController fed
 * by SqliteEventStorage, serialized by JsonRecordSerializer and uploaded by ByteArrayRequestSender
 * to a fresh AdPlatformServer. Callback answers and uncaught errors both go to the saved queue,
 * which tests poll with timeouts. Database work runs through offMain, and asynchronous results are
 * awaited with waitFor. Further tests check JSON for an empty subtype, a database open retried
 * after failure, the server-time correction and StorageStats equality.
 */
package com.nornera.android.core.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.util.SparseArray;

import com.nornera.stub.AdPlatformServer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The analytics pipeline as AdAnalyticsTracker joins it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DataControllerTest
{
    private AdPlatformServer server;
    private SqliteEventStorage storage;
    private DataController controller;
    /**
     * Filled by callbacks with "saved" or an error, and by the handler with uncaught errors, so
     * tests can see each outcome as it happens.
     */
    private final BlockingQueue<Object> saved = new LinkedBlockingQueue<>();
    private final Thread.UncaughtExceptionHandler handler = (thread, error) -> saved.add(error);

    @Before
    public void setUp() throws Exception
    {
        ConfigManager.reset(RuntimeEnvironment.getApplication()); // no timer state from an earlier test
        server = new AdPlatformServer();
        System.setProperty(RequestType.ENDPOINT_PROPERTY, server.getBaseUrl());
        Context context = RuntimeEnvironment.getApplication();
        DataControllerConfig config = new DataControllerConfig();
        config.setDatabaseName("analytics");
        config.setDatabaseVersion(1);
        config.setDataControllerId("test");
        config.setService(RequestType.post("https://sdk-analytics.adplatform.example/ads/v1"));
        // The storage takes its row and file-size limits from the config, and database errors go
        // to the shared handler and so into saved.
        storage = new SqliteEventStorage(new DatabaseManager(context, "analytics", null, 1, handler),
                                         config.getMaxDatabaseRows(), config.getMaxFileSize(), new ServerTimeClock(context));
        controller = new DataController.DataControllerBuilder()
                .setContext(context).setConfig(config).setStorage(storage).setProcessor(new JsonRecordSerializer())
                .setRequestor(new ByteArrayRequestSender.SenderBuilder().setContext(context)
                                      .setErrorParser(new ErrorResponseParser()).build())
                .setExceptionHandler(handler).build();
    }

    @After
    public void tearDown()
    {
        // Turning the controller off stops its timer before the server stops.
        controller.setActive(false);
        System.clearProperty(RequestType.ENDPOINT_PROPERTY);
        server.stop();
    }

    @Test
    public void storedEventsAreUploadedAsOneBatchAndRemoved() throws Exception
    {
        addEvents();
        controller.setActive(true); // the timer's first tick is due at once and flushes

        // One request and an empty store together show that both events went up in a single batch
        // and were deleted after success.
        waitFor(() -> server.getReceived().size() == 1 && storedCount() == 0);
        String body = server.getReceived().get(0).bodyText();
        assertTrue(body, body.startsWith("{\"records\":["));
        assertEquals(2, server.getAnalyticsRecords().size());
        // Records arrive in the order the events were stored.
        assertEquals("first", server.getAnalyticsRecords().get(0).getString("name"));
    }

    @Test
    public void eventsOfAFailedUploadStayForTheNextFlush() throws Exception
    {
        // After a 500 answer, the events must stay stored.
        server.failWith(500);
        addEvents();
        controller.setActive(true);
        waitFor(() -> server.getReceived().size() == 1);
        // Gives the controller time to act on the failed upload before counting.
        Thread.sleep(200);
        assertEquals(2, storedCount());

        // From here on uploads succeed again, as the check below shows.
        server.failWith(0);
        waitFor(() -> {
            // Each poll starts a flush itself instead of waiting for the next timer tick.
            controller.onUpdate();
            return server.getAnalyticsRecords().size() == 2 && storedCount() == 0;
        });
    }

    @Test
    public void eachCallerIsCalledBackOnceWhetherTheStoreFillsOrASendIsUnderway() throws Exception
    {
        BlockingQueue<ResultCallback<byte[]>> sends = new LinkedBlockingQueue<>();
        // A sender that only keeps the callback lets the test decide when the upload finishes.
        controller.requestor = (payload, service, callback) -> sends.add(callback); // answered below
        // A store limited to one row, so the first event fills it and starts a send.
        controller.storage = new SqliteEventStorage(new DatabaseManager(RuntimeEnvironment.getApplication(),
                "analytics", null, 1, handler), 1, Long.MAX_VALUE, new ServerTimeClock(RuntimeEnvironment.getApplication()));

        controller.addEventWithCallback(7, new HashMap<>(), false, callback()); // fills the store: a send starts
        // The first caller is answered as soon as its event is saved, before the send ends.
        assertEquals("saved", saved.poll(10, TimeUnit.SECONDS));
        ResultCallback<byte[]> send = sends.poll(10, TimeUnit.SECONDS);
        controller.addEventWithCallback(7, new HashMap<>(), true, callback()); // the send is still underway
        // An event added while the send is pending is answered with a CoreException.
        assertTrue(saved.poll(10, TimeUnit.SECONDS) instanceof CoreException);

        // Finishing the send from another thread must not answer the first caller a second time.
        offMain(() -> { send.onSuccess(new byte[0]); return null; });
        assertNull(saved.poll(500, TimeUnit.MILLISECONDS)); // the first caller was answered already
    }

    @Test
    public void anEmptyLastSubtypeStillGivesValidJson() throws Exception
    {
        SparseArray<EventEntry> records = new SparseArray<>();
        EventEntry first = new EventEntry();
        first.add(1, new HashMap<>());
        records.put(1, first);
        // Subtype 2 has no values, yet the output must still parse, and the array holds only
        // subtype 1's record.
        records.put(2, new EventEntry());
        String json = new String(new JsonRecordSerializer().serialize(records).getData());
        assertEquals(1, new JSONObject(json).getJSONArray("records").length());
    }

    @Test
    public void aFailedOpenIsTriedAgainByTheNextAcquire() throws Exception
    {
        AtomicInteger creates = new AtomicInteger();
        DatabaseManager manager = new DatabaseManager(RuntimeEnvironment.getApplication(), "retried", null, 1, handler);
        manager.setCallback(new DatabaseCallback()
        {
            @Override
            public void onCreate(DatabaseWrapper database)
            {
                // The first onCreate fails as a disk error would; every later call succeeds.
                if (creates.incrementAndGet() == 1)
                {
                    throw new IllegalStateException("disk I/O error");
                }
            }

            @Override
            public void onUpgrade(DatabaseWrapper database, int oldVersion, int newVersion) {}

            @Override
            public void onDowngrade(DatabaseWrapper database, int oldVersion, int newVersion) {}
        });
        // The failed open gives null instead of throwing, and the next acquire opens the database.
        assertNull(offMain(manager::acquire));
        assertTrue(offMain(manager::acquire).isOpen());
    }

    @Test
    public void aWallClockMovedForwardIsTakenOffTheServerOffset()
    {
        // The server was an hour ahead; since then 1 s passed and the wall clock was moved 10 min on.
        ConfigManager.getInstance(RuntimeEnvironment.getApplication()).getBucket(ClassNames.TimeProviderClass.className)
                .putLong(ServerTimeClock.timeIntervalKey, 3600000)
                .putLong(ServerTimeClock.elapsedTimeKey, SystemClock.elapsedRealtime() - 1000)
                .putLong(ServerTimeClock.currentTimeKey, System.currentTimeMillis() - 1000 - 600000).commit();
        // Worked case: the wall clock moved 601 s while only 1 s elapsed, a jump of 600000 ms, so
        // the offset becomes 3600000 − 600000 = 3000000 ms; the 60 s tolerance absorbs timing.
        long serverNow = System.currentTimeMillis() + 3000000;
        assertEquals(serverNow, new ServerTimeClock(RuntimeEnvironment.getApplication()).getCurrentTime(), 60000);
    }

    @Test
    public void trimStatsThatDifferInStatusAreNotEqual()
    {
        StorageStats.StorageStatsBuilder builder = new StorageStats.StorageStatsBuilder().setDatabaseName("analytics")
                .setStorageVersion(1).setSizeBefore(10).setSizeAfter(5).setEntriesBefore(2).setEntriesAfter(1);
        StorageStats started = builder.setStatus(StorageStats.STATUS_STARTED).build();
        // The builder is reused, so the two stats differ only in status, and equals must take
        // status into account.
        assertNotEquals(started, builder.setStatus(StorageStats.STATUS_FAILED).build());
    }

    /**
     * Every answer goes into saved: "saved" on success, the error itself otherwise.
     */
    private ResultCallback<byte[]> callback()
    {
        return new ResultCallback<byte[]>()
        {
            @Override
            public void onSuccess(byte[] result)
            {
                saved.add("saved");
            }

            @Override
            public void onError(CoreException error)
            {
                saved.add(error);
            }
        };
    }

    /**
     * Adds two events of type 7 one at a time and waits for each save, so the store holds first
     * and then second.
     */
    private void addEvents() throws InterruptedException
    {
        ResultCallback<byte[]> callback = callback();
        for (String name : new String[]{"first", "second"})
        {
            HashMap<String, Serializable> event = new HashMap<>();
            event.put("name", name);
            controller.addEventWithCallback(7, event, false, callback);
            assertEquals("saved", saved.poll(10, TimeUnit.SECONDS));
        }
        Thread.sleep(5); // the upload deletes only the events stored before its own time
    }

    /**
     * Counts the values of the first stored type; every event here uses type 7, so that is the
     * whole count.
     */
    private int storedCount() throws Exception
    {
        return offMain(() -> {
            android.util.SparseArray<EventEntry> events = storage.loadEvents();
            return events.size() == 0 ? 0 : events.valueAt(0).getValues().size();
        });
    }

    /**
     * Runs the call on a new background thread and waits; a failure comes back wrapped in an
     * ExecutionException.
     */
    private static <T> T offMain(Callable<T> call) throws Exception
    {
        // Database calls are refused on the main thread.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /**
     * Checks the condition every 100 ms and fails with "timed out" after 10 s; a condition that is
     * already true returns without sleeping.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }
}
