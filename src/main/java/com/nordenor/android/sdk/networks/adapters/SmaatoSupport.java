/*
 * Adapts the Smaato SDK to this ad client by reading a publisher id, an adspace id and an
 * interstitial kind from the network's JSON configuration once, in the constructor.
 * getProvidedView then builds a BannerView for the requested banner size, and
 * getProvidedInterstitial hands the stored ids to the configured SmaatoInterstitialType constant.
 * Every path copies the client's targeting parameters into the Smaato user settings and attaches
 * listeners that report back to the calling AbstractAdClientView. It then starts an asynchronous
 * load and returns a wrapper at once, so load results arrive later through those listeners.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.nordenor.android.sdk.listeners.SmaatoAlertBannerListener;
import com.nordenor.android.sdk.listeners.SmaatoBannerListener;
import com.nordenor.android.sdk.listeners.SmaatoInterstitialListener;
import com.nordenor.android.sdk.listeners.SmaatoVastAdListener;
import com.nordenor.android.sdk.location.LocationHelper;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.NetworkParamKey;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdContentWrapper;
import com.nordenor.android.sdk.view.AdViewWrapper;
import com.smaato.soma.AdDimension;
import com.smaato.soma.AlertBanner;
import com.smaato.soma.BannerView;
import com.smaato.soma.FullScreenBanner;
import com.smaato.soma.ToasterBanner;
import com.smaato.soma.internal.requests.settings.UserSettings;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.video.Video;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SmaatoSupport extends AdNetworkAdapter {

    private static final String TAG = SmaatoSupport.class.getSimpleName();
    /**
     * Maps client banner sizes to Smaato dimensions; it is filled inside getProvidedView, and any
     * AdType without an entry is reported as unsupported.
     */
    private final Map<AdType, AdDimension> smaatoMappings = new HashMap<>();

    private final int publisherId;
    private final int adspaseId;
    private SmaatoInterstitialType interstitialType;

    public SmaatoSupport(AdNetwork adNetwork, JSONObject jsonResponse) throws JSONException {
        super(adNetwork);
        // Integer.parseInt throws NumberFormatException if the configured value is not a decimal
        // integer, so a bad id fails construction instead of a later request.
        publisherId = Integer.parseInt(getAdNetworkParameter(jsonResponse, NetworkParamKey.PUBLISHER_ID));
        adspaseId = Integer.parseInt(getAdNetworkParameter(jsonResponse, NetworkParamKey.ADSPASE_ID));
        // When the key is absent the default is INTERSTITIAL. A present value must match a
        // constant name exactly, for example "VIDEO"; otherwise valueOf throws
        // IllegalArgumentException.
        interstitialType = SmaatoInterstitialType.valueOf(optAdNetworkParameter(jsonResponse,"SMAATO_INTERSTITIAL_TYPE", SmaatoInterstitialType.INTERSTITIAL.name()));
    }
    
    private static String optAdNetworkParameter(JSONObject jsonResponse, String key, String defaultValue) throws JSONException {
        return jsonResponse.optString(key, defaultValue);
    }

    /**
     * Returns the VIEW_BACKGROUND entry when it is an Integer and falls back to Color.BLACK
     * otherwise. A missing entry, a value of another type or a null map all end as black, because
     * the cast failure or exception is swallowed.
     */
    private static int getBackgroundColor(Map<ParamsType, Object> paramsMap) {
        Integer result = null;
        try {
            result = (Integer) paramsMap.get(ParamsType.VIEW_BACKGROUND);
        } catch (Exception ignored) {}
        return result != null ? result : Color.BLACK;
    }

    /**
     * Copies targeting values into Smaato user settings, setting only fields the source actually
     * provides, so the SDK keeps its own defaults for the rest. If there is no explicit location,
     * and also when src is null, the last location known to LocationHelper is used when one
     * exists.
     */
    private static void setTargetingParamsToUserSettings(UserSettings dest, TargetingParams src) {
        if (src != null) {
            // Zero or a negative age counts as unknown and is not sent.
            if (src.getAge() > 0) {
                dest.setAge(src.getAge());
            }
            if (src.getGender() != null) {
                // Any non-null gender other than MALE is sent as FEMALE.
                dest.setUserGender(
                        src.getGender() == Gender.MALE ? UserSettings.Gender.MALE : UserSettings.Gender.FEMALE);
            }
            if (src.getCity() != null) {
                dest.setCity(src.getCity());
            }
            if (src.getRegion() != null) {
                dest.setRegion(src.getRegion());
            }
            // Unlike the other fields, COPPA is always written when src is present, so false is
            // sent explicitly for content not directed at children.
            dest.setCOPPA(src.isForChildren());
            if (src.getLocation() != null) {
                dest.setLatitude(src.getLocation().getLatitude());
                dest.setLongitude(src.getLocation().getLongitude());
            } else {
                if (LocationHelper.getInstance().getLastLocation() != null) {
                    dest.setLatitude(LocationHelper.getInstance().getLastLocation().getLatitude());
                    dest.setLongitude(LocationHelper.getInstance().getLastLocation().getLongitude());
                }
            }
            if (src.getKeywords() != null) {
                // Lists are sent as one comma-separated string, for example keywords ["sports",
                // "news"] become "sports,news".
                dest.setKeywordList(TextUtils.join(",", src.getKeywords()));
            }
            if (src.getSearchQueries() != null) {
                dest.setSearchQuery(TextUtils.join(",", src.getSearchQueries()));
            }
        } else {
            if (LocationHelper.getInstance().getLastLocation() != null) {
                dest.setLatitude(LocationHelper.getInstance().getLastLocation().getLatitude());
                dest.setLongitude(LocationHelper.getInstance().getLastLocation().getLongitude());
            }
        }
    }

    /**
     * Returns null for sizes with no Smaato mapping, after logging an error; otherwise it returns
     * a banner whose load has already started.
     */
    @Override
    public AdViewWrapper getProvidedView(Context context, AdType type, final AbstractAdClientView adapter,
                                         boolean visibilityChanged) throws Exception {
        AdViewWrapper result = null;

        smaatoMappings.put(AdType.BANNER_320X50, AdDimension.DEFAULT);
        smaatoMappings.put(AdType.BANNER_300X250, AdDimension.MEDIUMRECTANGLE);
        // NOT_SET has no fixed Smaato size, so the explicit width and height set below are what
        // give a 468x60 request its size.
        smaatoMappings.put(AdType.BANNER_468X60, AdDimension.NOT_SET);
        smaatoMappings.put(AdType.BANNER_728X90, AdDimension.LEADERBOARD);
        smaatoMappings.put(AdType.BANNER_120X600, AdDimension.SKYSCRAPER);

        AdDimension adDimension = smaatoMappings.get(type);
        if (adDimension == null) {
            AdClientLog.e("AdClientSDK",
                          "Smaato doesn't support specified format.", null);
        } else {
            final BannerView b = new BannerView(context);

            b.getAdSettings().setAdDimension(adDimension);
            if (adDimension == AdDimension.NOT_SET) {
                b.getAdSettings().setBannerHeight(type.getHeight());
                b.getAdSettings().setBannerWidth(type.getWidth());
            }
            // The view is sized from the requested type and centered in a RelativeLayout parent.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(type.getWidth(), type.getHeight());
            // -1 is RelativeLayout.TRUE, the value that switches on a verb rule such as
            // CENTER_IN_PARENT.
            p.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            b.setLayoutParams(p);
            b.getAdSettings().setPublisherId(publisherId);
            b.getAdSettings().setAdspaceId(adspaseId);
            b.getAdSettings().setAdType(com.smaato.soma.AdType.ALL);
            b.setBackgroundColor(getBackgroundColor(adapter.getParamParser().getParamsMap()));
            // Turns off the SDK's automatic reloading, so this view loads only through the
            // asyncLoadNewBanner call below.
            b.setAutoReloadEnabled(false);

            // Targeting is applied before the load starts so that the first request already
            // carries it.
            setTargetingParamsToUserSettings(b.getUserSettings(), adapter.getParamParser().getTargetingParams());

            // One listener object receives both ad-received events and banner state events,
            // forwarding them to the client view.
            SmaatoBannerListener listener = new SmaatoBannerListener(adapter);
            b.addAdListener(listener);
            b.setBannerStateListener(listener);
            b.asyncLoadNewBanner();

            // The wrapper's destroy releases the Smaato BannerView together with the wrapper.
            result = new AdViewWrapper(b) {
                @Override
                public void destroy() {
                    if (b != null) b.destroy();
                }
            };
        }
        return result;
    }

    @Override
    public AdContentWrapper getProvidedInterstitial(Context context, AbstractAdClientView adapter) throws Exception {
        // Delegates to the interstitial kind chosen from the configuration at construction time.
        return interstitialType.start(context, adapter, publisherId, adspaseId);
    }

    /**
     * Selects which Smaato full-screen format backs an interstitial request. Each constant builds
     * its SDK object, sets the ids, listeners and targeting, starts an asynchronous load and
     * returns a wrapper around it.
     */
    public enum SmaatoInterstitialType {

        INTERSTITIAL {
            @Override
            public AdContentWrapper start(Context context, final AbstractAdClientView adapter,
                                          int publisherId, int adSpaseId)
                    throws Exception {

                final Interstitial i = new Interstitial(context);
                final SmaatoInterstitialListener listener = new SmaatoInterstitialListener(adapter);
                // The listener is registered before the load starts, so no load result can arrive
                // unobserved.
                i.setInterstitialAdListener(listener);
                i.getAdSettings().setPublisherId(publisherId);
                i.getAdSettings().setAdspaceId(adSpaseId);

                setTargetingParamsToUserSettings(i.getUserSettings(), adapter.getParamParser().getTargetingParams());
                i.asyncLoadNewBanner();

                // showAd shows the loaded interstitial; the else branch reports a failure to the
                // client through the same listener.
                return new AdContentWrapper(i) {
                    @Override
                    public void showAd() {
                        if (i != null) {
                            i.show();
                        } else {
                            listener.onFailedToReceiveAd(adapter);
                        }
                    }
                };
            }
        },

        ALERT_BANNER {
            @Override
            public AdContentWrapper start(Context context, AbstractAdClientView adapter,
                                          int publisherId, int adSpasetId)
                    throws Exception {

                AlertBanner a = new AlertBanner(context);

                a.setPublisherId(publisherId);
                a.setAdSpaceId(adSpasetId);
                // Ad results go through the shared banner listener, while the alert banner's own
                // state changes go through a dedicated alert-banner listener.
                a.addAdListener(new SmaatoBannerListener(adapter));
                a.setAlertBannerStateListener(new SmaatoAlertBannerListener(adapter));

                setTargetingParamsToUserSettings(a.getUserSettings(), adapter.getParamParser().getTargetingParams());

                a.asyncLoadNewBanner();

                return new AdContentWrapper(a);
            }
        },

        FULL_SCREEN_BANNER {
            @Override
            public AdContentWrapper start(Context context, AbstractAdClientView adapter,
                                          int publisherId, int adSpasetId)
                    throws Exception {

                FullScreenBanner fullScreenBanner = new FullScreenBanner(context);

                fullScreenBanner.setPublisherId(publisherId);
                fullScreenBanner.setAdSpaceId(adSpasetId);
                fullScreenBanner.addAdListener(new SmaatoBannerListener(adapter));
                // A full-screen banner reuses the alert-banner state listener.
                fullScreenBanner.setAlertBannerStateListener(new SmaatoAlertBannerListener(adapter));

                setTargetingParamsToUserSettings(fullScreenBanner.getUserSettings(),
                                                 adapter.getParamParser().getTargetingParams());
                fullScreenBanner.asyncLoadNewBanner();

                return new AdContentWrapper(fullScreenBanner);
            }
        },

        TOASTER_BANNER {
            @Override
            public AdContentWrapper start(Context context, AbstractAdClientView adapter,
                                          int publisherId, int adSpasetId)
                    throws Exception {

                // The context must be an Activity, or the cast throws ClassCastException. The
                // toaster is attached to that activity's root content view.
                ToasterBanner toasterBanner =
                        new ToasterBanner(context,
                                ((Activity) context).findViewById(android.R.id.content));
                SmaatoBannerListener clientSmaatoListener = new SmaatoBannerListener(adapter);

                toasterBanner.addAdListener(clientSmaatoListener);
                toasterBanner.setBannerStateListener(clientSmaatoListener);

                toasterBanner.getAdSettings().setPublisherId(publisherId);
                toasterBanner.getAdSettings().setAdspaceId(adSpasetId);

                setTargetingParamsToUserSettings(toasterBanner.getUserSettings(),
                                                 adapter.getParamParser().getTargetingParams());
                toasterBanner.asyncLoadNewBanner();

                return new AdContentWrapper(toasterBanner);
            }
        },

        VIDEO {
            @Override
            public AdContentWrapper start(Context context, final AbstractAdClientView adapter,
                                          int publisherId, int adSpasetId)
                    throws Exception {

                final Video v = new Video(context);

                v.getAdSettings().setPublisherId(publisherId);
                v.getAdSettings().setAdspaceId(adSpasetId);
                setTargetingParamsToUserSettings(v.getUserSettings(),
                                                 adapter.getParamParser().getTargetingParams());

                // VAST video events arrive through their own listener type rather than the banner
                // listener.
                final SmaatoVastAdListener vastAdListener = new SmaatoVastAdListener(adapter);
                v.setVastAdListener(vastAdListener);
                v.asyncLoadNewBanner();

                // As with INTERSTITIAL, the overridden showAd shows the loaded video, and its else
                // branch routes a failure through the VAST listener.
                return new AdContentWrapper(v) {
                    @Override
                    public void showAd() {
                        if (v != null) {
                            v.show();
                        } else {
                            vastAdListener.onFailedToReceiveAd(adapter);
                        }
                    }
                };
            }
        };

        /**
         * Each constant must return a wrapper around an ad whose load is already under way; any
         * exception is passed on to getProvidedInterstitial's caller.
         */
        public abstract AdContentWrapper start(Context context, AbstractAdClientView adapter,
                                               int publisherId, int adSpaseId) throws Exception;
    }

}
