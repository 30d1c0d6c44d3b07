package com.nornera.android.ads.core;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.private_.Advertisement;

/**
 * Shows one kind of ad's content inside an AdContentView and reports loads, errors and clicks to
 * the loader's listener.
 */
public abstract class BaseAdPresenter<T extends Advertisement> {

    private AdContentView view;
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
        listener.onClick();
    }

    public void destroy() {
        view = null;
    }
}
