/*
 * Adds a marker to the fragment's map at the memorial's position, titled with its name, and
 * returns that marker.
 */
package com.pelrera.memorial;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelrera.memorial.model.MemorialInfo;

public class MainMapFragement extends MapFragment{
	
	public Marker placeMarker(MemorialInfo memorialInfo) {
		return getMap().addMarker(
		new MarkerOptions().position(memorialInfo.getLatLng()).title(
		memorialInfo.getMemorial_name()));
		}
		
}
