package com.nornera.android.ads.core;

/**
 * Sends each ad request as it is handed in; every request runs on its own.
 */
public class DefaultAdsCore implements AdsCore {

    @Override
    public void execute(AdRequestTask<?> task) {
        task.start();
    }
}
