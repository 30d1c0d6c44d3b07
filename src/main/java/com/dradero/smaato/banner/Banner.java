/*
 * Builds a Smaato BannerView for a fixed-size slot and hands its lifecycle to BannerBase. The
 * factory sets publisher, ad space, dimension and COPPA, attaches the Unity ad listener and the
 * state listener, and turns off auto-reload and scaling. The public setters forward options to the
 * live view on the UI thread. Loading requests a new banner asynchronously, and the pre-destroy
 * step destroys the view.
 */
package com.dradero.smaato.banner;

import android.app.Activity;

import com.smaato.soma.AdDimension;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.AdSettings;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BannerView;
import com.smaato.soma.internal.requests.settings.UserSettings;
import com.dradero.smaato.IUnitySmaatoListener;
import com.dradero.tlplib.ads.BannerBase;
import com.dradero.tlplib.ads.BannerMode;
import com.dradero.tlplib.fns.Fn1;

public class Banner extends BannerBase<BannerView> {
  static final String TAG = "Unity-smaatoBanner";

  protected String TAG() { return TAG; }

  public Banner(
    final Activity activity,
    final int publisherId,
    final int adSpaceId,
    final boolean isTopBanner,
    final int adDimension,
    final boolean setCOPPA,
    final BannerStateListener stateListener,
    boolean preloadBanner,
    final IUnitySmaatoListener unityListener
  ) {
    super(
      activity,
      isTopBanner,
      getBannerMode(adDimension),
      new Fn1<BannerView>() {
        @Override
        public BannerView run() {
            final BannerView banner = new BannerView(activity);
          
            final AdSettings adSettings = banner.getAdSettings();
            adSettings.setPublisherId(publisherId);
            adSettings.setAdspaceId(adSpaceId);
            // adDimension is used as an ordinal into AdDimension.values(), so it must lie within
            // that array's range. The same number also selects the layout size in getBannerMode.
            adSettings.setAdDimension(AdDimension.values()[adDimension]);
          
            final UserSettings userSettings = banner.getUserSettings();
            userSettings.setCOPPA(setCOPPA);
          
            // Add Listener
            final AdListenerInterface adListener = new UnityBridge(unityListener);
            // This UnityBridge is the class from this package, not the RevMob one, and it serves
            // as the SDK ad listener wrapping the Unity callbacks.
            banner.addAdListener(adListener);
          
            // Add banner state listener
            banner.setBannerStateListener(stateListener);
          
            // Auto-reload starts off and can be turned on later through setAutoReloadEnabled;
            // until then, new ads come from loadRunsOnUiThread.
            banner.setAutoReloadEnabled(false);
            banner.setScalingEnabled(false);
          
            return banner;
        }
      },
      preloadBanner
    );
  }
  
  @SuppressWarnings("unused")
  public void setKeywordList(final String keywordList) {
    // Each setter below posts its change to the UI thread and returns at once, so the value takes
    // effect only after the call has returned.
    activity.runOnUiThread(new Runnable() {
      public void run() {
        banner.getUserSettings().setKeywordList(keywordList);
      }
    });
  }
  
  @SuppressWarnings("unused")
  public void setSearchQuery(final String searchQuery) {
    activity.runOnUiThread(new Runnable() {
      public void run() {
        banner.getUserSettings().setSearchQuery(searchQuery);
      }
    });
  }

  @SuppressWarnings("unused")
  public void setLocationUpdateEnabled(final boolean enabled) {
    activity.runOnUiThread(new Runnable() {
      public void run() {
        banner.setLocationUpdateEnabled(enabled);
      }
    });
  }

  @SuppressWarnings("unused")
  public final void setAutoReloadFrequency(final int autoReloadFrequency) {
    activity.runOnUiThread(new Runnable() {
      public void run() {
        banner.setAutoReloadFrequency(autoReloadFrequency);
      }
    });
  }

  @SuppressWarnings("unused")
  public final void setAutoReloadEnabled(final boolean autoReloadEnabled) {
    activity.runOnUiThread(new Runnable() {
      public void run() {
        banner.setAutoReloadEnabled(autoReloadEnabled);
      }
    });
  }

  /**
   * Maps a dimension index to width and height: 0 gives 320x50, 1 gives 300x250, 2 gives 728x90
   * and 3 gives 120x50. default sits before case 0, so any other value, such as 7 or -1, falls
   * through to 320x50.
   */
  static BannerMode.FixedSize getBannerMode(int adDimension) {
    int w, h;
    switch (adDimension) {
      default:
      case 0: w = 320; h =  50; break;
      case 1: w = 300; h = 250; break;
      case 2: w = 728; h =  90; break;
      case 3: w = 120; h =  50; break;
    }
    return new BannerMode.FixedSize(w, h);
  }

  protected void loadRunsOnUiThread() {
    // Requests an ad asynchronously; the result arrives through the listeners attached in the
    // factory.
    banner.asyncLoadNewBanner();
  }

  @Override
  protected void beforeDestroyRunsOnUiThread() {
    // Destroys the SDK view as BannerBase's pre-destroy step.
    banner.destroy();
  }

}
