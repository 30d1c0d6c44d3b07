/*
 * Mirrors a SerializableAddress as flat JSON-mapped string fields; the SerializableAddress
 * constructor copies each part in, and toAddress builds a fresh SerializableAddress from them. The
 * locale is the only field that changes form: it is kept as text and turned back into a Locale on
 * the way out.
 */
package com.nornera.android.location.visits;

import android.support.annotation.NonNull;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.LocaleUtils;
import com.nornera.android.location.models.SerializableAddress;

public class AddressModel extends JsonModel
{
	@JsonModel.JsonField(name = "country")
	private String countryCode;

	@JsonModel.JsonField(name = "country_name")
	private String countryName;

	@JsonModel.JsonField(name = "admin_area")
	private String adminArea;

	@JsonModel.JsonField(name = "sub_admin_area")
	private String subAdminArea;

	@JsonModel.JsonField(name = "locality")
	private String locality;

	@JsonModel.JsonField(name = "sub_locality")
	private String subLocality;

	@JsonModel.JsonField(name = "thoroughfare")
	private String thoroughfare;

	@JsonModel.JsonField(name = "sub_thoroughfare")
	private String subThoroughfare;

	@JsonModel.JsonField(name = "postal_code")
	private String postalCode;

	@JsonModel.JsonField(name = "locale")
	private String locale;

	public AddressModel()
	{
	}

	public AddressModel(@NonNull SerializableAddress address)
	{
		countryCode = address.getCountryCode();
		countryName = address.getCountryName();
		adminArea = address.getAdminArea();
		subAdminArea = address.getSubAdminArea();
		locality = address.getLocality();
		subLocality = address.getSubLocality();
		thoroughfare = address.getThoroughfare();
		subThoroughfare = address.getSubThoroughfare();
		postalCode = address.getPostalCode();
		// The Locale is stored as text here, so this must stay paired with the parseLocale call in
		// toAddress for the locale to survive a round trip.
		locale = LocaleUtils.formatLocale(address.getLocale());
	}

	public SerializableAddress toAddress()
	{
		// A new address is built on every call, so changes to the returned object do not touch
		// this model.
		SerializableAddress address = new SerializableAddress();
		address.setCountryCode(countryCode);
		address.setCountryName(countryName);
		address.setAdminArea(adminArea);
		address.setSubAdminArea(subAdminArea);
		address.setLocality(locality);
		address.setSubLocality(subLocality);
		address.setThoroughfare(thoroughfare);
		address.setSubThoroughfare(subThoroughfare);
		address.setPostalCode(postalCode);
		address.setLocale(LocaleUtils.parseLocale(locale));
		return address;
	}
}
