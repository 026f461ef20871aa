/* Stand-in for Google Play services maps: options of a new map. */
package com.google.android.gms.maps;

public class GoogleMapOptions {
	boolean zOrderOnTop;

	public GoogleMapOptions zOrderOnTop(boolean zOrderOnTop) {
		this.zOrderOnTop = zOrderOnTop;
		return this;
	}
}
