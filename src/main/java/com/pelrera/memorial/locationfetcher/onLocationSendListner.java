/*
 * Callback set for the outcomes of a location request: provider disabled, fresh fix, last known
 * fix, or timeout.
 */
package com.pelrera.memorial.locationfetcher;

import android.location.Location;

public interface onLocationSendListner {
    void onProviderDisable(GrabbedLocation error);

    void onLocationSend(GrabbedLocation location);

    void onLastKnownLocationSend(Location location);

    void onTimeOut();

}
