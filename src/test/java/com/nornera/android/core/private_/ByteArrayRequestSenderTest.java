/*
 * Exercises ByteArrayRequestSender and its helpers against a fresh AdPlatformServer on each test.
 * The setup points the request endpoint property at that server and builds a sender whose
 * callbacks and metrics are collected in lists, in send order. The tests cover how refused or
 * unreachable uploads reach the callback as errors, how a cached image body comes back as a file
 * path, and the forms of headers and query strings. tearDown clears the property and stops the
 * server.
 */
package com.nornera.android.core.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nornera.android.core.util.QueryUtils;
import com.nornera.stub.AdPlatformServer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The error paths of an upload: how a refused request reaches the caller and the request metrics;
 * a body streamed to the response cache; the forms of headers and query strings.
 */
@RunWith(RobolectricTestRunner.class)
public class ByteArrayRequestSenderTest
{
    private AdPlatformServer server;
    /**
     * Each send appends one entry, the response text or the error, so an index is the number of
     * the send.
     */
    private final List<Object> results = new ArrayList<>();
    /**
     * One request-metrics entry is expected per send, as index 1 is read for the second send.
     */
    private final List<NetworkRequestInfo> metrics = new ArrayList<>();
    private ByteArrayRequestSender sender;

    @Before
    public void setUp() throws Exception
    {
        // A private server per test, so failWith and stop affect no other test.
        server = new AdPlatformServer();
        // Requests are sent to the local server while this property is set; tearDown clears it
        // again.
        System.setProperty(RequestType.ENDPOINT_PROPERTY, server.getBaseUrl());
        sender = new ByteArrayRequestSender.SenderBuilder()
                .setContext(RuntimeEnvironment.getApplication())
                .setErrorParser(new ErrorResponseParser())
                .setMetricsListener((context, info) -> metrics.add(info))
                .build();
    }

    @After
    public void tearDown()
    {
        System.clearProperty(RequestType.ENDPOINT_PROPERTY);
        server.stop();
    }

    @Test
    public void refusedUploadsReachTheCallbackAsTheirErrors()
    {
        // A 401 answer becomes an UnauthorizedException.
        server.failWith(401);
        send("{\"records\":[]}");
        assertTrue(results.get(0) instanceof UnauthorizedException);

        server.failWith(500);
        send("{\"records\":[]}");
        CoreException error = (CoreException) results.get(1);
        // The 500 answer's body is parsed by ErrorResponseParser, and its code and message appear
        // joined by # in the exception message.
        assertEquals("Request error: server.failure#Stand-in failure", error.getMessage());
        NetworkRequestInfo info = metrics.get(1);
        assertEquals(Integer.valueOf(500), info.getStatusCode());
        assertEquals("application/json", info.getContentType());
        // The metrics carry the service URL that was asked for, not the local server's address.
        assertTrue(info.getServiceUrl().endsWith("/ads/v1"));

        server.stop(); // nothing listens any more
        send("{\"records\":[]}");
        // With no server listening, the failed connection becomes a UrlException.
        assertTrue(results.get(2) instanceof UrlException);
    }

    @Test
    public void aStreamedBodyStaysInTheCacheAndAHitGivesItsPath() throws Exception
    {
        HttpRequest request = new HttpRequest(RuntimeEnvironment.getApplication(), server.getBaseUrl() + "/image/1.png");
        // With the cache on, the body is written to the pictures cache under the key 1.png, and
        // the task answers with that file's path as bytes instead of the image.
        request.setUseCache(true);
        request.setCache(new CacheSettings(CacheSettings.CacheMode.DEFAULT,
                                           new KeyValueCache(RuntimeEnvironment.getApplication(), "pictures"), "1.png"));
        String path = new String(new HttpRequestTask(request, null).doRequest().getBytes(), "UTF-8");
        assertTrue(new File(path).length() > 0);
        // The second request hits the cache and gives the same path.
        assertEquals(path, new String(new HttpRequestTask(request, null).doRequest().getBytes(), "UTF-8"));
    }

    @Test
    public void headersAndQueriesTakeTheirStandardForms()
    {
        // Built in the standard Basic scheme from the id and secret.
        assertEquals("Basic aWQ6c2VjcmV0", HeaderProvider.basicAuthHeaders("id", "secret").get("Authorization"));
        assertTrue(HeaderProvider.acceptsType("image/*", "image/png"));
        assertTrue(HeaderProvider.acceptsType("application/json", "application/json; charset=utf-8"));
        assertFalse(HeaderProvider.acceptsType("application/json", "text/plain"));

        // Worked case: %20, %2B, %3D and %25 decode to space, +, = and %, so sum is 1+1=2%; sig
        // keeps its trailing == because a pair splits only at its first =.
        HashMap<String, Object> query = QueryUtils.parseQueryString("q=a%20b&sum=1%2B1%3D2%25&sig=YQ==");
        assertEquals("a b", query.get("q"));
        assertEquals("1+1=2%", query.get("sum"));
        assertEquals("YQ==", query.get("sig"));
    }

    /**
     * Posts the body as a one-entry payload to the analytics service URL; both callbacks append to
     * results.
     */
    private void send(String body)
    {
        sender.send(new Payload(body.getBytes(), 1), RequestType.post("https://sdk-analytics.adplatform.example/ads/v1"),
                    new ResultCallback<byte[]>()
                    {
                        @Override
                        public void onSuccess(byte[] result)
                        {
                            results.add(new String(result));
                        }

                        @Override
                        public void onError(CoreException error)
                        {
                            results.add(error);
                        }
                    });
    }
}
