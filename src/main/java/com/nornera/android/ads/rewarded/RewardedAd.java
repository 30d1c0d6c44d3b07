package com.nornera.android.ads.rewarded;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.core.AdsRequestApi;
import com.nornera.android.ads.fullscreen.FullscreenAdManager;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.AdsServiceLocator;
import com.nornera.android.core.util.QueryUtils;

import java.util.HashMap;

/**
 * Class that represents a fullscreen Rewarded Ad.
 */
public class RewardedAd {

    @VisibleForTesting
    FullscreenAdManager fullscreenAdManager;

    @VisibleForTesting
    public RewardInfo rewardInfo;

    /**
     * Creates a new RewardedAd with the specified Context.
     *
     * @param context the Context to use.
     */
    public RewardedAd(Context context) {

        // Turns manager events into listener calls. Each call is skipped when the listener is
        // null.
        fullscreenAdManager = new FullscreenAdManager<RewardedAdContent>(context, "rewarded", new RewardedAdParser()) {
            @Override
            public void onAdLoaded(RewardedAdContent adContent) {
                // onAdShown reads this, so it must be set by load before the ad is shown.
                rewardInfo = adContent.getRewardInfo();
            }

            @Override
            public void onViewCreated() {
                if (rewardedAdListener != null)
                    rewardedAdListener.onAdOpened(RewardedAd.this);
            }

            @Override
            public void onLoaded() {
                if (rewardedAdListener != null)
                    rewardedAdListener.onAdReady(RewardedAd.this);
            }

            @Override
            public void onAdLoadFailed(AdError error) {
                if (rewardedAdListener != null)
                    rewardedAdListener.onAdError(RewardedAd.this, error);
            }

            // A click is reported to the listener as leaving the application.
            @Override
            public void onAdClicked() {
                if (rewardedAdListener != null)
                    rewardedAdListener.onAdLeftApplication(RewardedAd.this);
            }

            @Override
            public void onAdClosed() {
                if (rewardedAdListener != null)
                    rewardedAdListener.onAdClosed(RewardedAd.this);
            }

            // The reward is granted when the ad is shown. It is tracked and sent to the reward URL
            // before the listener hears of it.
            @Override
            public void onAdShown() {

                Reward reward = new Reward(rewardInfo.getItem(), rewardInfo.getAmount());

                registerRewardEvent(reward, rewardInfo.getRewardUrl());

                if (rewardedAdListener != null)
                    rewardedAdListener.onRewarded(RewardedAd.this, reward);


            }
        };
    }

    /**
     * Field initializers run before the constructor body, so the listener defaults to a non-null
     * instance. Setting null silences all callbacks.
     */
    @VisibleForTesting
    public RewardedAdListener rewardedAdListener = new RewardedAdListener();

    private AdsRequestApi adsRequestApi = AdsServiceLocator.getQualityTracker();

    /**
     * Returns whether this {@code RewardedAd} has been loaded and is ready to be
     * displayed.
     *
     * @return whether the ad is ready to be displayed.
     */
    public boolean isLoaded() {
        return fullscreenAdManager.isLoaded();
    }

    /**
     * Fills the item and amount parameters of the reward URL. For example, item "coins" and amount
     * 10 go in under the keys "item" and "amount". The request passes no callback, so its result
     * is ignored.
     */
    private void registerRewardEvent(Reward reward, String url) {

        AdsServiceLocator.getAdTracker().trackReward(fullscreenAdManager.getCurrentAd(), reward);

        HashMap<String, Object> params = new HashMap<>();
        params.put("item", reward.getItem());
        params.put("amount", reward.getAmount());
        adsRequestApi.registerUrl(QueryUtils.replaceParams(url, params), null);

    }

    /**
     * Returns the Advertisement object.
     *
     * @return the ad object
     */
    public Advertisement getAd() {
        return fullscreenAdManager.getCurrentAd();
    }

    /**
     * Loads a new {@link RewardedAd} using the specified Ad Unit Id and
     * using the default ad request configuration.
     *
     * @param adUnitId adUnitId the identifier provided for the AdUnit.
     */
    public void loadAd(String adUnitId) {
        fullscreenAdManager.loadAd(adUnitId);
    }

    /**
     * Loads a new {@link RewardedAd} using the specified ad unit ID and ad request configuration.
     *
     * @param adUnitId adUnitId the identifier provided for the AdUnit.
     * @param adRequest the ad request configuration to use.
     */
    public void loadAd(String adUnitId, AdRequest adRequest) {
        fullscreenAdManager.loadAd(adUnitId, adRequest);
    }

    /**
     * Shows the current loaded {@link RewardedAd}
     */
    public void show() {
        fullscreenAdManager.show();
    }

    /**
     * Changes the screen orientation of the ad.
     * @param orientation the desired orientation
     */
    public void setScreenOrientation(int orientation) {
        fullscreenAdManager.setOrientation(orientation);
    }

    /**
     * Returns the current screen orientation used.
     */
    public int getScreenOrientation() {
        return fullscreenAdManager.getOrientation();
    }

    /**
     * Sets a new {@link RewardedAdListener} for this RewardedAd
     *
     * @param rewardedAdListener the RewardedAdListener.
     */
    public void setRewardedAdListener(RewardedAdListener rewardedAdListener) {
        this.rewardedAdListener = rewardedAdListener;
    }

    /**
     * Sets the request timeout for the Ad to be displayed.
     *
     * @param seconds the timeout in seconds.
     */
    public void setRequestTimeout(int seconds) {
        // Takes a value in seconds, not milliseconds.
        fullscreenAdManager.setRequestTimeout(seconds);
    }
}
