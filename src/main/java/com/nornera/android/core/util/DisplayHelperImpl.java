/*
 * Answers display queries from Resources display metrics and PowerManager, and tracks screen state
 * with a broadcast receiver registered on the application context. The receiver is registered when
 * the first listener is added and unregistered when the last one is removed. While it is
 * registered, the last state it reported in screenOn takes precedence over PowerManager in
 * isScreenOn. Density is read once from the application context and reused by every dp/px
 * conversion.
 */
package com.nornera.android.core.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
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

public class DisplayHelperImpl implements DisplayHelper {

    private static final String TAG = LogTags.getTag(DisplayHelperImpl.class);
    /**
     * Application context, so the receiver registration and cached density are not tied to an
     * activity.
     */
    private Context appContext;

    @VisibleForTesting
    BroadcastReceiver screenReceiver;

    @VisibleForTesting
    Boolean screenOn;

    private Float cachedDensity;

    @VisibleForTesting
    AtomicBoolean receiverRegistered;

    @VisibleForTesting
    protected CopyOnWriteArraySet<ScreenStateListener> screenStateListeners;

    public DisplayHelperImpl(Context context) {
        appContext = context.getApplicationContext();
        screenOn = null;
        cachedDensity = null;
        this.receiverRegistered = new AtomicBoolean(false);
    }

    @Override
    public Size getScreenSizeDp(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        Size screenPx = getScreenSizePx(context);
        // Divides by this context's own density rather than the cached one; example: 1080x1920 px
        // at density 3.0 gives 360x640 dp.
        return new Size(Math.round(screenPx.width / metrics.density), Math.round(screenPx.height / metrics.density));
    }

    @Override
    @SuppressLint("NewApi")
    public Size getScreenSizePx(Context context) {
        Size screenPx;
        int width = 0;
        int height = 0;

        // From API 17 the display metrics report the size directly; earlier levels need
        // reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = getDisplayMetrics(context);
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        } else {
            try {
                // Older API levels expose the raw display size only through hidden methods
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Method pGetRawH = Display.class.getMethod("getRawHeight");
                Method pGetRawW = Display.class.getMethod("getRawWidth");
                height = (Integer) pGetRawH.invoke(display);
                width = (Integer) pGetRawW.invoke(display);
            } catch (Exception ignored) {
            }
        }

        // If reflection fails, width and height stay 0 and a 0x0 size is returned.
        screenPx = new Size(width, height);
        return screenPx;
    }

    @Override
    public int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    @Override
    public float getDensity() {
        if (cachedDensity == null) {
            // Cached on the first call; later density changes are not seen by the conversions.
            cachedDensity = getDisplayMetrics(appContext).density;
        }
        return cachedDensity;
    }

    @Override
    public boolean isScreenOn() {
        boolean isScreenOn;
        if (screenOn != null) {
            isScreenOn = screenOn;
        } else {
            PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            // isInteractive takes over from isScreenOn from API 20.
            isScreenOn = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH ? powerManager.isScreenOn() : powerManager.isInteractive();
        }
        return isScreenOn;
    }

    private DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    @Override
    public boolean addScreenStateListener(ScreenStateListener listener) {
        boolean added = false;
        // The set is created only after the receiver registers, so a failed registration adds
        // nothing and returns false; a listener that is already present also gives false.
        if (screenStateListeners != null || registerScreenReceiver()) {
            if (screenStateListeners == null)
                screenStateListeners = new CopyOnWriteArraySet<>();
            added = screenStateListeners.add(listener);
        }
        return added;
    }

    @VisibleForTesting
    protected boolean registerScreenReceiver() {
        boolean registered = true;
        try {
            // When a receiver already exists, nothing more is done and true is returned.
            if (screenReceiver == null) {
                screenReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent != null) {
                            // Every other action in the filter, here only SCREEN_OFF, counts as
                            // off; a screen that is on but still locked is not reported as on.
                            boolean screenState = Intent.ACTION_USER_PRESENT.equals(intent.getAction());
                            // Listeners hear only real changes; a repeated broadcast of the same
                            // state is dropped.
                            if (screenOn == null || screenOn != screenState) {
                                screenOn = screenState;
                                notifyScreenStateListeners(screenState);
                            }
                        }
                    }
                };

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_USER_PRESENT);
                intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

                if (receiverRegistered.compareAndSet(false, true)) {
                    appContext.registerReceiver(screenReceiver, intentFilter);
                }
            }
        } catch (Exception e) {
            // Clears the flag and reports failure to the caller.
            receiverRegistered.set(false);
            registered = false;
        }
        return registered;
    }

    private void notifyScreenStateListeners(boolean screenOn) {
        if (screenStateListeners != null) {
            // CopyOnWriteArraySet iterates over a snapshot, so a listener can add or remove
            // listeners from inside its callback.
            for (ScreenStateListener screenStateListener : screenStateListeners) {
                screenStateListener.onScreenStateChanged(screenOn);
            }
        }
    }

    @Override
    public boolean removeScreenStateListener(ScreenStateListener listener) {
        boolean removed = false;
        if (screenStateListeners != null) {
            removed = screenStateListeners.remove(listener);
            if (screenStateListeners.isEmpty()) {
                screenStateListeners = null;
                // Removing the last listener returns the unregister result instead of the remove
                // result.
                removed = unregisterScreenReceiver();
            }
        }
        return removed;
    }

    private boolean unregisterScreenReceiver() {
        boolean unregistered = true;
        try {
            if (receiverRegistered.compareAndSet(true, false)) {
                appContext.unregisterReceiver(screenReceiver);
            }

            screenReceiver = null;
            // Clearing screenOn makes isScreenOn fall back to PowerManager.
            screenOn = null;
        } catch (Exception e) {
            unregistered = false;
        }
        return unregistered;
    }

    @Override
    public float dpToPx(float dp) {
        return getDensity() * dp;
    }

    @Override
    public float pxToDp(float px) {
        return px / getDensity();
    }

    @Override
    public void pxToDpRect(Rect pxRect, Rect dpRect) {
        // The int casts truncate toward zero; example: at density 2.75, 100 px gives 36.36 and
        // becomes 36 dp.
        dpRect.set((int) pxToDp(pxRect.left), (int) pxToDp(pxRect.top), (int) pxToDp(pxRect.right), (int) pxToDp(pxRect.bottom));
    }

    @Override
    public void dpToPxRect(Rect dpRect, Rect pxRect) {
        pxRect.set((int) dpToPx(dpRect.left), (int) dpToPx(dpRect.top), (int) dpToPx(dpRect.right), (int) dpToPx(dpRect.bottom));
    }

    @Override
    public void pxToDpSize(Size pxSize, Size dpSize) {
        dpSize.set(pxToDp(pxSize.width), pxToDp(pxSize.height));
    }

    @Override
    public void dpToPxSize(Size dpSize, Size pxSize) {
        pxSize.set(dpToPx(dpSize.width), dpToPx(dpSize.height));
    }
}
