package com.dradero.tlplib.ads;

/**
 * What Unity calls on every full-screen ad.
 */
public interface IStandardInterstitial {
  void load();
  /**
   * Whether a loaded ad can be shown now.
   */
  boolean isReady();
  void show();
}
