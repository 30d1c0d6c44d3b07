/*
 * Sends clicks on ads through the SDK's AdActivity and AdFragment, with ads loaded from the local
 * AdPlatformServer. The click helper starts AdActivity with a fragment descriptor for an ad and a
 * destination URL. Each further screen the SDK opens is then built from the next started intent by
 * startNext, and fragmentOf reads the fragment it shows. The tests cover click tracking and the
 * in-app browser, deep links, notification ads, and the ubee actions for video, calendar and
 * picture storage. Fake apps registered with handle give the SDK's intents a taker, and
 * waitForRoute polls the server for tracking requests.
 */
package com.nornera.android.ads.private_;

import static com.dradero.Unity.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.AdClickUrls;
import com.nornera.android.ads.core.AdRequestTask;
import com.nornera.android.ads.core.AdResponse;
import com.nornera.android.ads.core.AdResponseParser;
import com.nornera.android.ads.core.AdsErrorCodes;
import com.nornera.android.ads.notification.NotificationFragment;
import com.nornera.android.core.permissions.PermissionResult;
import com.nornera.android.core.private_.ConfigManager;
import com.nornera.android.core.private_.ServiceRegistry;
import com.nornera.android.core.util.RetryingTask;
import com.nornera.stub.AdPlatformServer;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A click on an ad served by the stand-in, handed to the SDK's activity with AdFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class AdClickTest {

    private AdPlatformServer server;
    private Context context;
    /**
     * Holds the loaded Advertisement or the AdError from load; cleared before each request.
     */
    private Object result;

    @Before
    public void startSdk() throws Exception {
        server = AdPlatformServer.shared();
        server.addAdUnit("click-unit");
        // The shared server could still carry a forced answer from another test, which would break
        // load.
        server.answerAdsWith(null);
        ServiceRegistry.reset();
        AdsErrorCodes.ADS_MODULE.setInactive();
        RetryingTask.setFastRetry(true);
        context = RuntimeEnvironment.getApplication();
        ConfigManager.reset(context);
        AdsErrorCodes.ADS_MODULE.initialize(context);
    }

    @Test
    public void clickIsTrackedOpensTheInAppBrowserAndTimesTheReturn() throws Exception {
        Advertisement ad = load();
        String landing = ad.getClickDestinationUrl("landing");
        // The click activity stays reachable through this controller, so the return from the
        // browser can be played on it later.
        ActivityController<AdActivity> click = click(ad, landing);
        // Waits until the server has seen a request under /track/click/, which shows the click was
        // tracked before the browser opened.
        waitForRoute("/track/click/");

        // The click opens a second AdActivity whose fragment is the in-app BrowserFragment.
        BrowserFragment browser = (BrowserFragment) fragmentOf(startNext());
        WebView web = (WebView) browser.getView();
        assertEquals(landing, shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView loads nothing, so the page finish is delivered by hand through the
        // client; this is what sends the page_view request.
        shadowOf(web).getWebViewClient().onPageFinished(web, landing);
        waitForRoute("/track/page_view/");
        // The open-in-browser menu action hands the landing URL to an outside activity, read back
        // as the next started intent.
        browser.onOptionsItemSelected(new RoboMenuItem(com.nornera.android.ads.R.id.ilm_action_open_browser));
        assertEquals(landing, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        click.pause().resume(); // back from the browser
        waitForRoute("/track/back/");
        // Once the return has been tracked, the click activity closes itself.
        assertTrue(click.get().isFinishing());
    }

    @Test
    public void aClickNothingCanOpenClosesWithoutTracking() throws Exception {
        Advertisement ad = load();
        // No activity takes this scheme, so the click screen finishes right away.
        assertTrue(click(ad, "unknown://nowhere").get().isFinishing());
        // Runs pending main-looper work, so any tracking request would already have been sent
        // before the check below.
        shadowOf(Looper.getMainLooper()).idle();
        // A match would mean a request path equal to the end of the ad's click URL, so no match
        // means the click was not tracked.
        assertFalse(server.getReceived().stream().anyMatch(r -> ad.getClickUrl().endsWith(r.path)));
    }

    @Test
    public void deepLinkOpensTheAppThatTakesIt() throws Exception {
        Advertisement ad = load();
        // With an app registered for VIEW intents on the adapp scheme, the click opens the ad's
        // deep link instead of its landing URL.
        handle(new IntentFilter(Intent.ACTION_VIEW), "adapp", null);
        click(ad, ad.getClickDestinationUrl("landing"));
        assertEquals(ad.getDeeplinkUrl("landing"), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getDataString());
    }

    @Test
    public void notificationAdOpensItsScreen() throws Exception {
        // A notification ad built by hand, with its click URL on the local server, needs no ad
        // request.
        NotificationAdvertisement ad = new NotificationAdvertisement(new JSONObject()
                .put("title", "Offer").put("markup", "<p>Offer</p>").put("click_url", server.getBaseUrl() + "/track/click/n"));
        click(ad, server.getBaseUrl() + "/track/landing/n");
        ActivityController<AdActivity> screen = startNext();
        assertTrue(fragmentOf(screen) instanceof NotificationFragment);
        // The notification's title becomes the title of the screen that shows it.
        assertEquals("Offer", screen.get().getTitle());
    }

    @Test
    public void videoActionPlaysTheVideo() throws Exception {
        // An app must take http VIEW intents, or the video URL would have no player to go to.
        handle(new IntentFilter(Intent.ACTION_VIEW), "http", null);
        String video = server.getBaseUrl() + "/track/video.mp4";
        // The ubee scheme carries an in-app action; playVideo opens the URL given in its url
        // parameter.
        click(load(), "ubee://playVideo?url=" + video);
        assertEquals(video, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void calendarActionAddsTheEventWithItsRecurrence() throws Exception {
        // The event insert is handed out only when some app takes INSERT intents on content URIs
        // of the calendar authority.
        handle(new IntentFilter(Intent.ACTION_INSERT), "content", "com.android.calendar");
        click(load(), "ubee://createCalendarEvent?description=Sale&start=2026-12-24T10:00:00-03:00"
                + "&frequency=weekly&daysInWeek=1,3&exceptionDates[]=2026-12-31T10:00:00-03:00");
        Intent insert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Sale", insert.getStringExtra(CalendarContract.Events.TITLE));
        // Worked case: frequency=weekly with daysInWeek 1,3 becomes WEEKLY with an interval of 1
        // on MO and WE.
        assertEquals("FREQ=WEEKLY;INTERVAL=1;BYDAY=MO,WE;", insert.getStringExtra(CalendarContract.Events.RRULE));
        // The exception date is turned into EXDATE form; only its date prefix is checked.
        assertTrue(insert.getStringExtra(CalendarContract.Events.EXDATE).startsWith("20261231T"));
    }

    @Test
    public void pictureIsStoredAfterThePermissionIsGranted() throws Exception {
        // Picture storing needs mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The stub media provider answers scan calls, so the stored file gets a URI.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        click(load(), "ubee://storePicture?url=" + server.getBaseUrl() + "/image/1.png");
        startNext(); // StoreImageFragment asks first
        // Confirms the store prompt, which leads on to the permission request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The permission is asked in another AdActivity, whose fragment is a
        // CrashReportingFragment.
        Fragment permission = fragmentOf(startNext());
        assertTrue(permission instanceof CrashReportingFragment);
        // Grants the write permission the way the system answers a request, using request code 1.
        permission.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Saving completes some time after the grant, so the test polls for the success toast.
        waitFor(() -> context.getString(com.nornera.android.ads.R.string.ilm_store_image_toast_successful)
                .equals(ShadowToast.getTextOfLatestToast()));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted, and the channel it names must exist, since
        // notifications need a channel on newer Android versions.
        assertEquals(1, shadowOf(notifications).size());
        assertNotNull(notifications.getNotificationChannel(shadowOf(notifications).getAllNotifications().get(0).getChannelId()));
    }

    @Test
    public void storingClosesWhenTheStorageIsGoneBeforeItsScreenStarts() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(load(), "ubee://storePicture?url=" + server.getBaseUrl() + "/image/1.png");
        // The storage goes away between the click and the start of the store screen, so the check
        // made when that screen starts is the one under test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertTrue(fragmentOf(startNext()).getActivity().isFinishing()); // StoreImageFragment cannot store and closes
    }

    @Test
    public void refusedPermissionReachesTheListener() throws Exception {
        // The lambda cannot assign a local, so it writes into a one-element array; generic arrays
        // can only be made raw, hence the unchecked HashMap array.
        HashMap<String, PermissionResult>[] answer = new HashMap[1];
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Asking through the SDK's permissions service opens an AdActivity that shows the request.
        AdsServiceLocator.getPermissions().requestPermissions(context, new String[] {permission}, true, r -> answer[0] = r);
        ActivityController<AdActivity> screen = startNext();
        // A denial given to that fragment must reach the listener, be remembered as denied, and
        // close the screen.
        fragmentOf(screen).onRequestPermissionsResult(1, new String[] {permission}, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(answer[0].get(permission).isAuthorized());
        assertTrue(AdsServiceLocator.getPermissions().isPermissionDenied(context, permission));
        assertTrue(screen.get().isFinishing());
    }

    /** The device's media store: scanning a file answers its uri. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Answers any call with a bundle holding, under EXTRA_STREAM, a file URI built from the
         * path argument; the method name is not looked at.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }

        /**
         * Returns true so the provider counts as started; the other operations answer null or
         * zero.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Starts AdActivity with an AdFragment descriptor for the ad and the chosen destination URL,
     * then builds the activity from that launch intent so the click is handled during setup.
     */
    private ActivityController<AdActivity> click(Advertisement ad, String url) {
        AdActivity.startActivity(context, AdFragment.createDescriptor(ad, AdClickUrls.create(ad, url)).createLaunchParams());
        return startNext();
    }

    /**
     * Takes the next intent the application started and creates, starts and resumes an AdActivity
     * with it.
     */
    private static ActivityController<AdActivity> startNext() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(AdActivity.class, intent).setup();
    }

    /**
     * The SDK puts its fragment in the content view, so this returns the fragment on screen.
     */
    private static Fragment fragmentOf(ActivityController<AdActivity> activity) {
        return activity.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Registers a placeholder outside app whose filter takes the scheme and, when given, the
     * authority, so the package manager can resolve the SDK's intent to it.
     */
    private void handle(IntentFilter filter, String scheme, String authority) {
        ComponentName app = new ComponentName("com.example.other", "com.example.other.Main");
        filter.addDataScheme(scheme);
        if (authority != null) {
            filter.addDataAuthority(authority, null);
        }
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /**
     * Requests an ad for click-unit and blocks; an AdError result makes the cast fail with
     * ClassCastException, which fails the test.
     */
    private Advertisement load() throws Exception {
        result = null;
        AdRequest request = new AdRequest();
        request.setAdUnitId("click-unit");
        AdsServiceLocator.getAdsCore().execute(new AdRequestTask<AdResponse>(context,
                new AdRequestParam(AdType.SMART_BANNER, request), new AdResponseParser()) {
            @Override
            public void onSuccess(AdResponse response) {
                result = response.getAdvertisement();
            }

            @Override
            public void onError(AdError error) {
                result = error;
            }
        });
        waitFor(() -> result != null);
        return (Advertisement) result;
    }

    /**
     * Polls until some received request path starts with the route.
     */
    private void waitForRoute(String route) throws Exception {
        waitFor(() -> server.getReceived().stream().anyMatch(r -> r.path.startsWith(route)));
    }
}
