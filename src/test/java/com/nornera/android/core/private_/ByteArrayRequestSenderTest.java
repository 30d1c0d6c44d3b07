package com.nornera.android.core.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nornera.stub.AdPlatformServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The error paths of an upload: how a refused request reaches the caller and the request metrics.
 */
@RunWith(RobolectricTestRunner.class)
public class ByteArrayRequestSenderTest
{
    private AdPlatformServer server;
    private final List<Object> results = new ArrayList<>();
    private final List<NetworkRequestInfo> metrics = new ArrayList<>();
    private ByteArrayRequestSender sender;

    @Before
    public void setUp() throws Exception
    {
        server = new AdPlatformServer();
        System.setProperty(RequestType.ENDPOINT_PROPERTY, server.getBaseUrl());
        sender = new ByteArrayRequestSender.SenderBuilder()
                .setContext(RuntimeEnvironment.getApplication())
                .setErrorParser(new ErrorResponseParser())
                .setErrorListener((context, info) -> metrics.add(info))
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
        server.failWith(401);
        send("{\"records\":[]}");
        assertTrue(results.get(0) instanceof UnauthorizedException);

        server.failWith(500);
        send("{\"records\":[]}");
        CoreException error = (CoreException) results.get(1);
        assertEquals("Request error: server.failure#Stand-in failure", error.getMessage());
        NetworkRequestInfo info = metrics.get(1);
        assertEquals(Integer.valueOf(500), info.getStatusCode());
        assertEquals("application/json", info.getContentType());
        assertTrue(info.getServiceUrl().endsWith("/ads/v1"));

        server.stop(); // nothing listens any more
        send("{\"records\":[]}");
        assertTrue(results.get(2) instanceof UrlException);
    }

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
