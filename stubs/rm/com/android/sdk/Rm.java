// Stand-in for the RevMob SDK (rm.com.android.sdk.Rm): keeps the settings it is given, loads each
// placement at once (or fails it with nextLoadError, which a test sets), and calls the listener it
// was handed for every event. A full-screen ad shows once and the user closes it at once; a
// rewarded video plays to its end. No network, no real ad.
package rm.com.android.sdk;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

import rm.com.android.sdk.ads.banner.RMBannerView;

public class Rm {
    public enum RMUserGender { MALE, FEMALE }

    public static Activity activity;
    public static String appId;
    public static int userAgeRangeMin;
    public static RMUserGender userGender;
    /** The error text of the next load; null lets it succeed. */
    public static String nextLoadError;
    private static final Set<String> loaded = new HashSet<>();

    public static void init(Activity activity, String appId) {
        Rm.activity = activity;
        Rm.appId = appId;
    }

    public static void setUserAgeRangeMin(int min) { userAgeRangeMin = min; }
    public static void setUserGender(RMUserGender gender) { userGender = gender; }

    private static void cache(String key, RmListener.Cache listener) {
        String error = nextLoadError;
        nextLoadError = null;
        if (error != null) {
            listener.onRmAdNotReceived(error);
        } else {
            loaded.add(key);
            listener.onRmAdReceived();
        }
    }

    /** Shows the loaded ad of the key (a full-screen one only once), or tells the listener there is none. */
    private static boolean show(String key, RmListener.Get listener) {
        if (!(key.startsWith("banner") ? loaded.contains(key) : loaded.remove(key))) {
            listener.onRmAdFailed("No ad loaded for " + key);
            return false;
        }
        listener.onRmAdDisplayed();
        return true;
    }

    public static void cacheInterstitial(String placementId, RmListener.Cache listener) {
        cache("interstitial " + placementId, listener);
    }

    public static boolean isInterstitialLoaded(String placementId) {
        return loaded.contains("interstitial " + placementId);
    }

    public static void showInterstitial(Activity activity, String placementId, RmListener.Show listener) {
        if (show("interstitial " + placementId, listener)) listener.onRmAdDismissed();
    }

    public static void cacheRewardedVideo(String placementId, RmListener.Cache listener) {
        cache("rewarded " + placementId, listener);
    }

    public static boolean isRewardedVideoLoaded(String placementId) {
        return loaded.contains("rewarded " + placementId);
    }

    public static void showRewardedVideo(Activity activity, String placementId, RmListener.ShowRewardedVideo listener) {
        if (show("rewarded " + placementId, listener)) {
            listener.onRmRewardedVideoCompleted();
            listener.onRmAdDismissed();
        }
    }

    public static void cacheBanner(String placementId, RmListener.Cache listener) {
        cache("banner " + placementId, listener);
    }

    public static boolean isBannerLoaded(String placementId) {
        return loaded.contains("banner " + placementId);
    }

    /** A view of the banner, hidden when none is loaded; a click on it reaches the listener. */
    public static RMBannerView getBanner(Activity activity, String placementId, RmListener.Get listener) {
        RMBannerView view = new RMBannerView(activity, listener);
        if (!show("banner " + placementId, listener)) view.hide();
        return view;
    }
}
