/*
 * Opens a URL in a WebView on its own screen, with a horizontal progress bar laid over the window
 * and share, open-in-browser and up actions in the menu. The descriptor puts the URL and an
 * optional advertisement into the arguments; onCreate sets up ad tracking only when an
 * advertisement is present, onCreateView builds the WebView and its clients, and onViewCreated
 * loads the URL. The timing fields loadStartTime, pageViewed and pageLoaded are shared by the
 * WebView callbacks and survive recreation through the saved-instance bundle.
 */
package com.nornera.android.ads.private_;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.nornera.android.ads.R;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.profile.IntentResolver;
import com.nornera.android.core.util.DisplayHelper;
import com.nornera.android.core.util.FragmentFactory;
import com.nornera.android.core.util.IntentUtils;

/**
 * In-app browser with a progress bar. For ads, it reports a page view once and the page's load
 * time once, both timed from the first page start.
 */
public class BrowserFragment extends BaseAdFragment
{

	private static final String TAG = LogTags.getTag(BrowserFragment.class);

	private WebView webView;
	private DisplayHelper displayUtil;
	private AdRegistrationManager pageViewManager;

	private long loadStartTime;
	private boolean pageViewed;
	private boolean pageLoaded;

	public static LaunchTarget createUrlDescriptor(String url)
	{
		// A plain URL with no advertisement, so no page view or load time is reported.
		return createDescriptor(url, null);
	}

	public static LaunchTarget createDescriptor(final String url, final Advertisement advertisement)
	{
		return new LaunchTarget()
		{
			@Override
			public boolean canLaunch(Context context)
			{
				// Only the URL is checked; the advertisement may be null.
				return url != null;
			}

			@Override
			public ActivityLaunchParams createLaunchParams()
			{
				Bundle params = new Bundle();
				params.putSerializable("url", url);
				params.putSerializable("advertisement", advertisement);
				return new ActivityLaunchParams(createFactory(), R.style.Theme_NorneRa_ActionBar, params);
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
				BaseAdFragment fragment = new BrowserFragment();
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
			setHasOptionsMenu(true);

			Advertisement advertisement = (Advertisement) getArguments().get("advertisement");

			// Tracking exists only for ads; an existing manager is kept.
			if (pageViewManager == null && advertisement != null)
			{
				pageViewManager = new AdRegistrationManager(advertisement);
			}

			// Zero in loadStartTime means no page has started yet; the saved values below replace
			// these defaults.
			loadStartTime = 0;
			pageViewed = false;
			pageLoaded = false;
			displayUtil = AdsServiceLocator.getDisplayHelper();

			if (savedInstanceState != null)
			{
				// These keys must match the ones written in onSaveInstanceState, spelling
				// included.
				loadStartTime = savedInstanceState.getLong("LoadStartedTimestap", loadStartTime);
				pageViewed = savedInstanceState.getBoolean("PageViewed", pageViewed);
				pageLoaded = savedInstanceState.getBoolean("PageLoaded", pageLoaded);

				if (pageViewManager != null)
				{
					pageViewManager.restoreState(savedInstanceState.getBundle("AdPageViewManager"));
				}
			}

			ActionBar actionBar = getActivity().getActionBar();
			if (actionBar != null)
			{
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeButtonEnabled(true);
			}
		}
		catch (Throwable th)
		{
			handleError(TAG, th);
			finish();
		}

	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		try
		{
			final ProgressBar progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
			progressBar.setMax(100);

			final FrameLayout decorView = (FrameLayout) getActivity().getWindow().getDecorView();
			// The bar goes into the window's decor view, not into the fragment's view, so it can
			// sit on the top edge of the content area.
			decorView.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) displayUtil.dpToPx(8)));

			progressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					View content = decorView.findViewById(android.R.id.content);
					// Centres the bar on the top edge of the content: if dpToPx(8) gives 16 and
					// the content starts at y 200, the bar is placed at 192.
					progressBar.setY(content.getY() - displayUtil.dpToPx(8)/2);
				}
			});

			webView = new WebView(getActivity());

			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);

			Advertisement advertisement = (Advertisement) getArguments().get("advertisement");

			// Overview mode fits wide pages to the screen and allows pinch zoom without on-screen
			// zoom buttons.
			if (advertisement != null && advertisement.isOverviewMode())
			{
				settings.setLoadWithOverviewMode(true);
				settings.setUseWideViewPort(true);

				settings.setSupportZoom(true);
				settings.setBuiltInZoomControls(true);
				settings.setDisplayZoomControls(false);
			}

			webView.setWebViewClient(new WebViewClient()
			{

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					// URLs the WebView cannot load go to another app through a view intent;
					// returning true keeps the WebView from loading them, even when no app was
					// found.
					boolean overrideUrl = !IntentResolver.canLoadInWebView(getActivity(), url);
					if (overrideUrl)
					{
						try
						{
							startActivity(IntentUtils.createViewIntent(getActivity(), url));
						}
						catch (ActivityNotFoundException e)
						{
							// no app can open the url
						}
					}
					return overrideUrl;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{
					progressBar.setVisibility(View.VISIBLE);
					getActivity().setTitle(getString(R.string.ilm_loading) + "...");
					ActionBar actionBar = getActivity().getActionBar();
					if (actionBar != null)
					{
						actionBar.setSubtitle(url);
					}

					// The first start only records the time. A later start before any finish, such
					// as a redirect, counts as the page view. Example: a start at 1000 ms, a
					// redirect at 1300 ms and a finish at 2500 ms give a view of 300 ms and a load
					// time of 1500 ms.
					if (loadStartTime == 0)
					{
						loadStartTime = SystemClock.elapsedRealtime();
					}
					else if (!pageViewed && pageViewManager != null)
					{
						pageViewManager.register(SystemClock.elapsedRealtime() - loadStartTime);
						pageViewed = true;
					}
				}

				@Override
				public void onPageFinished(WebView view, String url)
				{
					progressBar.setVisibility(View.INVISIBLE);

					// Without a redirect, the page view is reported here with the same elapsed
					// time as the load.
					if (!pageViewed && pageViewManager != null)
					{
						pageViewManager.register(SystemClock.elapsedRealtime() - loadStartTime);
						pageViewed = true;
					}

					// Only the first finish is reported; later pages in the same screen do not
					// change the load time.
					if (!pageLoaded && pageViewManager != null)
					{
						pageViewManager.trackPageLoad(SystemClock.elapsedRealtime() - loadStartTime);
						pageLoaded = true;
					}
				}
			});

			webView.setWebChromeClient(new WebChromeClient()
			{
				@Override
				public void onReceivedTitle(WebView view, String title)
				{
					getActivity().setTitle(title);
				}

				@Override
				public void onProgressChanged(WebView view, int newProgress)
				{
					progressBar.setProgress(newProgress);
				}
			});


			return webView;
		}
		catch (Throwable th)
		{
			handleError(TAG, th);
			finish();
		}
		return null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		String url = getArguments().getString("url");
		// The URL comes from the arguments set by the descriptor.
		webView.loadUrl(url);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.ilm_mini_browser_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// Share sends the page title as the subject and the current URL as the text.
		if (id == R.id.ilm_action_share)
		{
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, webView.getTitle());
			sendIntent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
			startActivity(sendIntent);
		}
		else if (id == R.id.ilm_action_open_browser)
		{
			startActivity(IntentUtils.createViewIntent(getActivity(), webView.getUrl()));
		}
		else if (id == android.R.id.home)
		{
			finish();
		}

		// Every item, including ones not listed, is reported as handled.
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		try
		{
			if (pageViewManager != null)
			{
				Bundle pageViewState = new Bundle();
				pageViewManager.saveState(pageViewState);
				outState.putBundle("AdPageViewManager", pageViewState);
			}

			// Written after the superclass state and restored in onCreate under the same keys.
			outState.putLong("LoadStartedTimestap", loadStartTime);
			outState.putBoolean("PageViewed", pageViewed);
			outState.putBoolean("PageLoaded", pageLoaded);
		}
		catch (Throwable th)
		{
			handleError(TAG, th);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		webView.onPause();
	}

	@Override
	public void onResume()
	{
		// The WebView resumes before the superclass, the reverse of the order in onPause.
		webView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		if (webView != null)
		{
			// destroy releases the WebView; nulling it makes onBackPressed fall back to the
			// default handling.
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onBackPressed()
	{
		// Back walks the page history first and leaves the screen only from the first page.
		if (webView != null && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		else
		{
			return super.onBackPressed();
		}
	}

}
