/*
 * Runs an ad click from its own screen. The descriptor packs the ad and its click URLs into the
 * launch arguments, onCreate builds a click tracker and a click handler from them, and the first
 * onResume performs the click. If the click opens another screen, the next onResume, after the
 * user comes back, records the return and closes. The firstResume flag and the state of both
 * helpers go through the saved-instance bundle, so a recreated screen does not click again.
 */
package com.nornera.android.ads.private_;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdClickUrls;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.FragmentFactory;

public class AdFragment extends BaseAdFragment
{

	private static final String TAG = LogTags.getTag(AdFragment.class);

	@VisibleForTesting
	protected ClickTracker clickTracker;

	@VisibleForTesting
	protected boolean firstResume;

	private AdClickHandler clickHandler;

	/**
	 * Launchable only when both values are present and AdClickHandler.canClick accepts them for
	 * the context; the bundle keys written here are the ones onCreate reads back.
	 */
	public static LaunchTarget createDescriptor(final Advertisement advertisement, final AdClickUrls adClickUrl)
	{
		return new LaunchTarget()
		{
			@Override
			public boolean canLaunch(Context context)
			{
				return advertisement != null && adClickUrl != null && AdClickHandler.canClick(context, advertisement, adClickUrl);
			}

			@Override
			public ActivityLaunchParams createLaunchParams()
			{
				Bundle params = new Bundle();
				params.putSerializable("ad", advertisement);
				params.putSerializable("ad_click_url", adClickUrl);
				return new ActivityLaunchParams(createFactory(), R.style.Theme_NorneRa_NoActionBar_Fullscreen, params);
			}

		};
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
				BaseAdFragment fragment = new AdFragment();
				fragment.setArguments(params);
				return fragment;
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			Advertisement advertisement = (Advertisement) getArguments().get("ad");
			AdClickUrls clickUrl = (AdClickUrls) getArguments().get("ad_click_url");

			// Set before restoring, so a saved value overrides it, while a fresh start defaults to
			// clicking on the first resume.
			firstResume = true;
			// An instance already set, for example by a test, is kept.
			if (clickTracker == null)
			{
				clickTracker = new ClickTracker(advertisement, clickUrl);
			}
			clickHandler = AdClickHandler.getFactory().create(advertisement, clickUrl);
			if (savedInstanceState != null)
			{
				firstResume = savedInstanceState.getBoolean("firstResume", firstResume);
				clickTracker.restoreState(savedInstanceState.getBundle("adClickManager"));
				clickHandler.restoreState(savedInstanceState.getBundle("adClickPerformer"));
			}
		}
		catch (Throwable th)
		{
			// handleError logs and finishes; clickTracker may stay null, which makes onResume
			// close as well.
			handleError(TAG, th);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			if (clickTracker != null && !isFinishing())
			{
				// Example: the first resume clicks; if the handler opens a page, the screen stays,
				// and the resume after the user returns takes the else branch, records the return
				// and closes.
				if (firstResume)
				{
					firstResume = false;
					boolean clicked = clickHandler.click(getActivity());
					boolean showCalendarEvent = false;
					if (clicked)
					{
						clickTracker.registerClick(getActivity());
						showCalendarEvent = isCalendarEventAction(clickHandler.getLastOpenedUrl());
					}
					// Closes right away when nothing was opened or when the opened URL was a
					// calendar-event action, so no return is awaited.
					if (!clicked || showCalendarEvent)
					{
						finish();
					}
				}
				else
				{
					clickTracker.registerBackToApplication(getActivity());
					finish();
				}
			}
			else
			{
				finish();
			}
		}
		catch (Throwable th)
		{
			handleError(TAG, th);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{

		try
		{
			if (clickTracker != null)
			{
				Bundle adClickState = new Bundle();
				clickTracker.saveState(adClickState);
				outState.putBundle("adClickManager", adClickState);
			}

			if (clickHandler != null)
			{
				Bundle adClickState = new Bundle();
				clickHandler.saveState(adClickState);
				outState.putBundle("adClickPerformer", adClickState);
			}

			outState.putBoolean("firstResume", firstResume);

		}
		catch (Throwable th)
		{
			handleError(TAG, th);
		}
		// Runs outside the try, so the superclass still saves its state when a helper throws.
		super.onSaveInstanceState(outState);
	}

	private boolean isCalendarEventAction(@Nullable String actionUrl) {
		return actionUrl != null &&
				CustomActionHandler.resolveActionType(actionUrl) == ClickAction.CREATE_CALENDAR_EVENT;
	}
}
