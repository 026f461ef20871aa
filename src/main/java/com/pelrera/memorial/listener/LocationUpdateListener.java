/*
 * Callback set for Google Play services location and connection events: a new Location, a
 * connected GoogleApiClient with its hint bundle, a suspension cause, and a failure result.
 */
package com.pelrera.memorial.listener;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public interface LocationUpdateListener {

    public void onLocationChanged(Location location);

    public void onConnected(Bundle connectionHint, GoogleApiClient googleApiClient);

    public void onConnectionSuspended(int cause);

    public void onConnectionFailed(ConnectionResult connectionResult);
}
