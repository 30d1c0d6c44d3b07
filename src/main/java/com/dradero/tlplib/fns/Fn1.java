package com.dradero.tlplib.fns;

/**
 * A function that makes a value when run.
 */
public interface Fn1<A> {
  /**
   * Runs each time it is called; BannerBase calls it once per banner.
   */
  A run();
}
