package com.nornera.android.ads;

/**
 * Options the ads services are built with; the SDK's start uses the defaults.
 */
public class NorneRaOptions {
}
