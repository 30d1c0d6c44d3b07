package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.private_.AdFragment;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.LaunchTarget;

/**
 * Shows one kind of ad's content inside an AdContentView and reports loads, errors and clicks to
 * the loader's listener. A click opens the SDK's activity, which performs it.
 */
public abstract class BaseAdPresenter<T extends Advertisement> {

    private AdContentView view;
    /**
     * Set by the loader from within the package. Every notify method needs it before use.
     */
    AdContentLoader.Listener listener;

    public BaseAdPresenter(AdContentView view) {
        this.view = view;
    }

    protected abstract void displayAd(AdContentView view, T ad);

    public AdContentView getView() {
        return view;
    }

    protected void notifyAdLoaded(Advertisement ad) {
        listener.onLoaded(ad);
    }

    protected void notifyAdError(AdError error) {
        listener.onError(error);
    }

    protected void notifyAdClicked(Advertisement ad, AdClickUrls clickUrls) {
        Context context = view.getContext();
        LaunchTarget click = AdFragment.createDescriptor(ad, clickUrls);
        // When the click cannot be launched, nothing happens: no activity starts and onClick is
        // not reported.
        if (click.canLaunch(context)) {
            AdActivity.startActivity(context, click.createLaunchParams());
            listener.onClick();
        }
    }

    public void destroy() {
        // After this getView returns null, and notifyAdClicked needs the view.
        view = null;
    }
}
