package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.private_.IsoDateFormats;

import java.security.InvalidParameterException;
import java.util.Date;
import java.util.Map;

import static com.nornera.android.core.util.TypeConverter.asDate;
import static com.nornera.android.core.util.TypeConverter.asString;

/**
 * Provides information about a calendar event.
 */
public class CalendarEvent
{
    /**
     * Never assigned by fromMap, so events built from a map carry null here; it still takes part
     * in equals and hashCode.
     */
    @Nullable
    private String eventId;

    /**
     * Required: isValid fails while this is null, and fromMap then throws.
     */
    private String description;

    @Nullable
    private String location;

    @Nullable
    private String summary;

    /**
     * Required together with description; a null start makes the event invalid.
     */
    private Date   start;

    @Nullable
    private Date   end;

    @Nullable
    private String status;

    @Nullable
    private String transparency;

    @Nullable
    private RecurrenceRule recurrence;

    @Nullable
    private String reminder;

    /**
     * Creates an event from the specified key-value pairs.
     *
     * @param map a Map type containing the properties of the event.
     * @return a valid event, if the properties map contains all required fields.
     * @throws IllegalArgumentException if not all required fields could be set.
     * @throws InvalidParameterException if any of the properties are out of bounds.
     */
    public static CalendarEvent fromMap( @NonNull Map<String, Object> map )
    {
        // Setters run in a fixed order, so the first out-of-range field stops the build with
        // InvalidParameterException before the required-field check is reached.
        CalendarEvent event = new CalendarEvent();

        event.setDescription( asString( map.get( "description" ) ) );
        event.setLocation( asString( map.get( "location" ) ) );
        event.setSummary( asString( map.get( "summary" ) ) );
        // Both dates go through the shared default format, so start and end must be written in
        // that same format.
        event.setStart( asDate( map.get( "start" ), IsoDateFormats.getPatterns() ) );
        event.setEnd( asDate( map.get( "end" ), IsoDateFormats.getPatterns() ) );
        // Transparency and status are checked against fixed word lists; any other non-null string
        // throws here rather than being dropped.
        event.setTransparency( asString( map.get( "transparency" ) ) );
        event.setStatus( asString( map.get( "status" ) ) );
        // The recurrence rule reads its keys from this same flat map, not from a nested entry, so
        // an event always gets a rule object, even when the map has no recurrence keys.
        event.setRecurrence( RecurrenceRule.fromMap( map) );
        event.setReminder( asString( map.get( "reminder" ) ) );

        // Only start and description are required; an empty map yields IllegalArgumentException
        // once every optional setter has accepted null.
        if (event.isValid())
            return event;
        else
            throw new IllegalArgumentException( "Missing required fields: 'start' or 'description'" );
    }

    /**
     * Returns a description of the event.
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Sets a description of the event.
     */
    public void setDescription( String description )
    {
        this.description = description;
    }

    /**
     * Returns the date and time of the event start.
     */
    public Date getStart()
    {
        return start;
    }

    /**
     * Sets the date and time of the event start.
     */
    public void setStart( Date start )
    {
        this.start = start;
    }

    /**
     * Returns the date and time of the event end.
     */
    public Date getEnd()
    {
        return end;
    }

    /**
     * Sets the date and time of the event end.
     */
    public void setEnd( Date end )
    {
        this.end = end;
    }

    /**
     * Returns the event's location string.
     */
    public String getLocation()
    {
        return location;
    }

    /**
     * Sets the event's location string.
     */
    public void setLocation( String location )
    {
        this.location = location;
    }

    /**
     * Returns a brief summary of the event.
     */
    public String getSummary()
    {
        return summary;
    }

    /**
     * Sets a brief summary of the event.
     */
    public void setSummary( String summary )
    {
        this.summary = summary;
    }

    /**
     * Returns the event status: {@code cancelled}, {@code confirmed}, {@code pending} or
     * {@code tentative}.
     */
    public String getStatus()
    {
        return status;
    }

    /**
     * Sets the event status.
     *
     * @param status the event status; valid values are {@code cancelled}, {@code confirmed},
     * {@code pending} and {@code tentative}.
     * @throws InvalidParameterException if status param is out bounds.
     * @see #getStatus()
     */
    void setStatus( @Nullable String status )
    {
        // Null clears the status; matching is exact and case-sensitive, so "Confirmed" is
        // rejected.
        if (status == null ||
                status.equals( "cancelled" ) ||
                status.equals( "confirmed" ) ||
                status.equals( "pending" ) ||
                status.equals( "tentative" ))
            this.status = status;
        else
            throw new InvalidParameterException(
                    "Invalid parameter: " + status +
                            ". Expected values: 'cancelled', 'confirmed', 'pending' or 'tentative'." );
    }

    /**
     * Indicates whether the event blocks time on the calendar.  Valid values:
     * <ul>
     * <li>Opaque - The event blocks time on the calendar.
     * <li>Transparent - The event does not block time on the calendar.
     * </ul>
     */
    public String getTransparency()
    {
        return transparency;
    }

    /**
     * Sets whether the event blocks time on the calendar.
     *
     * @param transparency value to set; valid values are {@code opaque} or
     * {@code transparent}.
     * @throws InvalidParameterException if transparency param is out of bounds.
     * @see #getTransparency()
     */
    void setTransparency( @Nullable String transparency )
    {
        // Null clears the value; only the exact lower-case words are accepted.
        if (transparency == null || transparency.equals( "opaque" ) || transparency.equals( "transparent" ))
            this.transparency = transparency;
        else
            throw new InvalidParameterException(
                    "Invalid parameter: " + transparency + ". Expected values: 'opaque' or 'transparent'." );
    }

    /**
     * Returns a recurrence rule describing the recurrence of the event, if any.
     */
    public RecurrenceRule getRecurrence()
    {
        return recurrence;
    }

    void setRecurrence( RecurrenceRule recurrence )
    {
        this.recurrence = recurrence;
    }

    void setReminder( String reminder )
    {
        this.reminder = reminder;
    }

    /**
     * Returns {@code true} if all required fields are defined.
     */
    public boolean isValid()
    {
        // Tests only the two required fields. It does not check that end comes after start.
        return (getStart() != null && getDescription() != null);
    }

    @Override
    public boolean equals( Object o )
    {
        if (this == o) return true;
        // Uses an exact class match instead of instanceof, so a subclass instance never equals a
        // base instance.
        if (o == null || getClass() != o.getClass()) return false;

        CalendarEvent that = (CalendarEvent) o;

        if (eventId != null ? !eventId.equals( that.eventId ) : that.eventId != null) return false;
        if (description != null ? !description.equals( that.description ) : that.description != null) return false;
        if (location != null ? !location.equals( that.location ) : that.location != null) return false;
        if (summary != null ? !summary.equals( that.summary ) : that.summary != null) return false;
        if (start != null ? !start.equals( that.start ) : that.start != null) return false;
        if (end != null ? !end.equals( that.end ) : that.end != null) return false;
        if (status != null ? !status.equals( that.status ) : that.status != null) return false;
        if (transparency != null ? !transparency.equals( that.transparency ) : that.transparency != null)
            return false;
        if (recurrence != null ? !recurrence.equals( that.recurrence ) : that.recurrence != null) return false;
        return reminder != null ? reminder.equals( that.reminder ) : that.reminder == null;
    }

    @Override
    public int hashCode()
    {
        // Covers the same ten fields as equals, in the same order, so equal events hash alike.
        int result = eventId != null ? eventId.hashCode() : 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (summary != null ? summary.hashCode() : 0);
        result = 31 * result + (start != null ? start.hashCode() : 0);
        result = 31 * result + (end != null ? end.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (transparency != null ? transparency.hashCode() : 0);
        result = 31 * result + (recurrence != null ? recurrence.hashCode() : 0);
        result = 31 * result + (reminder != null ? reminder.hashCode() : 0);
        return result;
    }
}
