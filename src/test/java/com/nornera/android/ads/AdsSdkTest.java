/*
 * Starts the ads services on first use and drives them against the local AdPlatformServer. Each
 * test begins from cleared services, a reset ConfigManager and a freshly initialized ads module.
 * Ad requests go through the ads core via load, which blocks until a callback stores either an
 * AdResponse or an AdError in the shared result field. The remaining tests cover rebuilding an ad
 * from its own JSON, the stored ads config, and analytics records reaching the server.
 */
package com.nornera.android.ads;

import static com.dradero.Unity.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nornera.android.ads.core.AdResponse;
import com.nornera.android.ads.core.AdResponseParser;
import com.nornera.android.ads.core.AdRequestTask;
import com.nornera.android.ads.core.AdsErrorCodes;
import com.nornera.android.ads.core.DefaultAdsCore;
import com.nornera.android.ads.private_.AdRequestParam;
import com.nornera.android.ads.private_.AdsSdkConfig;
import com.nornera.android.ads.private_.AdsServiceLocator;
import com.nornera.android.ads.private_.DisplayAdvertisement;
import com.nornera.android.ads.private_.NotificationAdvertisement;
import com.nornera.android.core.private_.ConfigManager;
import com.nornera.android.core.private_.CoreServices;
import com.nornera.android.core.private_.DefaultCoreServices;
import com.nornera.android.core.private_.ServiceRegistry;
import com.nornera.android.core.util.RetryingTask;
import com.nornera.stub.AdPlatformServer;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ads services start on first use, request ads from the stand-in server, fetch
 * the ads config and upload their events.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsSdkTest {

    private AdPlatformServer server;
    private Context context;
    /**
     * Holds an AdResponse on success or an AdError on failure; load clears it first and polls
     * until it is non-null.
     */
    private Object result;

    @Before
    public void startSdk() throws Exception {
        server = AdPlatformServer.shared(); // the ads endpoints are resolved once, when ApiEndpoints loads
        // The server instance is shared, so adding the same unit again in every test must be
        // harmless for it.
        server.addAdUnit("banner-unit");
        // Clearing registered services and marking the module inactive lets initialize below start
        // everything again instead of reusing an earlier test's instances.
        ServiceRegistry.reset();
        AdsErrorCodes.ADS_MODULE.setInactive();
        // Fast retries keep failing network steps from outlasting the polling waits.
        RetryingTask.setFastRetry(true);
        // The shared server would otherwise keep a forced answer set by an earlier test with
        // answerAdsWith.
        server.answerAdsWith(null);
        context = RuntimeEnvironment.getApplication();
        ConfigManager.reset(context); // no timer state from an earlier test
        AdsErrorCodes.ADS_MODULE.initialize(context);
    }

    @Test
    public void adRequestReachesTheServerAndComesBackAsAValidatedAd() throws Exception {
        assertTrue(AdsServiceLocator.getAdsCore() instanceof DefaultAdsCore);
        // Requests already received by the shared server are skipped, so only this test's ad_for
        // request is inspected.
        int before = server.getReceived().size();

        AdResponse response = (AdResponse) load("banner-unit");

        DisplayAdvertisement ad = (DisplayAdvertisement) response.getAdvertisement();
        // The markup is passed as the failure message, so a mismatch shows the whole ad.
        assertTrue(ad.getMarkup(), ad.getMarkup().contains(server.getBaseUrl() + "/track/landing/"));
        assertTrue(ad.getClickUrl().startsWith(server.getBaseUrl()));
        assertEquals(30000, response.getConfig().getRefreshInterval());
        AdPlatformServer.Received request = server.getReceived().stream().skip(before)
                .filter(r -> r.path.endsWith("/ad_for")).findFirst().get();
        JSONObject json = new JSONObject(request.bodyText());
        assertEquals("banner", json.getString("ad_unit_type"));
        assertEquals("android", json.getString("os"));
    }

    @Test
    public void anErrorAnswerAndABadResponseGiveTheirAdError() throws Exception {
        // An unknown ad unit gets an error answer that is reported as INVALID_REQUEST.
        assertEquals(AdError.INVALID_REQUEST, load("unknown-unit"));

        // Well-formed JSON that the response parser still rejects, and text that is not JSON at
        // all, both end as INTERNAL_ERROR.
        server.answerAdsWith("{\"ad\":{\"content_type\":\"display\",\"markup\":\"<p>ad</p>\"}}");
        assertEquals(AdError.INTERNAL_ERROR, load("banner-unit"));
        server.answerAdsWith("not json");
        assertEquals(AdError.INTERNAL_ERROR, load("banner-unit"));
    }

    @Test
    public void anAdReadsBackFromItsOwnJson() throws Exception {
        DisplayAdvertisement ad = new DisplayAdvertisement(new JSONObject("{\"markup\":\"<p>ad</p>\","
                + "\"size\":{\"width\":320,\"height\":50},\"click_destination_urls\":{\"landing\":\"http://a.example/1\"},"
                + "\"deeplink_urls\":{\"landing\":\"adapp://landing/1\"}}"), "banner");
        // Round trip: an ad rebuilt from its own parseToJSON output must equal the original, so
        // every field read from JSON has to be written back.
        assertEquals(ad, new DisplayAdvertisement(ad.parseToJSON(), "banner"));

        NotificationAdvertisement notification = new NotificationAdvertisement(new JSONObject()
                .put("icon_url", "http://a.example/icon.png").put("image_url", "http://a.example/image.png"));
        // Only the image URL is compared, which shows that this field survives the round trip.
        assertEquals("http://a.example/image.png", new NotificationAdvertisement(notification.parseToJSON()).getImageUrl());
    }

    @Test
    public void theAdsConfigIsFetchedStoredAndApplied() throws Exception {
        CoreServices core = ServiceRegistry.get(DefaultCoreServices.SERVICE_KEY);
        // The config is fetched in the background; a stored timestamp above zero means the answer
        // was received and saved.
        waitFor(() -> new AdsSdkConfig(context).lastUpdateTimestamp > 0);
        assertTrue(new AdsSdkConfig(context).getAnalyticsConfig().getServerTimestamp() > 0);
        assertTrue(core.getRequestSigner().isEnabled()); // the answer turns request signing on
    }

    @Test
    public void adEventsReachTheAnalyticsRoute() throws Exception {
        server.addAdUnit("analytics-unit");
        load("analytics-unit");
        // The analytics upload comes after the ad request, so the test polls for a record with the
        // ad_request event type and this unit's id.
        waitFor(() -> server.getAnalyticsRecords().stream().anyMatch(r -> "ad_request".equals(r.optString("event_type"))
                && "analytics-unit".equals(r.optString("req_target_id"))));
    }

    /**
     * Runs one SMART_BANNER request for the given unit through the ads core and blocks until a
     * callback fills result, returning the response or the error.
     */
    private Object load(String adUnitId) throws Exception {
        result = null;
        AdRequest request = new AdRequest();
        request.setAdUnitId(adUnitId);
        AdsServiceLocator.getAdsCore().execute(new AdRequestTask<AdResponse>(context,
                new AdRequestParam(AdType.SMART_BANNER, request), new AdResponseParser()) {
            @Override
            public void onSuccess(AdResponse response) {
                result = response;
            }

            @Override
            public void onError(AdError error) {
                result = error;
            }
        });
        waitFor(() -> result != null);
        return result;
    }
}
