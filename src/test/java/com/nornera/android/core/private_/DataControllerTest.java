package com.nornera.android.core.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nornera.stub.AdPlatformServer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * S6, core part: the analytics pipeline as AdAnalyticsTracker joins it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DataControllerTest
{
    private AdPlatformServer server;
    private SqliteEventStorage storage;
    private DataController controller;
    private final BlockingQueue<Object> saved = new LinkedBlockingQueue<>();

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
        Thread.UncaughtExceptionHandler handler = (thread, error) -> saved.add(error);
        storage = new SqliteEventStorage(new DatabaseManager(context, "analytics", null, 1, handler),
                                         config.getMaxDatabaseRows(), config.getMaxFileSize(), new FileStorage(context));
        controller = new DataController.DataControllerBuilder()
                .setContext(context).setConfig(config).setStorage(storage).setProcessor(new JsonRecordSerializer())
                .setRequestor(new ByteArrayRequestSender.SenderBuilder().setContext(context)
                                      .setErrorParser(new ErrorResponseParser()).build())
                .setExceptionHandler(handler).build();
    }

    @After
    public void tearDown()
    {
        controller.setActive(false);
        System.clearProperty(RequestType.ENDPOINT_PROPERTY);
        server.stop();
    }

    @Test
    public void storedEventsAreUploadedAsOneBatchAndRemoved() throws Exception
    {
        addEvents();
        controller.setActive(true); // the timer's first tick is due at once and flushes

        waitFor(() -> server.getReceived().size() == 1 && storedCount() == 0);
        String body = server.getReceived().get(0).bodyText();
        assertTrue(body, body.startsWith("{\"records\":["));
        assertEquals(2, server.getAnalyticsRecords().size());
        assertEquals("first", server.getAnalyticsRecords().get(0).getString("name"));
    }

    @Test
    public void eventsOfAFailedUploadStayForTheNextFlush() throws Exception
    {
        server.failWith(500);
        addEvents();
        controller.setActive(true);
        waitFor(() -> server.getReceived().size() == 1);
        Thread.sleep(200);
        assertEquals(2, storedCount());

        server.failWith(0);
        waitFor(() -> {
            controller.onUpdate();
            return server.getAnalyticsRecords().size() == 2 && storedCount() == 0;
        });
    }

    private void addEvents() throws InterruptedException
    {
        ResultCallback<byte[]> callback = new ResultCallback<byte[]>()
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
        for (String name : new String[]{"first", "second"})
        {
            HashMap<String, Serializable> event = new HashMap<>();
            event.put("name", name);
            controller.addEventWithCallback(7, event, false, callback);
            assertEquals("saved", saved.poll(10, TimeUnit.SECONDS));
        }
        Thread.sleep(5); // the upload deletes only the events stored before its own time
    }

    private int storedCount() throws Exception
    {
        // Database calls are refused on the main thread.
        return Executors.newSingleThreadExecutor().submit(() -> {
            android.util.SparseArray<EventEntry> events = storage.loadEvents();
            return events.size() == 0 ? 0 : events.valueAt(0).getValues().size();
        }).get();
    }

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
