/*
 * Hosts a preloaded fullscreen ad view inside an ad activity and ties the view's lifecycle and
 * events to its FullscreenAdManager. The manager is not passed in: onAttach fetches it from the
 * ads core, where FullscreenLaunchTarget.createLaunchParams stored it, and onDestroy clears it
 * again. The view is used only while isAdViewDetached holds. In that case onAttach locks
 * orientation and rebases the view's context onto the activity, and onCreateView returns the view
 * with a listener that forwards events to the manager. Otherwise onCreate finishes the fragment.
 * Close and error events finish the fragment, and resume, pause and destroy are passed down to the
 * view.
 */
package com.nornera.android.ads.fullscreen;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.VideoAdActivity;
import com.nornera.android.ads.core.AdsErrorCodes;
import com.nornera.android.ads.private_.ActivityLaunchParams;
import com.nornera.android.ads.private_.LaunchTarget;
import com.nornera.android.ads.private_.BaseAdFragment;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.AdsServiceLocator;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.FragmentFactory;

public class FullscreenAdFragment extends BaseAdFragment
{
  /**
   * Tag under which every caught lifecycle error is reported through handleError.
   */
  public static final String TAG = LogTags.getTag(FullscreenAdFragment.class);

  private FullscreenAdManager adManager;
  private FullscreenAdView adView;

  /**
   * Wraps the manager in a launch target that picks the theme and host activity from the current
   * ad's content type.
   */
  public static LaunchTarget createDescriptor(FullscreenAdManager adManager)
  {
    return new FullscreenLaunchTarget(adManager);
  }

  /**
   * Each call builds a fresh fragment that carries the launch bundle as its arguments.
   */
  private static FragmentFactory createFragmentFactory()
  {
    return new FragmentFactory()
    {
      @Override
      public BaseAdFragment createFragment(Activity activity, Bundle bundle)
      {
        FullscreenAdFragment fragment = new FullscreenAdFragment();
        fragment.setArguments(bundle);
        return fragment;
      }
    };
  }

  /**
   * Orientation is locked before the view's context is moved to this activity. Any failure,
   * including a missing manager in the core, goes to handleError instead of crashing the host.
   */
  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    try
    {
      AdsErrorCodes.ADS_MODULE.initialize(activity.getApplicationContext());
      adManager = AdsServiceLocator.getAdsCore().getFullscreenAdManager();
      if (isAdViewDetached())
      {
        lockOrientation(activity);
        adManager.attachToActivity(activity);
      }
    }
    catch (Throwable t)
    {
      handleError(TAG, t);
    }
  }

  /**
   * If the view is missing or already has a parent, there is nothing this fragment can show, so it
   * closes straight away.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    try
    {
      if (!isAdViewDetached())
      {
        finish();
      }
    }
    catch (Throwable t)
    {
      handleError(TAG, t);
    }
  }

  /**
   * Replaces the listener the manager set during loading with one for the display phase. It
   * returns null when the view is not free or setup throws.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    try
    {
      if (isAdViewDetached())
      {
        adView = adManager.getAdView();
        adView.setActivity(getActivity());
        adView.setAdListener(new FullscreenAdListener()
        {

          @Override
          public void onAdClosed(FullscreenAdView adView)
          {
            adManager.onAdClosed();
            FullscreenAdFragment.this.finish();
          }

          @Override
          public void onAdShown()
          {
            adManager.onAdShown();
          }

          @Override
          public void onAdError(FullscreenAdView adView, AdError error)
          {
            adManager.onAdLoadFailed(error);
            FullscreenAdFragment.this.finish();
          }

          @Override
          public void onAdClicked(FullscreenAdView adView)
          {
            adManager.onAdClicked();
          }
        });
        return adView;
      }
    }
    catch (Throwable t)
    {
      handleError(TAG, t);
    }

    return null;
  }

  /**
   * adManager is null if onAttach failed or the core held no manager.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    if (adManager != null)
    {
      adManager.onViewCreated();
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
    try
    {
      if (adView != null)
      {
        adView.resume();
      }
    }
    catch (Throwable t)
    {
      handleError(TAG, t);
    }
  }

  @Override
  public void onPause()
  {
    try
    {
      if (adView != null)
      {
        // isFinishing lets the view tell a final pause from a temporary one.
        adView.pause(isFinishing());
      }
    }
    catch (Throwable t)
    {
      handleError(TAG, t);
    }
    finally
    {
      super.onPause();
    }
  }

  @Override
  public void onDestroy()
  {
    // Clears the manager handed over in createLaunchParams so the finished ad is not kept alive
    // by the core.
    AdsServiceLocator.getAdsCore().setFullscreenAdManager(null);
    super.onDestroy();
  }

  @Override
  public void onDestroyView()
  {
    try
    {
      if (adView != null)
      {
        adView.destroy();
      }

      // Clearing both fields lets later callbacks such as onResume or onBackPressed skip the view
      // safely.
      adView = null;
      adManager = null;

    }
    catch (Throwable t)
    {
      handleError(TAG, t);
    }
    finally
    {
      super.onDestroyView();
    }
  }

  /**
   * The view gets the first chance to consume back. Only if it declines is the manager told the ad
   * closed before default handling runs.
   */
  @Override
  public boolean onBackPressed()
  {
    boolean handled;
    if (adView != null && adView.onBackPressed())
    {
      handled = true;
    }
    else
    {
      if (adManager != null)
      {
        adManager.onAdClosed();
      }
      handled = super.onBackPressed();
    }

    return handled;
  }

  /**
   * Responsive ads keep whatever orientation the activity has. For example, ad orientation 0 with
   * a manager orientation of ORIENTATION_LANDSCAPE requests sensor landscape, while any other
   * manager value, including the unresolved -1, requests sensor portrait. Ad orientation values
   * outside 0 to 2 change nothing.
   */
  private void lockOrientation(Activity activity)
  {
    Advertisement ad = adManager.getCurrentAd();
    if (!ad.isResponsive())
    {
      // 0: follow the manager's orientation, 1: portrait, 2: landscape
      switch (ad.getOrientation())
      {
        case 0:
          if (adManager.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
          {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
          }
          else
          {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
          }

          break;
        case 1:
          activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
          break;
        case 2:
          activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
          break;
      }
    }
  }

  /**
   * Detached means the manager exists, has built a view, and that view is not yet inside any
   * parent.
   */
  private boolean isAdViewDetached()
  {
    return adManager != null && adManager.getAdView() != null && adManager.getAdView().getParent() == null;
  }

  /**
   * Launch target that carries one manager from show() into the ad activity.
   */
  private static class FullscreenLaunchTarget extends LaunchTarget
  {

    private FullscreenAdManager manager;

    FullscreenLaunchTarget(FullscreenAdManager manager)
    {
      this.manager = manager;
    }

    @Override
    public boolean canLaunch(Context context)
    {
      // True only once the manager's loadState has reached 2, meaning content is loaded.
      return manager != null && manager.isLoaded();
    }

    @Override
    public ActivityLaunchParams createLaunchParams()
    {
      AdsServiceLocator.getAdsCore().setFullscreenAdManager(manager);

      ActivityLaunchParams launchParams = null;

      // Only "display" and "video" content is handled; any other content type returns null params.
      switch (manager.getCurrentAd().getContentType())
      {
        case "display":
          // Display ads use the default host activity with the no-action-bar fullscreen theme.
          launchParams = new ActivityLaunchParams(createFragmentFactory(), R.style.Theme_NorneRa_NoActionBar_Fullscreen);
          break;
        case "video":
          // Video ads name VideoAdActivity as the host and use the video theme.
          launchParams = new ActivityLaunchParams(createFragmentFactory(), R.style.Theme_NorneRa_Video_Fullscreen, null, VideoAdActivity.class);
          break;
      }

      return launchParams;
    }
  }
}
