package com.nornera.android.location.visits;

import android.support.annotation.NonNull;

import com.nornera.android.core.private_.ConfigException;
import com.nornera.android.core.private_.JsonModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class VisitResultModel extends JsonModel
{
	@JsonModel.JsonField(name = "places")
	Set<PlaceRecord> places;

	/**
	 * Creates a VisitResult.Builder from a JsonObject
	 *
	 * @param visitResultJson to receive Place records from.
	 * @return the builder of VisitResult with all the place records added.
	 * @throws ConfigException
	 */
	public VisitResult.Builder fromJson(@NonNull JSONObject visitResultJson) throws ConfigException
	{
		// parseFromJSON fills the places field; if the JSON carries no places, the set stays
		// empty.
		parseFromJSON(visitResultJson);
		// A HashSet keeps only distinct places, so records that convert to equal Place objects
		// collapse into one entry.
		Set<Place> placeSet = new HashSet<>();
		if (places != null)
		{
			for (PlaceRecord record : places)
			{
				placeSet.add(record.toPlace());
			}
		}
		// Only the places are set; the caller still has to set the event type before building.
		return new VisitResult.Builder().setPlaces(placeSet);
	}

	/**
	 * Converts a VisitResult to a map containing the general result type and its set of Place records.
	 *
	 * @param result is the VisitResult to generate the map from
	 * @return the generated map containing the @result data
	 */
	public static Map<String, Serializable> toMap(VisitResult result)
	{
		// The event type key is added only when present, so consumers must treat a missing
		// "visit_event_type" as no type.
		Map<String, Serializable> map = new HashMap<>();
		if (result.getEventType() != null)
		{
			map.put("visit_event_type", result.getEventType());
		}
		Set<Map<String, Serializable>> places = new HashSet<>();

		if (result.getPlaces() != null)
		{
			for (Place place : result.getPlaces())
			{
				// Each place map is copied into a HashMap so the set holds a concrete serializable
				// map type.
				Map<String, Serializable> asMap = new HashMap<>(PlaceRecord.toMap(place));
				places.add(asMap);
			}
		}
		// The cast relies on HashSet being Serializable; changing the set type must keep that
		// true.
		map.put("places", (Serializable) places);
		return map;
	}
}
