package com.nornera.android.core.private_;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.nornera.android.core.util.ThreadManager;
import com.nornera.android.core.util.ValueHolder;

import java.lang.reflect.Constructor;

/**
 * Utility class for generating the default http user agent.
 */
public final class UserAgent
{

	private static String cachedUserAgent;

	private UserAgent() {}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private static class DefaultUserAgentApi17
	{
		static String getDefaultUserAgent(Context context)
		{
			return android.webkit.WebSettings.getDefaultUserAgent(context);
		}
	}

	/**
	 * Obtains the default HTTP User-Agent and caches it.
	 *
	 * <ul>
	 * <li>For API level 17 and above, the default platform User-Agent is used.
	 * <li>Below that, a WebSettings instance is created through reflection; if that fails,
	 * a WebView is created on the main thread and the caller waits for its User-Agent.
	 * </ul>
	 *
	 * @return the user agent string
	 */
	public static synchronized String getUserAgent(final Context context)
	{
		// The first value found is cached for the process, and the method is synchronized so only
		// one thread does the lookup.
		if(cachedUserAgent == null)
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				cachedUserAgent = DefaultUserAgentApi17.getDefaultUserAgent(context);

			}
			else
			{
				try
				{
					// Below API 17 there is no public way to read the default agent, so the hidden
					// WebSettings constructor is called with a null WebView.
					Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
					constructor.setAccessible(true);
					try
					{
						WebSettings settings = constructor.newInstance(context, null);
						cachedUserAgent = settings.getUserAgentString();
					}
					finally
					{
						constructor.setAccessible(false);
					}
				}
				catch(Exception e)
				{
					// The flag starts true and the main thread clears it once the agent is set.
					// The loop guards against spurious wakeups. Interrupts are swallowed, so the
					// caller blocks until the main thread runs, and calling this on the main
					// thread below API 17 would deadlock.
					final ValueHolder<Boolean> holder = new ValueHolder<Boolean>(true);

					ThreadManager.runOnMainThread(new Runnable()
					{
						@Override
						public void run()
						{
							cachedUserAgent = new WebView(context).getSettings().getUserAgentString();
							synchronized (holder)
							{
								holder.setValue(false);
								holder.notifyAll();
							}
						}
					});

					synchronized(holder)
					{
						while(holder.getValue())
						{
							try
							{
								holder.wait();
							}
							catch(InterruptedException ignored)
							{
							}
						}
					}
				}
			}
		}
		return cachedUserAgent;
	}
}
