/*
 * Drives each ad adapter and the location extension in one Robolectric test the way the game's C#
 * side would, printing what each SDK object received instead of asserting it. The shared ad
 * platform server is fetched once in startStandIns. The calls list echoes each callback as soon as
 * Unity.listener's proxies record it, so the output interleaves section headers with callbacks in
 * arrival order. The sections run in a fixed order on the single activity from Unity.start, and
 * that order matters because Unity.lastBanner returns whichever view was added most recently.
 * Unlike the NorneRa tests it never calls Unity.freshSdk, so the SDK starts from whatever the
 * application's startup left.
 */
package com.dradero.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dradero.Unity;
import com.dradero.inneractive.banner.IUnityAdListener;
import com.dradero.mobfox.TLPBanner;
import com.dradero.nornera_data_monetization.NorneraDataMonetizationApplicationExtension;
import com.dradero.nornera_unity_adapter.AdViewListenerInterface;
import com.dradero.nornera_unity_adapter.InterstitialListenerInterface;
import com.dradero.nornera_unity_adapter.NorneRaInterstitialTest;
import com.dradero.revmob_wrapper.banner.Banner;
import com.dradero.revmob_wrapper.interstitial.Interstitial;
import com.dradero.revmob_wrapper.rewarded.IUnityRewardedAdListener;
import com.dradero.revmob_wrapper.rewarded.Rewarded;
import com.dradero.smaato.IUnitySmaatoListener;
import com.dradero.tlplib.logging.Log;
import com.inneractive.api.ads.sdk.InneractiveAdManager;
import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.mobfox.sdk.bannerads.BannerListener;
import com.nornera.android.ads.AdActivity;
import com.nornera.android.location.visits.LocationIntentFactory;
import com.nornera.android.location.visits.LocationModuleLocator;
import com.nornera.stub.AdPlatformServer;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BannerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import rm.com.android.sdk.Rm;

/**
 * The start: does Unity's part under Robolectric (the game's Application from the manifest, an
 * activity as UnityPlayer.currentActivity, each adapter called as Unity calls it) and prints the
 * callbacks and what the stand-ins received. Run: mvn -B test -Dtest=UnityStartExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStartExample {
  /**
   * Static so startStandIns can reach it; it comes from the same shared() factory that
   * Unity.freshSdk uses for the NorneRa tests.
   */
  static AdPlatformServer server;

  /**
   * Runs once before the test method, so the property is already set when the test's Log.log error
   * is sent.
   */
  @BeforeClass public static void startStandIns() throws Exception {
    server = AdPlatformServer.shared();
    // The manifest's DSN is empty, so Sentry takes this one.
    System.setProperty("sentry.dsn", server.sentryDsn());
  }

  /**
   * An ArrayList whose add prints before storing; the Unity.listener proxies record through add,
   * so each callback appears in the output as it happens, between the lines from print.
   */
  final List<String> calls = new ArrayList<String>() {
    @Override public boolean add(String call) {
      System.out.println("  callback " + call);
      return super.add(call);
    }
  };

  static void print(String line) { System.out.println(line); }

  @Test public void run() throws Exception {
    print("Application " + RuntimeEnvironment.getApplication().getClass().getSimpleName() + ", loggers " + Log.loggers);
    // Sets UnityPlayer.currentActivity, which the adapter bridges take as the game's activity, and
    // marks its window visible; each banner below attaches to this activity's content view.
    Activity activity = Unity.start();

    print("Data monetization: the game stores consent, the user grants location, the extension runs again");
    Application app = RuntimeEnvironment.getApplication();
    // The shadow records each location request, so counting PASSIVE_PROVIDER requests before and
    // after consent shows whether the extension started tracking.
    ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    print("  without consent: module's tracker " + LocationModuleLocator.getLocationTracker().getClass().getSimpleName()
      + ", location requests " + locations.getLocationRequests(LocationManager.PASSIVE_PROVIDER).size());
    // commit stores the flag synchronously, so it is in place before the extension runs again two
    // statements later.
    app.getSharedPreferences("NorneRaDataMonetization", Context.MODE_PRIVATE).edit().putBoolean("hasConsent", true).commit();
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    // A new instance reruns the extension's startup, now with both consent and
    // ACCESS_FINE_LOCATION in place.
    new NorneraDataMonetizationApplicationExtension().onCreatePostSuper(app);
    // Runs whatever the extension posted to the main looper, so its broadcast is in the recorded
    // list before the search below.
    shadowOf(Looper.getMainLooper()).idle();
    // findFirst().get() throws NoSuchElementException if no broadcast carried ACTION_TRACKING,
    // which stops the example here when tracking was not started.
    Intent tracking = shadowOf(app).getBroadcastIntents().stream()
      .filter(intent -> LocationIntentFactory.ACTION_TRACKING.equals(intent.getAction())).findFirst().get();
    print("  with consent: broadcast " + tracking.getAction() + " to " + shadowOf(app).getReceiversForIntent(tracking)
      + ", location requests " + locations.getLocationRequests(LocationManager.PASSIVE_PROVIDER).size());

    print("Sentry: Log.log(ERROR, ...)");
    Log.log(android.util.Log.ERROR, "UnityStartExample", "an error from the game");
    // get(0) throws if Sentry sent nothing. The regex keeps only the message pair of a one-line
    // event body, so a body holding "message":"an error from the game" prints as just that pair.
    print("  stand-in server got " + server.sentryEvents.size() + " event(s): "
      + server.sentryEvents.get(0).replaceAll(".*(\"message\":\"[^\"]*\").*", "$1"));

    print("RevMob");
    // The static calls Unity makes on the bridge; the printout reads back Rm's static fields to
    // show that the app id, minimum age and gender arrived.
    com.dradero.revmob_wrapper.UnityBridge.init("revmob-app");
    com.dradero.revmob_wrapper.UnityBridge.setUserAgeRangeMin(18);
    com.dradero.revmob_wrapper.UnityBridge.setUserGender("female");
    print("  Rm got app " + Rm.appId + ", age from " + Rm.userAgeRangeMin + ", gender " + Rm.userGender);
    Banner banner = new Banner("banner-1", true, 100, 10,
      Unity.listener(com.dradero.revmob_wrapper.IUnityAdListener.class, calls));
    // Shown and then hidden again; RevMobTest shows that hiding releases the RMBannerView and
    // empties its slot.
    banner.setVisibility(true);
    print("  banner shown, loaded " + banner.isLoaded());
    banner.setVisibility(false);
    Interstitial interstitial = new Interstitial("interstitial-1",
      Unity.listener(com.dradero.revmob_wrapper.IUnityAdListener.class, calls));
    // As RevMobTest asserts, load gives onAdReceived, and show then gives onAdDisplayed and
    // onAdDismissed.
    interstitial.load();
    print("  interstitial ready " + interstitial.isReady());
    interstitial.show();
    Rewarded rewarded = new Rewarded("rewarded-1", Unity.listener(IUnityRewardedAdListener.class, calls));
    // Rm.nextLoadError is not set here, so the single load succeeds and show goes on to the reward
    // and dismissal callbacks.
    rewarded.load();
    rewarded.show();

    print("Inneractive");
    com.dradero.inneractive.UnityBridge.init();
    com.dradero.inneractive.UnityBridge.setLogLevel(3);
    com.dradero.inneractive.UnityBridge.setVideoTestMode(true);
    print("  manager got log level " + InneractiveAdManager.logLevel + ", test ads " + InneractiveAdManager.videoParams.testAd);
    // As InneractiveTest checks, 30 becomes the view's refreshInterval, 25 the age, male the
    // Gender.MALE value, 10115 the zip code and games the keywords.
    com.dradero.inneractive.banner.Banner iaBanner = com.dradero.inneractive.UnityBridge.createBanner(
      "inneractive-app", false, Unity.listener(IUnityAdListener.class, calls), 30, 25, "male", "10115", "games", true);
    // lastBanner returns the content view's last child, so this cast holds only because
    // createBanner was the last to add a view.
    InneractiveAdView iaView = (InneractiveAdView) Unity.lastBanner(activity);
    print("  banner view got age " + iaView.userParams.age + ", gender " + iaView.userParams.gender
      + ", zip " + iaView.userParams.zipCode + ", keywords " + iaView.keywords);
    iaBanner.setVisibility(true);
    com.dradero.inneractive.interstitial.Interstitial iaInterstitial = com.dradero.inneractive.UnityBridge.createInterstitial(
      "inneractive-app", null, null, null, null,
      Unity.listener(com.dradero.inneractive.interstitial.IUnityAdListener.class, calls), true, 1);
    iaInterstitial.load();
    iaInterstitial.show();

    print("Smaato");
    // The constructor's two numbers are printed back from adSettings as the view received them,
    // together with the keywords and reload frequency set next.
    com.dradero.smaato.banner.Banner smaato = new com.dradero.smaato.banner.Banner(activity, 1100, 2200, true, 0, false,
      Unity.listener(BannerStateListener.class, calls), true, Unity.listener(IUnitySmaatoListener.class, calls));
    smaato.setKeywordList("games");
    smaato.setAutoReloadFrequency(60);
    smaato.setVisibility(true);
    BannerView smaatoView = (BannerView) Unity.lastBanner(activity);
    print("  banner view got publisher " + smaatoView.adSettings.publisherId + ", space " + smaatoView.adSettings.adspaceId
      + ", size " + smaatoView.adSettings.adDimension + ", keywords " + smaatoView.userSettings.keywordList
      + ", reload every " + smaatoView.autoReloadFrequency + " s, loads " + smaatoView.loads);

    print("MobFox");
    // As MobFoxTest checks, the hash and the 320 by 50 size go to the SDK view's inventoryHash,
    // adWidth and adHeight.
    TLPBanner mobFox = new TLPBanner(Unity.listener(BannerListener.class, calls), "inventory-hash", 320, 50, false, true);
    mobFox.setVisibility(true);
    // MobFoxTest shows the view's paused flag set by onPause and cleared again by onResume.
    mobFox.onPause();
    mobFox.onResume();
    com.mobfox.sdk.bannerads.Banner mobFoxView = (com.mobfox.sdk.bannerads.Banner) Unity.lastBanner(activity);
    print("  banner view got hash " + mobFoxView.inventoryHash + ", size " + mobFoxView.adWidth + "x" + mobFoxView.adHeight);

    print("NorneRa banner");
    // Construction already requests an ad, as NorneRaBannerTest sees an /ad_for request even for a
    // banner destroyed at once; setVisibility then shows the view.
    com.dradero.nornera_unity_adapter.Banner nrBanner = new com.dradero.nornera_unity_adapter.Banner(false, true,
      Unity.listener(AdViewListenerInterface.class, calls));
    nrBanner.setVisibility(true);
    ViewGroup nrView = (ViewGroup) Unity.lastBanner(activity);
    // The ad arrives from another thread, so this polls until the AdView holds its container and
    // the container holds the web view; waitFor gives up after 15 seconds.
    Unity.waitFor(() -> nrView.getChildCount() > 0 && ((ViewGroup) nrView.getChildAt(0)).getChildCount() > 0);
    WebView web = (WebView) ((ViewGroup) nrView.getChildAt(0)).getChildAt(0);
    // Robolectric's WebView never reports a finished page by itself, so the client's
    // onPageFinished is called here.
    shadowOf(web).getWebViewClient().onPageFinished(web, null); // the renderer has drawn the markup
    // idleFor advances the main looper's clock by 1.5 s and runs the timers that fall due, without
    // real waiting.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // in view for the viewability time
    // Both tracking requests go out on network threads, so a single idle is not enough and waitFor
    // polls for them.
    Unity.waitFor(() -> server.getReceived().stream().anyMatch(r -> r.path.startsWith("/track/viewability/"))
      && server.getReceived().stream().anyMatch(r -> r.path.startsWith("/track/impression/")));
    // Sorting makes the printed list independent of which request reached the server first.
    print("  loaded " + nrBanner.isLoaded() + ", stand-in got " + server.getReceived().stream().map(r -> r.path)
      .filter(path -> path.endsWith("/ad_for") || path.startsWith("/track/")).sorted().collect(Collectors.toList()));
    nrBanner.destroy();

    print("NorneRa interstitial");
    com.dradero.nornera_unity_adapter.Interstitial nrInterstitial = new com.dradero.nornera_unity_adapter.Interstitial(
      Unity.listener(InterstitialListenerInterface.class, calls));
    nrInterstitial.loadAd();
    // Reads the adapter's private interstitialAd, waits for its view and fires onPageFinished on
    // its web views, which makes the ad ready.
    NorneRaInterstitialTest.finishLoading(nrInterstitial); // the renderer has drawn the markup
    nrInterstitial.show();
    // Idling lets the main-looper work from show run, so the started intent is recorded on the
    // game's activity.
    shadowOf(Looper.getMainLooper()).idle();
    // getNextStartedActivity removes the intent it returns and gives null when nothing was
    // started, which would fail at getComponent below.
    Intent started = shadowOf(activity).getNextStartedActivity();
    // Robolectric does not launch started activities, so AdActivity is built from the intent and
    // taken through setup here.
    Activity sdkActivity = Robolectric.buildActivity(AdActivity.class, started).setup().get();
    print("  " + started.getComponent().getShortClassName() + " shows " + sdkActivity.getFragmentManager()
      .findFragmentById(android.R.id.content).getClass().getSimpleName() + "; back pressed");
    // The printed isFinishing shows whether the back press closed the ad's activity.
    sdkActivity.onBackPressed();
    print("  activity finishing " + sdkActivity.isFinishing());
  }
}
