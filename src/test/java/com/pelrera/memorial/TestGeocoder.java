/*
 * Robolectric shadow for Geocoder: a test sets the answer with places, and both lookups return
 * that same list whatever point, name or maxResults they get.
 */
package com.pelrera.memorial;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The device's geocoder for a run: answers every lookup with the places the test gives. */
@Implements(Geocoder.class)
public class TestGeocoder {
	static List<Address> places = new ArrayList<Address>();

	/**
	 * Takes triples of address line, latitude and longitude and replaces the earlier list; the
	 * list is static, so it lasts into later tests until it is set again.
	 */
	static void places(String... linesAndLatLng) {
		places = new ArrayList<Address>();
		for (int i = 0; i < linesAndLatLng.length; i += 3) {
			Address a = new Address(Locale.US);
			a.setAddressLine(0, linesAndLatLng[i]);
			a.setLatitude(Double.parseDouble(linesAndLatLng[i + 1]));
			a.setLongitude(Double.parseDouble(linesAndLatLng[i + 2]));
			places.add(a);
		}
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return places;
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int maxResults) {
		return places;
	}
}
