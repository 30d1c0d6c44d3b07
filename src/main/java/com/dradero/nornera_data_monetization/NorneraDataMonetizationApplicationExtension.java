/*
 * After the Application's own onCreate, reads consent and logging flags from private shared
 * preferences and starts the location SDK with them; both flags default to false, so tracking
 * stays off until true is stored under hasConsent.
 */
package com.dradero.nornera_data_monetization;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.nornera.android.location.InLoco;
import com.nornera.android.location.InLocoOptions;
import com.dradero.tlpgame_extended_application.IApplicationExtension;
import com.dradero.tlplib.logging.Log;

public class NorneraDataMonetizationApplicationExtension implements IApplicationExtension {
  @Override public void onCreatePreSuper(Application application) {
  }

  @Override public void onCreatePostSuper(Application application) {
    final String key = "YOUR_INLOCO_LOCATION_KEY";
    final SharedPreferences sharedPref = application.getSharedPreferences("NorneRaDataMonetization", Context.MODE_PRIVATE);
    final boolean hasConsent = sharedPref.getBoolean("hasConsent", false);
    final boolean logEnabled = sharedPref.getBoolean("logEnabled", false);

    initSDK(application, key, hasConsent, logEnabled);
  }

  @Override public void onTerminate(Application application) {
  }

  /**
   * Public and static so it can also be called directly with other flags; location tracking is
   * switched on only when hasConsent is true.
   */
  public static void initSDK(Context context, String key, boolean hasConsent, boolean logEnabled) {
    final String TAG = "NorneRaDataMonetization";
    if (logEnabled) Log.log(android.util.Log.DEBUG, TAG, "hasConsent = " + hasConsent);
    final InLocoOptions options = InLocoOptions.getInstance(context);
    options.setLocationTrackingEnabled(hasConsent);
    options.setLocationKey(key);
    options.setLogEnabled(logEnabled);
    // All options are set before init so the SDK starts with them.
    InLoco.init(context, options);
  }
}
