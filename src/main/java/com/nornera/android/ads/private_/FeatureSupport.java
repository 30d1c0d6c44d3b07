/*
 * Builds a map from five FeatureType keys to booleans, answering each one through an
 * intent-resolution probe, a delegate check or a walk up the view hierarchy for hardware
 * acceleration. getSupportedFeatures computes all five once and keeps them in a static map. Every
 * later call returns that same map unchanged, whatever activity or web view it receives.
 */
package com.nornera.android.ads.private_;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.nornera.android.core.profile.IntentResolver;
import com.nornera.android.core.util.MiscUtils;

import java.util.HashMap;

/**
 * Utility class that knows if certain features are supported or not
 **/

public final class FeatureSupport
{
    /**
     * Null until the first getSupportedFeatures call that has an activity or web view, and never
     * cleared afterwards.
     */
    private static HashMap<FeatureType, Boolean> featureCache;

    //-- Calendar

    public static boolean isCalendarSupported(Context context)
    {
        return CalendarChecker.hasCalendarIntentHandler(context);
    }

    //-- Inline Video

    public static boolean isInlineVideoSupported(Activity activity, View view)
    {
        if(activity == null || view == null)
        {
            return false;
        }

        // Iterate its parents to see if all the parents has hardware acceleration turned on.
        // If one of the parents  has hw acc turned off, then the view doesn't have hw acc turned on.
        View current = view;
        // Walks from the view up through its View parents; any view in the chain without hardware
        // acceleration ends the loop and returns false.
        while(current.isHardwareAccelerated())
        {
            if(!(current.getParent() instanceof View))
            {
                // At the top of the chain the parent is not a View, so the answer falls to the
                // window: true only if its flags include FLAG_HARDWARE_ACCELERATED.
                return activity.getWindow() != null
                        && MiscUtils.hasFlag(activity.getWindow().getAttributes().flags,
                                             WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
            current = (View) current.getParent();
        }

        return false;
    }

    //-- Store Picture

    public static boolean isStorePictureSupported(Context context)
    {
        return ImageSaver.hasPermission(context);
    }

    //-- SMS and TEL

    private static boolean isTelSupported(Context context)
    {
        Intent telIntent = new Intent(Intent.ACTION_DIAL);
        // A bare tel: URI is enough to ask whether any app handles ACTION_DIAL; the intent is only
        // resolved, never started.
        telIntent.setData(Uri.parse("tel:"));
        return IntentResolver.canResolve(context, telIntent);
    }

    private static boolean isSmsSupported(Context context)
    {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setData(Uri.parse("sms:"));
        return IntentResolver.canResolve(context, smsIntent);
    }

    public static HashMap<FeatureType, Boolean> getSupportedFeatures(Activity activity, WebView webView)
    {
        if(featureCache == null)
        {
            if(activity == null && webView == null)
            {
                return null;
            }

            // With no activity, the web view's context is used, and inline video then always comes
            // out false because isInlineVideoSupported rejects a null activity.
            Context context = activity == null ? webView.getContext() : activity;
            boolean inlineVideoSupported = isInlineVideoSupported(activity, webView);

            featureCache = new HashMap<>(FeatureType.values().length);
            featureCache.put(FeatureType.CALENDAR, isCalendarSupported(context));
            featureCache.put(FeatureType.INLINE_VIDEO, inlineVideoSupported);
            featureCache.put(FeatureType.STORE_PICTURE, isStorePictureSupported(context));
            featureCache.put(FeatureType.TEL, isTelSupported(context));
            featureCache.put(FeatureType.SMS, isSmsSupported(context));
        }
        return featureCache;
    }

}
