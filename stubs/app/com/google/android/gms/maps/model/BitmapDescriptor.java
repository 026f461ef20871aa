/* Stand-in for Google Play services maps: a marker icon, kept by its hue. */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
	public final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
