/*
 * Builds an iCalendar RRULE-style recurrence string from a RecurrenceRule. It adds KEY=value;
 * pairs in a fixed order and leaves out any part whose value is null. An unknown or missing
 * frequency makes the whole result null. List fields are mapped item by item and joined with
 * commas: weekday numbers become two-letter codes, month days and year days are shifted by the
 * helpers below, and months are copied unchanged.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.private_.CompactDateFormats;

import java.util.Date;
import java.util.List;

public final class RecurrenceRuleFormatter
{
    /**
     * Example: a weekly rule with interval 2, days [1, 3] and everything else unset gives
     * "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;", with a trailing semicolon.
     */
    @Nullable
    public static String formatRecurrenceRule( @NonNull RecurrenceRule recurrence )
    {
        String frequency = toFrequency( recurrence.getFrequency() );
        if ( frequency == null )
        {
            return null;
        }

        StringBuilder builder = new StringBuilder();

        appendRulePart( builder, "FREQ", frequency );
        appendRulePart( builder, "UNTIL", formatUntilDate( recurrence.getExpires() ) );
        appendRulePart( builder, "INTERVAL", recurrence.getInterval() );
        appendRulePart( builder, "BYDAY", formatByDay( recurrence.getDaysInWeek() ) );
        appendRulePart( builder, "BYMONTHYDAY", formatByMonthDay( recurrence.getDaysInMonth() ) );
        appendRulePart( builder, "BYYEARDAY", formatByYearDay( recurrence.getDaysInYear() ) );
        appendRulePart( builder, "BYMONTH", formatByMonth( recurrence.getMonthsInYear() ) );

        return builder.toString();
    }

    @Nullable
    private static String toFrequency( String frequency )
    {
        String result = null;

        if ( frequency != null )
        {
            switch ( frequency )
            {
                case "daily":
                    result = "DAILY";
                    break;
                case "weekly":
                    result = "WEEKLY";
                    break;
                case "monthly":
                    result = "MONTHLY";
                    break;
                case "yearly":
                    result = "YEARLY";
                    break;
            }
        }

        return result;
    }

    @Nullable
    private static String formatUntilDate( Date date )
    {
        if ( date == null )
        {
            return null;
        }

        return CompactDateFormats.formatCompactWithZone( date );
    }

    /**
     * Returns null for a missing or empty list, which also keeps the substring below from running
     * on an empty builder.
     */
    @Nullable
    private static String formatByDay( List<Integer> days )
    {
        if ( days == null || days.isEmpty() )
        {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();
        for ( int day : days )
        {
            stringBuilder.append( toWeekdayCode( day ) ).append( "," );
        }

        return stringBuilder.substring( 0, stringBuilder.length() - 1 );
    }

    // weekdays are indexed from 0 (Sunday) to 6 (Saturday)
    private static String toWeekdayCode( int weekday )
    {
        switch ( weekday )
        {
            case 1:
                return "MO";
            case 2:
                return "TU";
            case 3:
                return "WE";
            case 4:
                return "TH";
            case 5:
                return "FR";
            case 6:
                return "SA";
            case 0:
                return "SU";
        }

        return null;
    }

    @Nullable
    private static String formatByMonthDay( List<Integer> days )
    {
        if ( days == null || days.isEmpty() )
        {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();
        for ( int day : days )
        {
            stringBuilder.append( shiftMonthDay( day ) ).append( "," );
        }

        return stringBuilder.substring( 0, stringBuilder.length() - 1 );
    }

    /**
     * Positive days stay as they are; zero and negative days move one further down. For example, 5
     * stays 5, 0 becomes -1 and -1 becomes -2.
     */
    private static int shiftMonthDay( int monthDay )
    {
        return monthDay > 0 ? monthDay : monthDay - 1;
    }

    @Nullable
    private static String formatByYearDay( List<Integer> days )
    {
        if ( days == null || days.isEmpty() )
        {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();
        for ( int day : days )
        {
            stringBuilder.append( toYearDayIndex( day ) ).append( "," );
        }

        return stringBuilder.substring( 0, stringBuilder.length() - 1 );
    }

    /**
     * Traces: 59 stays 59, 60 becomes 61, 0 becomes -1, -1 becomes -2, and -305 becomes -307
     * because of the extra decrement.
     */
    private static int toYearDayIndex( int yearDay )
    {
        int normalizedYearDay = yearDay;

        if ( yearDay <= 0 )
        {
            normalizedYearDay = yearDay - 1;
            if ( yearDay <= -305 )
            {
                normalizedYearDay--;
            }
        }
        else if ( yearDay >= 60 )
        {
            // leap year
            normalizedYearDay++;
        }

        return normalizedYearDay;
    }

    @Nullable
    private static String formatByMonth( List<Integer> months )
    {
        if ( months == null || months.isEmpty() )
        {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();
        for ( int month : months )
        {
            stringBuilder.append( month ).append( "," );
        }

        return stringBuilder.substring( 0, stringBuilder.length() - 1 );
    }

    /**
     * Returns the builder for chaining, though the callers ignore it. Every part ends with a
     * semicolon, including the last.
     */
    private static StringBuilder appendRulePart( StringBuilder builder, String prefix, Object value )
    {
        if ( value == null )
        {
            return builder;
        }

        return builder.append( prefix ).append( "=" ).append( value ).append( ";" );
    }
}
