package com.nornera.android.ads;

import android.app.Activity;

/**
 * The SDK's activity, which hosts its full-screen fragments.
 */
public class AdActivity extends Activity {
}
