/*
 * Declares display queries (screen size in dp and px, orientation, density and screen power
 * state), dp/px conversions for scalars, rects and sizes, and a listener for screen on/off
 * changes. Each conversion method reads its first argument and writes its result into the second.
 */
package com.nornera.android.core.util;

import android.content.Context;
import android.graphics.Rect;

import com.nornera.android.core.private_.Size;

public interface DisplayHelper {

    public Size getScreenSizeDp(Context context);

    public Size getScreenSizePx(Context context);

    public int getOrientation(Context context);

    public boolean isScreenOn();

    public float getDensity();

    public boolean addScreenStateListener(ScreenStateListener listener);

    public boolean removeScreenStateListener(ScreenStateListener listener);

    public float dpToPx(float dp);

    public float pxToDp(float px);

    public void pxToDpRect(Rect pxRect, Rect dpRect);

    public void dpToPxRect(Rect dpRect, Rect pxRect);

    public void pxToDpSize(Size pxSize, Size dpSize);

    public void dpToPxSize(Size dpSize, Size pxSize);

    interface ScreenStateListener {
        void onScreenStateChanged(boolean screenOn);
    }
}
