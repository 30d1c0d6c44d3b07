package com.nornera.android.location.visits;

import java.util.Set;

/**
 * Contains all possible relevant information of a visits analysis. It is immutable and therefore
 * created with its associated {@link VisitResult.Builder}.
 */
@SuppressWarnings("unused")
public class VisitResult
{
	/**
	 * The places set is kept without copying and may be null if the builder never set it.
	 */
	private Set<Place> places;
	private String eventType;

	public VisitResult(Builder builder)
	{
		places = builder.places;
		eventType = builder.eventType;
	}

	/**
	 * Places are analysis outputs of {@link Place} class.
	 *
	 * @return a set of {@link Place} with relevant information for the respective analysis
	 */
	public Set<Place> getPlaces()
	{
		return places;
	}

	/**
	 * Type of the events that generated this result's outputs.
	 *
	 * @return the type of the event that created this result
	 */
	public String getEventType()
	{
		return eventType;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		VisitResult that = (VisitResult) o;

		// Equality null-safely compares both places and eventType.
		return !(places != null ? !places.equals(that.places) : that.places != null)
				&& !(eventType != null ? !eventType.equals(that.eventType) : that.eventType != null);

	}

	@Override
	public int hashCode()
	{
		int result = places != null ? places.hashCode() : 0;
		result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
		return result;
	}

	@Override
	public String toString()
	{
		return "VisitResult{" +
				"placeSet=" + places +
				", eventType=" + eventType +
				'}';
	}

	/**
	 * Fields that are never set stay null in the built result.
	 */
	public static class Builder
	{
		private Set<Place> places;
		private String eventType;

		public Builder setPlaces(Set<Place> places)
		{
			this.places = places;
			return this;
		}

		public Builder setEventType(String eventType)
		{
			this.eventType = eventType;
			return this;
		}

		public VisitResult build()
		{
			return new VisitResult(this);
		}
	}
}
