/*
 * Maps a ConnectionInfo's MAC address and link speed to JSON fields and back.
 */
package com.nornera.android.location.visits;

import android.support.annotation.NonNull;

import com.nornera.android.core.private_.JsonModel;

public class ConnectedInfoModel extends JsonModel
{
	@JsonModel.JsonField(name = "mac_address")
	private String macAddress;

	@JsonModel.JsonField(name = "link_speed")
	private int linkSpeed;

	public ConnectedInfoModel()
	{
	}

	public ConnectedInfoModel(@NonNull ConnectionInfo connectionInfo)
	{
		macAddress = connectionInfo.getMacAddress();
		linkSpeed = connectionInfo.getLinkSpeed();
	}

	public ConnectionInfo toConnectionInfo()
	{
		// Only the MAC address and link speed are stored, so the first constructor argument always
		// comes back as null.
		return new ConnectionInfo(null, macAddress, linkSpeed);
	}
}
