/*
 * Holds a calendar recurrence rule and builds it from a key-value map. fromMap reads interval,
 * expiry and exception dates whatever the frequency, then reads only the lists that belong to that
 * frequency; keys for other frequencies are ignored and never validated. The frequency setter and
 * the list setters check values against fixed ranges and throw InvalidParameterException, which
 * fromMap does not catch, so one bad entry fails the whole parse. equals and hashCode cover all
 * nine fields.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.private_.IsoDateFormats;

import java.security.InvalidParameterException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.nornera.android.core.util.TypeConverter.asDate;
import static com.nornera.android.core.util.TypeConverter.asDateList;
import static com.nornera.android.core.util.TypeConverter.asInteger;
import static com.nornera.android.core.util.TypeConverter.asIntegerList;
import static com.nornera.android.core.util.TypeConverter.asString;

/**
 * Provides information about a recurring calendar event.
 */
public class RecurrenceRule
{
    /**
     * Parsed from the map with the ISO date patterns; stays null when the key is absent.
     */
    @Nullable
    private Date expires;

    @Nullable
    private String frequency;

    @Nullable
    private List<Date> exceptionDates;

    @Nullable
    private List<Integer> daysInWeek;

    @Nullable
    private List<Integer> daysInMonth;

    @Nullable
    private List<Integer> daysInYear;

    @Nullable
    private List<Integer> weeksInMonth;

    @Nullable
    private List<Integer> monthsInYear;

    /**
     * Defaults to 1, and fromMap keeps that default when the map has no interval key.
     */
    @Nullable
    private Integer       interval = 1;

    static RecurrenceRule fromMap( @NonNull Map<String, Object> map )
    {
        RecurrenceRule rule = new RecurrenceRule();

        // containsKey tells an absent key apart from a present one. A present key replaces the
        // default with whatever asInteger returns for its value.
        if (map.containsKey("interval"))
            rule.setInterval( asInteger(map.get( "interval" )) );
        rule.setExpires( asDate( map.get( "expires" ), IsoDateFormats.getPatterns() ) );
        rule.setExceptionDates( asDateList( map.get( "exceptionDates" ), IsoDateFormats.getPatterns() ) );

        // With no frequency, no frequency is set and no day, week or month lists are read. For
        // example, {frequency: weekly, daysInWeek: [1, 3], daysInMonth: [40]} sets daysInWeek to
        // [1, 3] and never reads daysInMonth, so 40 is never checked.
        String frequency = asString( map.get( "frequency" ) );
        if (frequency != null)
        {
            // setFrequency runs before the switch and throws for any value outside the four
            // accepted ones, so the default branch is reached only by daily, which has no lists.
            rule.setFrequency( frequency );
            switch (frequency)
            {
                case "weekly":
                    rule.setDaysInWeek( asIntegerList( map.get("daysInWeek")) );                    break;

                case "monthly":
                    rule.setDaysInMonth( asIntegerList( map.get("daysInMonth")) );
                    rule.setWeeksInMonth( asIntegerList( map.get("weeksInMonth")) );
                    break;

                case "yearly":
                    rule.setDaysInYear( asIntegerList( map.get("daysInYear")) );
                    rule.setMonthsInYear( asIntegerList( map.get("monthsInYear")) );
                    break;

                default:
                    break;
            }
        }

        return rule;
    }

    public Date getExpires()
    {
        return expires;
    }

    public void setExpires( Date expires )
    {
        this.expires = expires;
    }

    public String getFrequency()
    {
        return frequency;
    }

    /**
     * Null is accepted and clears the frequency; matching is exact and case-sensitive, so a value
     * such as Weekly throws.
     */
    public void setFrequency( @Nullable String frequency )
    {
        if (frequency != null &&
                !frequency.equals( "daily" ) &&
                !frequency.equals( "weekly" ) &&
                !frequency.equals( "monthly" ) &&
                !frequency.equals( "yearly" ))
            throw new InvalidParameterException( "Invalid parameter: "
                    + frequency + ". Expected values: 'daily', 'weekly', 'monthly' or 'yearly'." );
        else
            this.frequency = frequency;
    }

    public Integer getInterval()
    {
        return interval;
    }

    /**
     * No range check is made, so null, zero or negative values are stored as given.
     */
    public void setInterval( Integer interval )
    {
        this.interval = interval;
    }

    public List<Date> getExceptionDates()
    {
        return exceptionDates;
    }

    public void setExceptionDates( List<Date> exceptionDates )
    {
        this.exceptionDates = exceptionDates;
    }

    public List<Integer> getDaysInWeek()
    {
        return daysInWeek;
    }

    /**
     * Each entry must be non-null and within 0 to 6 inclusive; an empty list passes. The list
     * object itself is stored, so the field shares it with the caller.
     */
    public void setDaysInWeek( List<Integer> daysInWeek )
    {
        if (daysInWeek != null)
        {
            for (Integer day : daysInWeek)
                if (day == null || day < 0 || day > 6)
                {
                    throw new InvalidParameterException( "Invalid parameter for dayInWeek: " +
                            day + ". The valid values are [0..6]." );
                }
        }

        this.daysInWeek = daysInWeek;
    }

    public List<Integer> getDaysInMonth()
    {
        return daysInMonth;
    }

    /**
     * Accepts -30 to 31 inclusive, rejecting null entries, and checks the whole list before
     * storing it, so a rejected list leaves the old value in place.
     */
    public void setDaysInMonth( List<Integer> daysInMonth )
    {
        if (daysInMonth != null)
        {
            for (Integer day : daysInMonth)
                if (day == null || day < -30 || day > 31)
                {
                    throw new InvalidParameterException( "Invalid parameter for dayInMonth: " +
                            day + ". The valid values are [-30..31]." );
                }
        }

        this.daysInMonth = daysInMonth;
    }

    public List<Integer> getDaysInYear()
    {
        return daysInYear;
    }

    /**
     * Accepts -364 to 365 inclusive; a single entry out of range or null rejects the whole list.
     */
    public void setDaysInYear( List<Integer> daysInYear )
    {
        if (daysInYear != null)
        {
            for (Integer day : daysInYear)
                if (day == null || day < -364 || day > 365)
                {
                    throw new InvalidParameterException( "Invalid parameter for dayInYear: " +
                            day + ". The valid values are [-364..365]." );
                }
        }

        this.daysInYear = daysInYear;
    }

    /**
     * Accepts -3 to 4 inclusive, and rejects null entries.
     */
    public void setWeeksInMonth( List<Integer> weeksInMonth )
    {
        if (weeksInMonth != null)
        {
            for (Integer week : weeksInMonth)
                if (week == null || week < -3 || week > 4)
                {
                    throw new InvalidParameterException( "Invalid parameter for weeksInYear: " +
                            week + ". The valid values are [-3..4]." );
                }
        }

        this.weeksInMonth = weeksInMonth;
    }

    public List<Integer> getMonthsInYear()
    {
        return monthsInYear;
    }

    /**
     * Months are counted from 1 to 12, unlike days in the week, which start at 0.
     */
    public void setMonthsInYear( List<Integer> monthsInYear )
    {
        if (monthsInYear != null)
        {
            for (Integer monthInYear : monthsInYear)
                if (monthInYear == null || monthInYear < 1 || monthInYear > 12)
                {
                    throw new InvalidParameterException( "Invalid parameter for monthInYear: " +
                            monthInYear + ". The valid values are [1..12]." );
                }
        }

        this.monthsInYear = monthsInYear;
    }

    /**
     * Dates and lists are compared with equals, so two lists are equal only when they hold the
     * same elements in the same order.
     */
    @Override
    public boolean equals( Object o )
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecurrenceRule that = (RecurrenceRule) o;

        if (expires != null ? !expires.equals( that.expires ) : that.expires != null) return false;
        if (frequency != null ? !frequency.equals( that.frequency ) : that.frequency != null) return false;
        if (interval != null ? !interval.equals( that.interval ) : that.interval != null) return false;
        if (exceptionDates != null ? !exceptionDates.equals( that.exceptionDates ) : that.exceptionDates != null)
            return false;
        if (daysInWeek != null ? !daysInWeek.equals( that.daysInWeek ) : that.daysInWeek != null) return false;
        if (daysInMonth != null ? !daysInMonth.equals( that.daysInMonth ) : that.daysInMonth != null) return false;
        if (daysInYear != null ? !daysInYear.equals( that.daysInYear ) : that.daysInYear != null) return false;
        if (weeksInMonth != null ? !weeksInMonth.equals( that.weeksInMonth ) : that.weeksInMonth != null)
            return false;
        return monthsInYear != null ? monthsInYear.equals( that.monthsInYear ) : that.monthsInYear == null;
    }

    @Override
    public int hashCode()
    {
        // Uses the same fields as equals, so rules that are equal always get the same hash.
        int result = expires != null ? expires.hashCode() : 0;
        result = 31 * result + (frequency != null ? frequency.hashCode() : 0);
        result = 31 * result + (interval != null ? interval.hashCode() : 0);
        result = 31 * result + (exceptionDates != null ? exceptionDates.hashCode() : 0);
        result = 31 * result + (daysInWeek != null ? daysInWeek.hashCode() : 0);
        result = 31 * result + (daysInMonth != null ? daysInMonth.hashCode() : 0);
        result = 31 * result + (daysInYear != null ? daysInYear.hashCode() : 0);
        result = 31 * result + (weeksInMonth != null ? weeksInMonth.hashCode() : 0);
        result = 31 * result + (monthsInYear != null ? monthsInYear.hashCode() : 0);
        return result;
    }
}
