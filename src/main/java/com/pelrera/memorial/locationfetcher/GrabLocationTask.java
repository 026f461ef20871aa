/*
 * Registers for updates with no minimum time or distance, delivered on the main thread. Every fix,
 * cached or live, passes through onLocationChanged, which is also where singleFix removes the
 * registration.
 */
package com.pelrera.memorial.locationfetcher;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.pelrera.memorial.listener.LocationUpdateListener;

/**
 * Fetches the device position from LocationManager: connect() hands the last known fix to the
 * listener at once, then the next fixes of the enabled providers; with singleFix the updates stop
 * after the first fix.
 */
public class GrabLocationTask implements LocationListener {
	private final LocationManager locationManager;
	private final LocationUpdateListener listener;
	private final boolean singleFix;

	public GrabLocationTask(Context context, LocationUpdateListener listener, boolean singleFix) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.listener = listener;
		this.singleFix = singleFix;
	}

	public void connect() {
		try {
			Location last = null;
			// GPS is checked before network, so its last known fix wins when both providers have
			// one.
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				if (!locationManager.isProviderEnabled(provider))
					continue;
				locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
				if (last == null)
					last = locationManager.getLastKnownLocation(provider);
			}
			// With singleFix, this cached fix already removes the updates, so no live fix follows.
			if (last != null)
				onLocationChanged(last);
		} catch (SecurityException e) {
			// Without location permission, setup ends here.
			e.printStackTrace();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if (singleFix)
			locationManager.removeUpdates(this);
		listener.onLocationChanged(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
