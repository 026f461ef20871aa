/*
 * The constructor starts listening at once through getLocation. Every fix, cached or live, goes
 * through onLocationChanged into latitude and longitude, which the getters return. stopUsingGPS
 * ends the updates, and nothing else here stops them.
 */
package com.pelrera.memorial.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * The device position from LocationManager: the last fix of the network or GPS provider, kept up
 * to date while the tracker listens.
 */
public class GPSTracker implements LocationListener {
	private final Context mContext;
	private final LocationManager locationManager;
	/**
	 * Becomes true once any provider is enabled, even if no fix has come yet; latitude and
	 * longitude then stay 0.0.
	 */
	private boolean canGetLocation;
	private double latitude, longitude;

	public GPSTracker(Context context) {
		mContext = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		getLocation();
	}

	@SuppressWarnings("MissingPermission")
	private void getLocation() {
		try {
			// Network is read before GPS, so when both have a cached fix, the GPS one overwrites
			// the network one.
			for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
				if (!locationManager.isProviderEnabled(provider))
					continue;
				canGetLocation = true;
				// Updates come at most every 60000 ms (one minute) and only after a move of 10
				// metres. No Looper is given, so the calling thread's Looper is used.
				locationManager.requestLocationUpdates(provider, 60000, 10, this);
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null)
					onLocationChanged(location);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void stopUsingGPS() {
		locationManager.removeUpdates(this);
	}

	/**
	 * Only offers the location settings screen; it does not check the providers again afterwards.
	 */
	public void showSettingsAlert() {
		new AlertDialog.Builder(mContext).setTitle("GPS is settings")
				.setMessage("GPS is not enabled. Do you want to go to settings menu?")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}).setNegativeButton("Cancel", null).show();
	}

	@Override
	public void onLocationChanged(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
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
