package com.nornera.android.location.visits;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.util.Validator;
import com.nornera.android.location.Event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link Event} used to collect information about network connections.
 */
public class NetworkConnectionEvent implements Event
{
	// Types: 1 none, 2 WiFi, 3 mobile, 4 bluetooth
	private int connectionType = 1;
	// States: 5 unknown, 6 connected, 7 disconnected
	private int connectionState = 5;

	/**
	 * A linkSpeed of 0 or below is left out of toMap; null or empty ssid, subtype and operators
	 * are left out as well.
	 */
	private int linkSpeed;
	private String ssid;
	private List<String> networkOperators;
	private String subtype;

	/**
	 * Only set through setTimestamp; it takes part in equals and hashCode but not in toMap or
	 * toString.
	 */
	private long timestamp;

	/**
	 * Create a {@link NetworkConnectionEvent} from the given parameters
	 *
	 * @param connectionState The state of the connection
	 * @param identifier An identifier of what the connection is
	 * @param linkSpeed The link speed of the connection
	 * @return a WiFi {@link NetworkConnectionEvent}
	 */
	@NonNull
	static public NetworkConnectionEvent createWifiEvent(int connectionState, @Nullable String identifier, int linkSpeed)
	{
		// Only the WiFi fields are filled; subtype and operators stay null.
		NetworkConnectionEvent connectionEvent = new NetworkConnectionEvent();
		connectionEvent.connectionType = 2;
		connectionEvent.connectionState = connectionState;
		connectionEvent.ssid = identifier;
		connectionEvent.linkSpeed = linkSpeed;
		return connectionEvent;
	}

	/**
	 * Create a {@link NetworkConnectionEvent} of type mobile
	 *
	 * @param connectionState The state of the connection
	 * @param subtype The subtype of the connection
	 * @param networkOperators The network operators
	 * @return a mobile {@link NetworkConnectionEvent}
	 */
	@NonNull
	static public NetworkConnectionEvent createMobileEvent(int connectionState, @Nullable String subtype, @Nullable List<String> networkOperators)
	{
		// Only the mobile fields are filled; ssid stays null and linkSpeed stays 0.
		NetworkConnectionEvent connectionEvent = new NetworkConnectionEvent();
		connectionEvent.connectionType = 3;
		connectionEvent.connectionState = connectionState;
		connectionEvent.subtype = subtype;
		connectionEvent.networkOperators = networkOperators;
		return connectionEvent;
	}

	/**
	 * Create a {@link NetworkConnectionEvent} with simple parameters
	 *
	 * @param connectionType The type of the connection
	 * @param connectionState The state of the connection
	 * @return a {@link NetworkConnectionEvent} with the given parameters
	 */
	@NonNull
	static public NetworkConnectionEvent create(int connectionType, int connectionState)
	{
		// No ssid, subtype, operators or link speed, so toMap sends only the type and state.
		NetworkConnectionEvent connectionEvent = new NetworkConnectionEvent();
		connectionEvent.connectionType = connectionType;
		connectionEvent.connectionState = connectionState;
		return connectionEvent;
	}

	/*
	 * Create a {@link Map} of parameters
	 *
	 * @return a {@link Map} of parameters with the information resulting from {@link NetworkConnectionEvent}
	 */
	@NonNull
	public Map<String, Serializable> toMap()
	{
		Map<String, Serializable> params = new HashMap<>();
		if ( linkSpeed > 0 )
		{
			params.put( "link_speed", linkSpeed );
		}

		if ( !Validator.isNullOrEmpty( ssid ) )
		{
			params.put( "ssid", ssid );
		}

		if ( !Validator.isNullOrEmpty( subtype ) )
		{
			params.put( "subtype", subtype );
		}

		if ( !Validator.isNullOrEmpty( networkOperators ) )
		{
			// Copied into an ArrayList so the map value is Serializable whatever List type was
			// passed in.
			ArrayList<String> serializableOperators = new ArrayList<>( networkOperators );
			params.put( "network_operator_list", serializableOperators );
		}

		// A type outside 1 to 4 adds no connection_type entry.
		switch ( connectionType )
		{
			case 1:
			{
				params.put( "connection_type", "no_connection" );
				break;
			}

			case 2:
			{
				params.put( "connection_type", "wifi" );
				break;
			}

			case 3:
			{
				params.put( "connection_type", "mobile" );
				break;
			}

			case 4:
			{
				params.put( "connection_type", "bluetooth" );
				break;
			}
		}

		// A state outside 5 to 7 adds no connection_state entry.
		switch ( connectionState )
		{
			case 5:
			{
				params.put( "connection_state", "unknown" );
				break;
			}
			case 6:
			{
				params.put( "connection_state", "connected" );
				break;
			}
			case 7:
			{
				params.put( "connection_state", "disconnected" );
				break;
			}
		}
		return params;
	}

	/**
	 * Any state other than CONNECTED or DISCONNECTED, such as CONNECTING, reports 5 (unknown), as
	 * does a null info.
	 */
	static int connectionStateOf(@Nullable NetworkInfo info)
	{
		int state = 5;

		if ( info != null )
		{
			NetworkInfo.State connectionState = info.getState();
			if ( connectionState == NetworkInfo.State.CONNECTED )
			{
				state = 6;
			}
			else if ( connectionState == NetworkInfo.State.DISCONNECTED )
			{
				state = 7;
			}
		}

		return state;
	}

	/**
	 * A null info or any other network type reports 1 (none).
	 */
	static int connectionTypeOf(@Nullable NetworkInfo info)
	{
		int type = 1;

		if ( info != null )
		{
			int networkType = info.getType();
			if ( networkType == ConnectivityManager.TYPE_WIFI )
			{
				type = 2;
			}
			else if ( networkType == ConnectivityManager.TYPE_MOBILE )
			{
				type = 3;
			}
			else if ( networkType == ConnectivityManager.TYPE_BLUETOOTH )
			{
				type = 4;
			}
		}

		return type;
	}

	@Override
	public boolean equals(Object o)
	{
		if ( this == o )
		{
			return true;
		}
		if ( o == null || getClass() != o.getClass() )
		{
			return false;
		}
		NetworkConnectionEvent that = (NetworkConnectionEvent) o;
		return connectionType == that.connectionType
				&& connectionState == that.connectionState
				&& linkSpeed == that.linkSpeed
				&& timestamp == that.timestamp
				&& ( ssid != null ? ssid.equals( that.ssid ) : that.ssid == null )
				&& ( networkOperators != null ? networkOperators.equals( that.networkOperators ) : that.networkOperators == null )
				&& ( subtype != null ? subtype.equals( that.subtype ) : that.subtype == null );
	}

	@Override
	public int hashCode()
	{
		int result = connectionType;
		result = 31 * result + connectionState;
		result = 31 * result + ( ssid != null ? ssid.hashCode() : 0 );
		result = 31 * result + linkSpeed;
		result = 31 * result + ( networkOperators != null ? networkOperators.hashCode() : 0 );
		result = 31 * result + ( subtype != null ? subtype.hashCode() : 0 );
		result = 31 * result + (int) ( timestamp ^ ( timestamp >>> 32 ) );
		return result;
	}

	@Override
	public String toString()
	{
		return "NetworkConnectionEvent{" +
				"connectionType=" + getConnectionTypeName() +
				", connectionState=" + getConnectionStateName() +
				( ssid != null ? ", identifier=" + ssid : "" ) +
				( networkOperators != null ? ", networkOperators=" + networkOperators : "" ) +
				( subtype != null ? ", subtype=" + subtype : "" ) +
				'}';
	}

	private String getConnectionStateName()
	{
		// Any state other than 5 or 6 is shown as DISCONNECTED, unlike toMap which leaves it out.
		return connectionState == 5
				? "UNKNOWN"
				: connectionState == 6 ? "CONNECTED" : "DISCONNECTED";
	}

	private String getConnectionTypeName()
	{
		// Any type other than 1, 2 or 3 is shown as BLUETOOTH.
		return connectionType == 1
				? "NONE"
				: connectionType == 2
				? "WIFI"
				: connectionType == 3 ? "MOBILE" : "BLUETOOTH";

	}

	int getConnectionType()
	{
		return connectionType;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}
}
