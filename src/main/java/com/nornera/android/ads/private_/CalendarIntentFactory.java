/*
 * Fills the insert intent's extras only from the event values that are present, so a partly filled
 * event still gives a usable intent. Recurrence is written through two formatters from the same
 * recurrence object.
 */
package com.nornera.android.ads.private_;

import android.content.Intent;
import android.provider.CalendarContract;
import android.support.annotation.Nullable;

/**
 * The calendar's insert intent for an event (description as title, summary as text), with its
 * recurrence as RRULE and EXDATE; a null event gives the bare intent.
 */
public final class CalendarIntentFactory
{
    /**
     * Only the static factory method is used; no instance is ever made.
     */
    private CalendarIntentFactory()
    {
    }

    public static Intent createIntent(@Nullable CalendarEvent event)
    {
        // ACTION_INSERT on the events content URI asks a calendar app to open a new event
        // prefilled from the extras added below.
        Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
        if (event != null)
        {
            intent.putExtra(CalendarContract.Events.TITLE, event.getDescription());
            intent.putExtra(CalendarContract.Events.DESCRIPTION, event.getSummary());
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.getLocation());
            // Begin and end times are added only when set, so an event without an end carries just
            // the begin extra.
            if (event.getStart() != null)
            {
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStart().getTime());
            }
            if (event.getEnd() != null)
            {
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEnd().getTime());
            }
            // Only the exact value "transparent" marks the event as free; any other value, or
            // null, adds no availability extra.
            if ("transparent".equals(event.getTransparency()))
            {
                intent.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_FREE);
            }
            // Both recurrence extras come from the same recurrence object, so EXDATE is only sent
            // together with RRULE.
            if (event.getRecurrence() != null)
            {
                intent.putExtra(CalendarContract.Events.RRULE, RecurrenceRuleFormatter.formatRecurrenceRule(event.getRecurrence()));
                intent.putExtra(CalendarContract.Events.EXDATE, RecurrenceDatesFormatter.formatRecurrenceDates(event.getRecurrence()));
            }
        }
        return intent;
    }
}
