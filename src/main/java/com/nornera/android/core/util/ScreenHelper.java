package com.nornera.android.core.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.VisibleForTesting;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.Size;

import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Helper class to provide basic information about the screen
 */
public class ScreenHelper
{
    private static final String TAG = LogTags.getTag(ScreenHelper.class);

    @VisibleForTesting
    protected CopyOnWriteArraySet<ScreenStateListener> mListeners;

    @VisibleForTesting
    BroadcastReceiver screenReceiver;
    @VisibleForTesting
    Boolean userPresent;
    @VisibleForTesting
    AtomicBoolean receiverRegistered;

    private static ScreenHelper instance;
    private Context appContext;
    private Float density;


    /**
     * @return {@link ScreenHelper} singleton instance
     */
    public synchronized static ScreenHelper getInstance(Context context)
    {
        // Only the first context passed in is used. Later calls return the same instance with that
        // application context.
        if (instance == null)
        {
            instance = new ScreenHelper(context);
        }
        return instance;
    }

    // The constructor initializes a couple of variables, the ones related to checking the user interaction state and
    // notifying the listeners
    @VisibleForTesting
    protected ScreenHelper(Context context)
    {
        // The application context is kept rather than the caller's context, so the singleton does
        // not hold on to an Activity.
        appContext = context.getApplicationContext();
        userPresent = null;
        density = null;
        receiverRegistered = new AtomicBoolean(false);
    }


    /**
     * Gets the current screen size in dp (density-independent pixels).
     *
     * @param context a Context to access display metrics
     * @return the screen size in dp (density-independent pixels)
     */
    public static Size getScreenSizeInDp(Context context)
    {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        Size sizeInPx = getScreenSizeInPx(context);
        return new Size(
                Math.round(sizeInPx.width / displayMetrics.density),
                Math.round(sizeInPx.height / displayMetrics.density));
    }

    /**
     * Gets the current screen size in px (pixel)
     *
     * @param context a Context to access display metrics
     * @return the screen size in px (pixels)
     */
    @SuppressLint("NewApi")
    public static Size getScreenSizeInPx(Context context)
    {
        // Both dimensions stay 0 if the reflection path fails on older releases.
        int width = 0, height = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            // The real metrics hold the full resolution, system bars included, as the raw size does
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getRealMetrics(displayMetrics);
            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;
        }
        else
        {
            // Try to get the actual resolution for older devices using reflection
            try
            {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                height = (Integer) mGetRawH.invoke(display);
                width = (Integer) mGetRawW.invoke(display);
            }
            catch (Exception ignore)
            {
                // Could not be retrieved, fallback to 0
            }
        }
        return new Size(width, height);
    }

    /**
     * Queries the device screen orientation
     *
     * @param context a Context to access device configuration
     * @return the screen orientation as an int
     * @see Configuration#orientation
     */
    public static int getScreenOrientation(Context context)
    {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.orientation;
    }

    /**
     * Gets the display density factor. It is a scaling factor based on dpi.
     *
     * @param context to access display metrics.
     * @return the display density scale factor.
     * @see DisplayMetrics#density
     */
    public static float getDensity(Context context)
    {
        return getInstance(context).loadDensity();
    }

    private float loadDensity()
    {
        if (density == null)
        {
            // This is computed once and cached. It is cleared only by reset.
            density = getDisplayMetrics(appContext).density;
        }
        return density;
    }

    /**
     * Gets status of the screen, either on or off (black)
     *
     * @param context to access the application context
     * @return <code>true</code> if the screen is on, <code>false</code> if it is off (black)
     */
    @SuppressLint("NewApi")
    public static boolean isScreenOn(Context context)
    {
        return getInstance(context).queryScreenOn();
    }

    private boolean queryScreenOn()
    {
        boolean isScreenOn;
        // Once the receiver has seen a broadcast, its last seen state is used. Until then the
        // PowerManager is queried.
        if (userPresent != null)
        {
            isScreenOn = userPresent;
        }
        else
        {
            PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH)
            {
                isScreenOn = powerManager.isScreenOn();
            }
            else
            {
                isScreenOn = powerManager.isInteractive();
            }
        }

        return isScreenOn;
    }

    // Helper method to get the DisplayMetrics from a specific context
    private static DisplayMetrics getDisplayMetrics(Context context)
    {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Sets up a listener for screen state changes, it will get the according callbacks if its state changes between
     * on and active (user interacting with it) <p/> Use this method with caution, because it registers a
     * BroadcastReceiver to achieve that, you are responsible for removing it yourself when you no longer need it.
     * This will only work correctly if the {@link #removeScreenStateListener(Context, ScreenStateListener)} is always
     * called when it is no longer needed.
     *
     * @param context  to access the application context
     * @param listener the listener to get the callbacks
     */
    public static boolean addScreenStateListener(Context context, ScreenStateListener listener)
    {
        return getInstance(context).addListener(listener);
    }

    private boolean addListener(ScreenStateListener listener)
    {
        // If the receiver fails to register, the listener is not added and false is returned.
        boolean registered = true;
        // If no listeners are registered yet, create listeners list and current screen status
        if (mListeners == null)
        {
            registered = registerBroadcastReceiver();

        }
        if (registered)
        {
            if (mListeners == null)
            {
                mListeners = new CopyOnWriteArraySet<>();
            }
            registered = mListeners.add(listener);
        }
        return registered;
    }

    // Since we should register this receiver programmatically, it needs to go in separate method so we can change its
    // state in tests
    @VisibleForTesting
    protected boolean registerBroadcastReceiver()
    {
        boolean success = true;
        try
        {
            if (screenReceiver == null)
            {
                // Setup the broadcast listener
                screenReceiver = new BroadcastReceiver()
                {
                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        if (intent != null)
                        {
                            boolean isUserPresent = Intent.ACTION_USER_PRESENT.equals(intent.getAction());
                            // Listeners are notified only when the state changes. Repeated
                            // broadcasts of the same action are ignored.
                            if (userPresent == null || userPresent.booleanValue() != isUserPresent)
                            {
                                userPresent = isUserPresent;
                                notifyListeners(isUserPresent);
                            }
                        }
                    }
                };

                // Register a receiver for the off/unlock intents (used to detect screen on state)
                IntentFilter screenIntentFilter = new IntentFilter();
                screenIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
                screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                // The flag prevents a second registration, and unregisterScreenReceiver only
                // unregisters when it is set.
                if (receiverRegistered.compareAndSet(false, true))
                {
                    appContext.registerReceiver(screenReceiver, screenIntentFilter);
                }
            }
        }
        catch (Exception ex)
        {
            //Received when the context is not valid (eg. destroyed).
            //This avoids exceptions on the callers side.
            receiverRegistered.set(false);
            success = false;
        }
        return success;
    }

    // Notifies the listeners that the screen state has changed
    private void notifyListeners(boolean isVisible)
    {
        if (mListeners != null)
        {
            for (ScreenStateListener listener : mListeners)
            {
                listener.onScreenStateChanged(isVisible);
            }
        }
    }

    /**
     * Removes a previously registered {@link ScreenStateListener}. Should be used always to perform cleanup to avoid
     * memory leaks and broadcast receivers that will stay subscribed to state changes.
     *
     * @param context  to access the application context
     * @param listener the listener to remove
     */
    public static boolean removeScreenStateListener(Context context, ScreenStateListener listener)
    {
        return getInstance(context).removeListener(listener);
    }

    private boolean removeListener(ScreenStateListener listener)
    {
        boolean success = true;
        if (mListeners == null)
        {
            success = false;
        }
        else
        {
            success = mListeners.remove(listener);
            // When the last listener is removed, the set is dropped and the receiver is
            // unregistered. In that case the result reflects the unregistration, not the removal.
            if (mListeners.isEmpty())
            {
                mListeners = null;
                success = unregisterScreenReceiver();
            }
        }

        return success;
    }

    private boolean unregisterScreenReceiver()
    {
        boolean success = true;
        try
        {
            if (receiverRegistered.compareAndSet(true, false))
            {
                appContext.unregisterReceiver(screenReceiver);
            }
            // These are cleared only on success. If unregistering throws, screenReceiver and
            // userPresent keep their values.
            screenReceiver = null;
            userPresent = null;
        }
        catch (Exception ex)
        {
            //Received when the context is not valid (eg. destroyed) or the receiver is already unregistered.
            //This avoids exceptions on the callers side.
            success = false;
        }
        return success;
    }

    /**
     * Reset all listener states to be called by Tests, generally after each method
     */
    @VisibleForTesting
    public synchronized static void reset()
    {
        if (instance != null)
        {
            // Unregister receiver
            if (instance.receiverRegistered.compareAndSet(true, false))
            {
                // Unlike unregisterScreenReceiver, this call is not guarded, so an exception here
                // propagates to the test.
                instance.appContext.unregisterReceiver(instance.screenReceiver);
            }

            // reset static references
            instance.density = null;
            instance.userPresent = null;
            instance.mListeners = null;
            instance.screenReceiver = null;
            instance = null;
        }
    }

    /**
     * A callback interface to notify of screen (on) state changes
     */
    public interface ScreenStateListener
    {
        /**
         * Called when the screen state changes
         *
         * @param isVisible if the screen is on and user is interacting with it <code>true</code>. <code>false</code> otherwise
         */
        void onScreenStateChanged(boolean isVisible);
    }
}
