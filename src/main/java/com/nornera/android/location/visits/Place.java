/*
 * Place record that can be created only through its nested Builder, since the constructor is
 * private; build copies the builder's current values into a new Place. Equality and hashing cover
 * all four fields, with null handled for id, name and the label set.
 */
package com.nornera.android.location.visits;

import java.util.Set;

/**
 * Contains all the possible relevant information a {@link Place} can store.
 */
@SuppressWarnings("unused")
public class Place
{
	private String id; //nullable
	private String name; //nullable
	private Set<String> labelSet;
	private int reliability;

	private Place(Builder builder)
	{
		id = builder.id;
		name = builder.name;
		// The set is stored as given, not copied, so later changes to it by the caller show in
		// getLabelSet and shift equals and hashCode.
		labelSet = builder.labelSet;
		reliability = builder.reliability;
	}

	/**
	 *
	 * @return the id of this place
	 */
	public String getId()
	{
		return id;
	}

	/**
	 *
	 * @return the name of the place
	 */
	public String getName()
	{
		return name;
	}

	/**
	 *
	 * @return the labels of this place
	 */
	public Set<String> getLabelSet()
	{
		return labelSet;
	}

	/**
	 *
	 * @return an integer representing the reliability level of this particular place
	 */
	public int getReliability()
	{
		return reliability;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Place place = (Place) o;

		if (reliability != place.reliability) return false;
		if (id != null ? !id.equals(place.id) : place.id != null) return false;
		if (name != null ? !name.equals(place.name) : place.name != null) return false;
		return !(labelSet != null ? !labelSet.equals(place.labelSet) : place.labelSet != null);

	}

	@Override
	public int hashCode()
	{
		int result = id != null ? id.hashCode() : 0;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (labelSet != null ? labelSet.hashCode() : 0);
		result = 31 * result + reliability;
		return result;
	}

	@Override
	public String toString()
	{
		return "Place{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				", labelSet=" + labelSet +
				", reliability=" + reliability +
				'}';
	}

	public static class Builder
	{
		private String id;
		private String name;
		private Set<String> labelSet;
		/**
		 * Reliability defaults to 0 when setReliability is never called; id, name and labelSet
		 * default to null.
		 */
		private int reliability = 0;

		public Builder()
		{
		}

		public Builder setId(String id)
		{
			this.id = id;
			return this;
		}

		public Builder setName(String name)
		{
			this.name = name;
			return this;
		}

		public Builder setLabelSet(Set<String> labelSet)
		{
			this.labelSet = labelSet;
			return this;
		}

		public Builder setReliability(int reliability)
		{
			this.reliability = reliability;
			return this;
		}

		/**
		 * Each call creates a new Place from the builder's current values, so one builder can make
		 * several places, all sharing the same label set object.
		 */
		public Place build()
		{
			return new Place(this);
		}
	}
}
