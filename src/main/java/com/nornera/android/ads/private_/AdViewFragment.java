/*
 * Shows an ad view that is handed over through the ads core rather than through fragment
 * arguments. Building the launch params stores the view as pending, onAttach takes it back and
 * attaches the activity, and onCreateView and onStart build and start it. onBackPressed lets the
 * view handle back first. createLaunchParams has to run before the fragment attaches, and
 * onDestroy clears the pending slot again.
 */
package com.nornera.android.ads.private_;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdsErrorCodes;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.FragmentFactory;

public class AdViewFragment extends BaseAdFragment
{
    public static final String TAG = LogTags.getTag(AdViewFragment.class);

    @VisibleForTesting
    protected AdViewProvider adView;

    /**
     * A null view yields a descriptor whose canLaunch is false.
     */
    public static LaunchTarget createDescriptor(AdViewProvider adView)
    {
        return new AdViewDescriptor(adView);
    }

    private static FragmentFactory createFactory()
    {
        return new FragmentFactory()
        {
            @Override
            public Fragment createFragment(Activity activity, Bundle params)
            {
                return create(activity, params);
            }

            public BaseAdFragment create(Activity activity, Bundle params)
            {
                BaseAdFragment fragment = new AdViewFragment();
                fragment.setArguments(params);
                return fragment;
            }
        };
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // Error codes are set up with the application context before the pending view is used.
            AdsErrorCodes.ADS_MODULE.initialize(activity.getApplicationContext());

            adView = AdsServiceLocator.getAdsCore().getPendingAdView();

            if (adView != null)
            {
                adView.attach(activity);
            }
        }
        catch (Throwable th)
        {
            handleError(TAG, th);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // No pending view means nothing to show, so the screen closes at once; this also happens
        // to an instance attached after onDestroy has cleared the slot.
        if (adView == null)
        {
            finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            if (adView != null)
            {
                View adViewLayout = adView.createView();
                if (adViewLayout != null)
                {
                    // Translucent black behind the ad view; a null layout leaves the fragment
                    // without a view.
                    adViewLayout.setBackgroundResource(R.color.ilm_black_translucent);
                }

                return adViewLayout;
            }
        }
        catch (Throwable th)
        {
            handleError(TAG, th);
        }

        return null;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        try
        {
            if (adView != null)
            {
                adView.start();
            }
        }
        catch (Throwable th)
        {
            handleError(TAG, th);
        }
    }

    @Override
    public void onDestroy()
    {
        adView = null;
        // Clearing the shared slot keeps the ad view from being handed to a later screen after
        // this one is gone.
        AdsServiceLocator.getAdsCore().setPendingAdView(null);
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed()
    {
        try
        {
            if (adView != null)
            {
                // The ad view's answer is returned as is, so it decides whether back is consumed;
                // the base handling runs only without a view or after an error.
                return adView.onBackPressed();
            }
        }
        catch (Throwable th)
        {
            handleError(TAG, th);
        }
        return super.onBackPressed();
    }

    private static class AdViewDescriptor extends LaunchTarget
    {
        private AdViewProvider adView;

        AdViewDescriptor(AdViewProvider adView)
        {
            this.adView = adView;
        }

        @Override
        public boolean canLaunch(Context context)
        {
            return adView != null;
        }

        @Override
        public ActivityLaunchParams createLaunchParams()
        {
            // Side effect: this publishes the view for onAttach to find; no argument bundle is
            // passed.
            AdsServiceLocator.getAdsCore().setPendingAdView(adView);
            return new ActivityLaunchParams(
                    createFactory(),
                    R.style.Theme_NorneRa_NoActionBar_Fullscreen);
        }
    }
}
