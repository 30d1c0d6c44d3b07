/*
 * Launches and hosts SDK screens whose content is a fragment built at run time. startActivity
 * stores the launch params in a static map under a fresh random id and puts only that id and the
 * theme in the intent. onCreate looks the params up, applies the theme and adds the factory's
 * fragment to the content view. Back presses go to the fragment first, and the map entry is
 * dropped when the activity finishes or the launch throws.
 */
package com.nornera.android.ads;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nornera.android.ads.private_.ActivityLaunchParams;
import com.nornera.android.core.SdkFragment;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's activity: it hosts the fragment that its launch params' factory creates, in their
 * theme. The params stay in memory (the factory is not parcelable) until the activity finishes.
 */
public class AdActivity extends Activity
{
    private static final String EXTRA_LAUNCH = "com.nornera.android.ads.LAUNCH";
    private static final String EXTRA_THEME = "com.nornera.android.ads.THEME";
    /**
     * Entries live from startActivity until the hosting activity finishes.
     */
    private static final Map<String, ActivityLaunchParams> launches = new ConcurrentHashMap<>();

    public static void startActivity(Context context, ActivityLaunchParams params)
    {
        String id = UUID.randomUUID().toString();
        launches.put(id, params);
        Intent intent = new Intent(context, params.getActivityClass())
                .putExtra(EXTRA_LAUNCH, id)
                .putExtra(EXTRA_THEME, params.getStyleRes());
        // Starting an activity from a non-activity context, such as the application, requires a
        // new task.
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try
        {
            context.startActivity(intent);
        }
        catch (RuntimeException e)
        {
            // Removing the entry means a failed launch leaves no params behind; the exception
            // still reaches the caller.
            launches.remove(id);
            throw e;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme has to be set before super.onCreate for the window to use it.
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0)
        {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null)
        {
            ActivityLaunchParams params = launches.get(String.valueOf(getIntent().getStringExtra(EXTRA_LAUNCH)));
            // A missing or already released id finds nothing, and the activity closes instead of
            // showing empty content.
            if (params == null)
            {
                finish();
                return;
            }
            Fragment fragment = params.getFragmentFactory().createFragment(this, params.getArguments());
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public void onBackPressed()
    {
        Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
        // Other fragments, or an SdkFragment that declines the press, get the default back
        // behaviour.
        if (!(fragment instanceof SdkFragment) || !((SdkFragment) fragment).onBackPressed())
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy()
    {
        if (isFinishing())
        {
            // A destroy for recreation keeps the entry; only a finishing activity releases it.
            launches.remove(String.valueOf(getIntent().getStringExtra(EXTRA_LAUNCH)));
        }
        super.onDestroy();
    }
}
