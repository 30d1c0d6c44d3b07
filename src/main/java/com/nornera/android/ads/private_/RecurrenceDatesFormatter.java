/*
 * Turns a rule's exception dates into one comma-separated string of compact dates with zone, or
 * returns null when the list is null or empty.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.private_.CompactDateFormats;

import java.util.Date;

public class RecurrenceDatesFormatter
{
    @Nullable
    public static String formatRecurrenceDates( @NonNull RecurrenceRule rule )
    {
        String recurrenceDates = null;
        if ( rule.getExceptionDates() != null && !rule.getExceptionDates().isEmpty() )
        {
            StringBuilder datesBuilder = new StringBuilder();

            for ( Date date : rule.getExceptionDates() )
            {
                // Dates are separated by commas; the trailing one is cut off below.
                datesBuilder.append( CompactDateFormats.formatCompactWithZone( date ) ).append( "," );
            }

            // The list is non-empty here, so there is always one trailing comma to cut.
            recurrenceDates = datesBuilder.substring( 0, datesBuilder.length() - 1 );
        }

        return recurrenceDates;
    }
}
