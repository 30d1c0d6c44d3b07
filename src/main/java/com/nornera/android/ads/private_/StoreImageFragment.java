/*
 * Asks the user whether to save an image from a URL. On yes, it requests permission to write to
 * external storage and then downloads the image, with toasts reporting each step. onStart shows a
 * confirm dialog, and every way out of that dialog ends in finish. The permission request and the
 * download are static and keep only the activity context and the URL, so their callbacks do not
 * touch the fragment after it has closed.
 */
package com.nornera.android.ads.private_;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.nornera.android.ads.R;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.permissions.PermissionChecker;
import com.nornera.android.core.permissions.PermissionResult;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.core.private_.CoreException;
import com.nornera.android.core.util.FragmentFactory;
import com.nornera.android.core.util.Validator;

import java.util.HashMap;

public class StoreImageFragment extends BaseAdFragment
{
	private static final String TAG = LogTags.getTag(StoreImageFragment.class);

	public static LaunchTarget createDescriptor(final String imageUrl)
	{
		return new LaunchTarget()
		{
			@Override
			public boolean canLaunch(Context context)
			{
				// Launchable only for a URL that Validator.isValidUrl accepts.
				return Validator.isValidUrl(imageUrl);
			}
			@Override
			public ActivityLaunchParams createLaunchParams()
			{
				Bundle params = new Bundle();
				params.putSerializable("url", imageUrl);
				return new ActivityLaunchParams(
						createFactory(),
						R.style.Theme_NorneRa_NoActionBar,
						params);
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

			public StoreImageFragment create(Activity activity, Bundle params)
			{
				StoreImageFragment fragment = new StoreImageFragment();
				fragment.setArguments(params);
				return fragment;
			}
		};
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The dialog appears only when ImageSaver.hasPermission returns true. Otherwise no picture
		// can be stored and the fragment closes.
		if (ImageSaver.hasPermission(getActivity()))
		{
			// Runs on each onStart and reads the URL the descriptor stored under the url key.
			showConfirmDialog(getArguments().getString("url"));
		}
		else
		{
			finish();
		}
	}

	private void showConfirmDialog(final String url)
	{
		final Context context = getActivity();
		new AlertDialog.Builder(context)
				.setTitle(R.string.ilm_store_image_dialog_title)
				.setMessage(R.string.ilm_store_image_dialog_message)
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						// Reached by back and also by the positive button, through
						// dialog.cancel().
						finish();
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				})
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The request is issued before cancel(), whose cancel listener then closes
						// the screen, so the request is already under way when the screen closes.
						requestPermission(context, url);
						dialog.cancel();
					}
				})
				.setCancelable(true)
				.show();
	}

	private static void requestPermission(final Context context, @NonNull final String url)
	{
		String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

		PermissionChecker permissionChecker = AdsServiceLocator.getPermissions();

		// Without a permission checker, nothing is requested and no toast is shown.
		if (permissionChecker != null)
		{
			permissionChecker.requestPermissions(context, permissions, true, new PermissionsListener()
			{
				@Override
				public void onPermissionRequestCompleted(HashMap<String, PermissionResult> permissionResult)
				{
					PermissionResult permission = permissionResult.get(Manifest.permission.WRITE_EXTERNAL_STORAGE);
					// A missing entry counts as refused, like an explicit denial, and only shows a
					// toast.
					if (permission != null && permission.isAuthorized())
					{
						downloadImage(context, url);
					}
					else
					{
						Toast.makeText(context, R.string.ilm_store_image_toast_not_granted_permission, Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	private static void downloadImage(final Context context, @NonNull final String imageUrl)
	{
		// The short toast announces the start; ImageSaver reports success or failure through the
		// callback, each with a long toast.
		Toast.makeText(context, R.string.ilm_store_image_toast_downloading, Toast.LENGTH_SHORT).show();

		ImageSaver.save(context, imageUrl, new ImageSaver.ImageSaveCallback()
		{
			@Override
			public void onSuccess(String savedPath)
			{
				Toast.makeText(context, R.string.ilm_store_image_toast_successful, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onError(CoreException exception)
			{
				Toast.makeText(context, R.string.ilm_store_image_toast_failure, Toast.LENGTH_LONG).show();
			}
		});
	}
}
