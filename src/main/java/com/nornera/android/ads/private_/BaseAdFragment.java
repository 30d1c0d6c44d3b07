/*
 * Shared base for the ad fragments: errors are logged under the ads module code and close the
 * screen, and isFinishing falls back to a local flag when no activity is attached.
 */
package com.nornera.android.ads.private_;

import android.app.Activity;

import com.nornera.android.ads.core.AdsErrorCodes;
import com.nornera.android.core.SdkFragment;

public class BaseAdFragment extends SdkFragment
{

	private boolean finished = false;

	@Override
	protected void finish()
	{
		finished = true;
		super.finish();
	}

	@Override
	public void handleError(String tag, Throwable th)
	{
		AdsServiceLocator.getLogger().logError(tag, th, AdsErrorCodes.ADS_MODULE);
		finish();
	}

	@Override
	protected boolean isFinishing()
	{
		Activity activity = getActivity();
		return activity != null ? activity.isFinishing() : finished;
	}

}
