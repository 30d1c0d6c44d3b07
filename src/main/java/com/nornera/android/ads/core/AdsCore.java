package com.nornera.android.ads.core;

/**
 * The ads services' request runner.
 */
public interface AdsCore extends AdRequestManager {
}
