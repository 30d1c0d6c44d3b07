/*
 * Shows a notification ad inside the SDK's activity. createDescriptor gives the launcher a
 * LaunchTarget whose params carry the ad in a Bundle, along with a factory that builds this
 * fragment with that Bundle as its arguments. onCreateView reads the ad back, titles the activity
 * with it and renders its markup in a WebView, which onDestroy releases.
 */
package com.nornera.android.ads.notification;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nornera.android.ads.R;
import com.nornera.android.ads.private_.ActivityLaunchParams;
import com.nornera.android.ads.private_.BaseAdFragment;
import com.nornera.android.ads.private_.LaunchTarget;
import com.nornera.android.ads.private_.NotificationAdvertisement;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.FragmentFactory;

/**
 * The screen of a notification ad: its markup in a web view, under its title.
 */
public class NotificationFragment extends BaseAdFragment
{
    private static final String TAG = LogTags.getTag(NotificationFragment.class);

    private WebView webView;

    public static LaunchTarget createDescriptor(final NotificationAdvertisement ad)
    {
        return new LaunchTarget()
        {
            @Override
            public boolean canLaunch(Context context)
            {
                // An ad without markup has nothing to render, so no launch is offered for it.
                return ad != null && ad.getMarkup() != null;
            }

            @Override
            public ActivityLaunchParams createLaunchParams()
            {
                Bundle params = new Bundle();
                // onCreateView reads the ad back under this same "ad" key; the two must stay in
                // step.
                params.putSerializable("ad", ad);
                return new ActivityLaunchParams(new FragmentFactory()
                {
                    @Override
                    public Fragment createFragment(Activity activity, Bundle arguments)
                    {
                        Fragment fragment = new NotificationFragment();
                        fragment.setArguments(arguments);
                        return fragment;
                    }
                }, R.style.Theme_NorneRa_ActionBar, params);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            NotificationAdvertisement ad = (NotificationAdvertisement) getArguments().getSerializable("ad");
            getActivity().setTitle(ad.getTitle());
            webView = new WebView(getActivity());
            // With no base URL, relative links in the markup have nothing to resolve against.
            webView.loadDataWithBaseURL(null, ad.getMarkup(), "text/html", "UTF-8", null);
            return webView;
        }
        catch (Throwable th)
        {
            // Any failure here goes to the base fragment's handler and the fragment returns no
            // view. This includes a missing ad or one of the wrong type in the arguments.
            handleError(TAG, th);
            return null;
        }
    }

    @Override
    public void onDestroy()
    {
        // webView stays null when onCreateView failed before creating it.
        if (webView != null)
        {
            webView.destroy();
        }
        super.onDestroy();
    }
}
