/*
 * Tells whether a calendar-event intent can be handled. The result is always false below API 14;
 * otherwise it is true when some activity resolves the intent built for a null event.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.os.Build;

import com.nornera.android.core.profile.IntentResolver;

public final class CalendarChecker
{
    public static boolean hasCalendarIntentHandler( Context context )
    {
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH )
        {
            return false;
        }

        return IntentResolver.canResolve( context, CalendarIntentFactory.createIntent( null ) );
    }
}
